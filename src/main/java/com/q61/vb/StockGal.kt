/*
 * Shows a dialog for picking a stock image, grouped by category. A spinner chooses the category,
 * and each choice runs a Firestore query whose results replace the adapter of a three-column grid.
 * A tap on a grid image arrives through getResult, which stores that image's URL and previews it.
 * "Done" hands the stored URL and the "uid" argument to the hosting activity's listener, or shows
 * a toast if nothing was picked. Create instances with newInstance, because onCreateDialog reads
 * "uid" through requireArguments.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.QuerySnapshot
import com.q61.vb.Gallery.ModelGallery
import com.squareup.picasso.Picasso

class StockGal : DialogFragment(), SGRecyclerViewAdapter.ImagePickCallback {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    var newTaskDialogListener: NewTaskDialogListener? = null
    /**
     * Empty means no image has been picked yet, and the "Done" handler checks for exactly that;
     * each later pick overwrites it.
     */
    var imageURLs: String = ""
    private var imageDisplay: ImageView? = null
    private var selected: ImageButton? = null
    private lateinit var galleryRecycler: RecyclerView
    private lateinit var adapterSG: SGRecyclerViewAdapter
    private var mapper: Map<ModelGallery, String> = emptyMap()
    private var mapperlist: ArrayList<Map<ModelGallery, String>> = arrayListOf()
    lateinit var loader: ConstraintLayout
    /**
     * Category of the most recent query; fetchSGDataFast compares replies against it to drop stale
     * ones. It starts as "Health" so the grid can load before the spinner reports anything.
     */
    var catSG: String = "Health"

    companion object {
        /**
         * Stores wishUID under "uid"; onCreateDialog reads it with requireArguments, which throws
         * if the fragment was built without arguments.
         */
        fun newInstance(wishUID: String): StockGal {
            val gal = StockGal()
            val bundle = Bundle()
            bundle.putString("uid", wishUID)
            gal.arguments = bundle
            return gal
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val categories = arrayOf(getString(R.string.Health), getString(R.string.Travel), getString(R.string.Shopping),
            getString(R.string.Selfcare), getString(R.string.Fitness), getString(R.string.LifeGoals), getString(R.string.Epic),
            getString(R.string.Business), getString(R.string.Career), getString(R.string.Money), getString(R.string.Hobbies), getString(R.string.Enrichment),
            getString(R.string.Relationships))
        val uid = requireArguments().getString("uid")
        // Inflated with a null parent because AlertDialog.Builder.setView supplies the container.
        val input = requireActivity().layoutInflater.inflate(R.layout.activity_gallery, null)
        loader = input.findViewById(R.id.loaderBGCon)
        imageDisplay = input.findViewById(R.id.imageDisplay)
        selected = input.findViewById(R.id.selected)
        galleryRecycler = input.findViewById(R.id.rv_Gallery)
        val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        galleryRecycler.layoutManager = layoutManager
        galleryRecycler.itemAnimator = null
        galleryRecycler.isNestedScrollingEnabled = false
        // Loads the initial category straight away; the loader stays visible until a reply for the
        // current category arrives.
        fetchSGDataFast (object : CallList {
            override fun onCallList(value: ArrayList<ModelGallery>) {
                // If the fragment has lost its context when the reply arrives, the callback
                // returns here, so no adapter is built and the loader stays shown.
                adapterSG = SGRecyclerViewAdapter(context ?: return, value, this@StockGal)
                galleryRecycler.adapter = adapterSG
                loader.visibility = View.GONE
            }

        }, catSG)

        val spinner = input.findViewById<Spinner>(R.id.spinnerGallery)
        var spinnerAdapter = ArrayAdapter(requireContext(), R.layout.spinner_gallery, categories)
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_gallery)
        spinner.adapter = spinnerAdapter
        // Spinner also reports its initial selection, so the first category is usually fetched
        // once more here after the load above.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                loader.visibility = View.VISIBLE
                // catSG is set before the query starts, so replies to earlier queries fail the
                // category check. For example, picking Travel then Money quickly sets catSG to
                // Money, and a late Travel reply is then ignored.
                catSG = parent!!.getItemAtPosition(pos).toString()
                fetchSGDataFast (object : CallList {
                    override fun onCallList(value: ArrayList<ModelGallery>) {
                        adapterSG = SGRecyclerViewAdapter(context ?: return, value, this@StockGal)
                        galleryRecycler.adapter = adapterSG
                        loader.visibility = View.GONE
                    }
                }, catSG)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        selected!!.visibility = View.GONE
        builder.setView(input)
            .setPositiveButton("Done", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // The toast is shown, but AlertDialog buttons dismiss the dialog after the
                    // click, so the dialog still closes without notifying the listener.
                    if (imageURLs == "") {
                        Toast.makeText(context, requireContext().getString(R.string.toastPic), Toast.LENGTH_SHORT).show()
                    } else {
                        // uid!! throws if the fragment was created without a "uid" string.
                        newTaskDialogListener?.onDialogPositiveClick(this@StockGal, imageURLs, uid!!)
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, object:  DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // Cancel only informs the listener; nothing picked is cleared here.
                    newTaskDialogListener?.onDialogNegativeClickGallery(this@StockGal)
                }
            })
        return builder.create()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // When the activity does not implement the interface, the cast throws and the listener
        // stays null. Both button handlers use ?. calls, so their callbacks are then skipped.
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface; the listener stays unset.
        }
    }

    interface NewTaskDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment, iURLs: String, uid:String)
        fun onDialogNegativeClickGallery(dialog: DialogFragment)
    }

    interface CallList {
        fun onCallList(value: ArrayList<ModelGallery>)
    }


    /**
     * Reads Gallery/{catSG}/{catSG}. Only a successful query for the category still chosen reaches
     * callList, so on failure, or when another category was picked meanwhile, the loader and
     * current grid stay as they were.
     */
    fun fetchSGDataFast(callList:CallList, catSG:String){
        // A fresh list is made per call, so each adapter receives its own list rather than one
        // shared across queries.
        var galleryItems = arrayListOf<ModelGallery>()
        FirebaseServices().firestore.collection("Gallery").document(catSG).collection(catSG).get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                override fun onComplete(task: Task<QuerySnapshot>) {
                    if (task.isSuccessful && catSG == this@StockGal.catSG) {
                        // Each document is mapped to ModelGallery with toObject, in the order the
                        // query returns them.
                        for (document in task.result!!) {
                            val result = document.toObject(ModelGallery::class.java)
                            galleryItems.add(result)
                        }
                        callList.onCallList(galleryItems)
                    }
                }
            })
    }

    /**
     * Called by SGRecyclerViewAdapter when an image is picked. The latest pick replaces imageURLs,
     * and Picasso loads that URL into the preview view.
     */
    override fun getResult(result: String) {
        imageURLs = result
        Picasso.get().load(result).into(imageDisplay)

    }


}

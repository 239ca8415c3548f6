/*
 * Shows a dialog for picking a stock gallery image by category and hands the pick to the hosting
 * activity. onCreateDialog builds the grid and spinner and loads the starting category through
 * fetchSGData. Each spinner change fetches again and puts a new adapter on the grid. The adapter
 * reports a tapped image through getResult, which stores its URL in imageURLs and previews it.
 * Done sends imageURLs and the "uid" argument to the listener that onAttach takes from the
 * activity, but only once an image has been picked.
 */
package com.q61.vb

import android.annotation.SuppressLint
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

class StockGalforGal : DialogFragment(), SGRecyclerViewAdapter.ImagePickCallback {

    companion object {
        /**
         * Build the dialog through this factory, because onCreateDialog reads "uid" with
         * requireArguments and Done dereferences it with uid!!.
         */
        fun newInstance(wishUID : String): StockGalforGal {
            val wishGal = StockGalforGal()
            val args = Bundle()
            args.putString("uid", wishUID)
            wishGal.arguments = args
            return wishGal
        }
    }

    private lateinit var adapterSG: SGRecyclerViewAdapter
    private lateinit var galleryRecycler: RecyclerView

    // Use this instance of the interface to deliver action events
    var newTaskDialogListener: NewTaskDialogListener? = null
    private var selected: ImageButton? = null
    private var imageDisplay: ImageView? = null
    lateinit var loader: ConstraintLayout

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    var imageURLs = ""

    /**
     * mapper holds only the latest document's single-entry map, while mapperlist gains one such
     * map per document across every fetch, since nothing clears it.
     */
    private var mapper: Map<ModelGallery, String> = mapOf()
    private var mapperlist = arrayListOf<Map<ModelGallery, String>>()
    /**
     * The category fetched before any spinner choice; it later holds the chosen label text, which
     * fetchSGData uses directly as the Firestore document and collection names.
     */
    var catSG : String = "Health"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val categories = arrayOf(getString(R.string.Health), getString(R.string.Travel), getString(R.string.Shopping), getString(R.string.Selfcare), getString(R.string.Fitness),
            getString(R.string.LifeGoals), getString(R.string.Epic), getString(R.string.Business), getString(R.string.Career),
            getString(R.string.Money), getString(R.string.Hobbies), getString(R.string.Enrichment), getString(R.string.Relationships))

        // Get the layout inflater
        val uid = requireArguments().getString("uid")
        val inflater = requireActivity().layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams")
        val view: View = inflater.inflate(R.layout.activity_gallery, null)

        loader = view.findViewById(R.id.loaderBGCon)

        imageDisplay = view.findViewById(R.id.imageDisplay)
        selected = view.findViewById(R.id.selected)
        galleryRecycler = view.findViewById(R.id.rv_Gallery)
        // Three columns, scrolling vertically.
        galleryRecycler.layoutManager =
            GridLayoutManager(this.context, 3, GridLayoutManager.VERTICAL, false)
        galleryRecycler.itemAnimator = null
        galleryRecycler.isNestedScrollingEnabled = false

        val spinner: Spinner = view.findViewById(R.id.spinnerGallery)

        // Loads the default catSG; the loader stays visible until the first document's callback
        // hides it.
        fetchSGData(object : CallList {
            override fun onCallList(value: ArrayList<ModelGallery>) {

                // The result can arrive after the dialog has closed, and then there is no grid to
                // fill.
                adapterSG = SGRecyclerViewAdapter(this@StockGalforGal.context ?: return, value, this@StockGalforGal)
                // Each callback replaces the whole adapter, so the grid redraws from the list as
                // it stands.
                galleryRecycler.adapter = adapterSG

                loader.visibility = View.GONE

            }
        })

        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_gallery, categories)
        adapter.setDropDownViewResource(R.layout.spinner_gallery)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // If the new category has no documents or the query fails, no callback comes and
                // the loader stays shown.
                loader.visibility = View.VISIBLE
                catSG = adapterView!!.getItemAtPosition(position).toString()
                fetchSGData(object : CallList {
                    override fun onCallList(value: ArrayList<ModelGallery>) {
                        adapterSG = SGRecyclerViewAdapter(this@StockGalforGal.context ?: return, value, this@StockGalforGal)
                        galleryRecycler.adapter = adapterSG

                        loader.visibility = View.GONE

                    }
                })
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // required method
            }
        }

        // The selected button stays hidden in this dialog.
        selected!!.visibility = View.GONE

        builder.setView(view)
            // Add action buttons
            .setPositiveButton("Done",
                DialogInterface.OnClickListener { dialog, id ->
                    if (imageURLs == "") {
                        Toast.makeText(context, requireContext().getString(R.string.toastPic), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        newTaskDialogListener?.onDialogPositiveClickFG(
                            this@StockGalforGal, imageURLs, uid!!)
                    }
                })
            .setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, id ->
                    newTaskDialogListener?.onDialogNegativeClickFG(this@StockGalforGal)
                })

        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // If the activity does not implement NewTaskDialogListener, the listener stays null
            // and both buttons only close the dialog.
            newTaskDialogListener = activity as NewTaskDialogListener
        }
        catch (e: ClassCastException) {
            // The activity doesn't implement the interface; the listener stays unset
        }
    }

    /**
     * Calls back once per document fetched, each time with the same growing list, so the adapter
     * is rebuilt per item. No documents, a failed query, or a reply for a category the spinner has
     * since left means no call at all.
     */
    fun fetchSGData(callList: CallList) {
        val sgList = arrayListOf<ModelGallery>()
        sgList.clear()
        // Snapshot of the category when the query starts. For example, if the user moves from
        // Health to Travel before the Health reply arrives, cat is "Health" but catSG is "Travel",
        // so those results are dropped.
        val cat = catSG
        // Path is Gallery/<category>/<category>: a subcollection named the same as its parent
        // document.
        FirebaseServices().firestore.collection("Gallery")
            .document(catSG)
            .collection(catSG)
            .get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                override fun onComplete(task: Task<QuerySnapshot>) {
                    if (task.isSuccessful && cat == catSG) {
                        // task.result is read only after isSuccessful is true.
                        for (docSS in task.result!!) {
                                        val sg = docSS.toObject(ModelGallery::class.java)
                                        sg!!.let {
                                            sgList.add(it)
                                        }

                                        // Each document's key field becomes the map value, with
                                        // the object itself as the key.
                                        mapper = mapOf(sg!! to sg.key!!)
                                        mapperlist.add(mapper)

                                        callList.onCallList(sgList)
                        }
                    }
                }
            })
    }

    interface CallList {
        fun onCallList(value : ArrayList<ModelGallery>)
    }

    /**
     * Called by the adapter through ImagePickCallback; each pick overwrites the previous URL.
     */
    override fun getResult(result: String) {
        imageURLs = result
        // Picasso loads the URL asynchronously into the preview.
        Picasso.get().load(imageURLs).into(imageDisplay)
    }

    /**
     * The hosting activity implements this to receive the chosen URL with the uid, or the cancel.
     */
    interface NewTaskDialogListener {
        fun onDialogPositiveClickFG(dialog: DialogFragment?, imageURLs : String, uid: String)
        fun onDialogNegativeClickFG(dialog: DialogFragment?)
    }

}

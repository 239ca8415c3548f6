/*
 * Shows a dialog that collects a title and category for a new achievement, saves it as a goal
 * record and opens ViewGoal on it. newInstance puts a key and a colour into the arguments, and
 * onCreateDialog reads them when it inflates the layout, fills the category spinner and wires the
 * buttons. The spinner listener keeps the chosen category in cat, and the submit button passes it
 * to submit. submit checks the title, shows the loader, inserts the record under a random UUID and
 * starts ViewGoal with that id.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID

class AddAchievement : DialogFragment() {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Read once when the fragment is constructed; it is null when no user is signed in.
     */
    val uid = auth.currentUser?.uid
    var importance: Array<String>? = null
    var cat: String? = null
    private var spinnerCat: Spinner? = null
    private var backer: ImageButton? = null
    var newTaskDialogListener: NewTaskDialogListener? = null
    private var loaderAG: ConstraintLayout? = null
    private var wishTitle: EditText? = null
    var user: ArrayList<String> = ArrayList()
    var img: String = ""

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requireArguments().getString("key")
        // getInt returns 0 when "color" is missing, which gives a fully transparent tint for the
        // submit button below.
        val color = requireArguments().getInt("color")
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity as Context, R.style.CustomAlertDialog)
        val inflatedView = requireActivity().layoutInflater.inflate(R.layout.activity_addacha, null)
        // Index 0 is the placeholder prompt the spinner shows first; both the listener and submit
        // turn it into General.
        val categories = arrayOf(
            requireContext().getString(R.string.chooseacategory),
            requireContext().getString(R.string.Travel),
            requireContext().getString(R.string.Shopping),
            requireContext().getString(R.string.Selfcare),
            requireContext().getString(R.string.Health),
            requireContext().getString(R.string.Fitness),
            requireContext().getString(R.string.LifeGoals),
            requireContext().getString(R.string.Epic),
            requireContext().getString(R.string.Business),
            requireContext().getString(R.string.Career),
            requireContext().getString(R.string.Money),
            requireContext().getString(R.string.Hobbies),
            requireContext().getString(R.string.Enrichment),
            requireContext().getString(R.string.Relationships),
            requireContext().getString(R.string.General)
        )

        wishTitle = inflatedView.findViewById(R.id.wishName)
        spinnerCat = inflatedView.findViewById(R.id.spinnerCat)
        backer = inflatedView.findViewById(R.id.backer_AW)
        val goalImage = inflatedView.findViewById<ImageView>(R.id.agMainImg)
        loaderAG = inflatedView.findViewById(R.id.loaderAG)
        val submitButton = inflatedView.findViewById<FloatingActionButton>(R.id.submit)
        val goalIdeasCard = inflatedView.findViewById<ConstraintLayout>(R.id.goalIdeasCard)
        val loaderImage = inflatedView.findViewById<ImageView>(R.id.loaderImageAG)

        // The range is inclusive, so the loader drawable is picked from ids 1 through 12.
        val imageID = (1..12).random()
        loaderImage.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(), Defaults().getLoader(
                    requireContext(), imageID
                )
            )
        )
        builder.setView(inflatedView)

        val dialog = builder.create()
        backer!!.setOnClickListener { dialog.dismiss() }
        // The loader stays hidden until submit makes it visible.
        loaderAG!!.visibility = View.GONE
        val myAdapter: ArrayAdapter<String?> = ArrayAdapter(
            requireContext(), R.layout.spinner_item_blank,
            categories
        )
        myAdapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerCat!!.adapter = myAdapter
        if (spinnerCat != null) {
            // A Spinner reports its initial selection after layout, so cat usually already holds
            // General before the user picks anything.
            spinnerCat!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    cat = parent!!.getItemAtPosition(position).toString()
                    // For example, position 0 yields the prompt text, so cat becomes General and
                    // setImageByCategory shows the General image.
                    if (cat == getString(R.string.chooseacategory)) {
                        cat = getString(R.string.General)
                    }
                    Defaults().setImageByCategory(context!!, cat, goalImage)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        goalIdeasCard.setOnClickListener {
            val intent = Intent(context, GoalIdeas::class.java)
            startActivity(intent)
        }
        submitButton.backgroundTintList = ColorStateList.valueOf(color)
        submitButton.setRippleColor(ColorStateList.valueOf(color))
        // cat is read when the button is clicked, so the latest spinner choice is the one passed.
        submitButton.setOnClickListener { submit(wishTitle!!, cat!!, loaderAG!!) }
        return dialog

    }

    /**
     * If the host activity does not implement NewTaskDialogListener, the failed cast is ignored
     * and newTaskDialogListener stays null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
        }
    }


    /**
     * Has no members; hosts only need to declare it for the cast in onAttach.
     */
    interface NewTaskDialogListener

    private fun submit(
        wishName: EditText,
        cat: String,
        loaderAG: ConstraintLayout
    ) {
        // An empty title only shows the toast; nothing is saved and no activity is started.
        if(TextUtils.isEmpty(wishTitle?.text))
        {
            Toast.makeText(context, "Please add a title to your achievement", Toast.LENGTH_LONG).show()
        }else {

            var category = cat
            // Repeats the placeholder-to-General mapping because cat may still hold the prompt
            // text.
            if(cat == getString(R.string.chooseacategory))
            {
                category = getString(R.string.General)
            }
            loaderAG.visibility = View.VISIBLE

            // The same UUID becomes the record's id and the goalUID extra, which lets ViewGoal
            // find the row just inserted.
            val newProjectID = UUID.randomUUID().toString()
            val newProj = GoalsData(
                wishName.text.toString(),
                "",
                "",
                "Sample",
                "",
                category,
                "Medium",
                newProjectID,
                9,
                "achievement",
                "",
                0,
                0, 0,0,0)

            // A new GoalsViewModel is built from the application on every submit instead of being
            // obtained through a ViewModel provider.
            val goalsViewModel = GoalsViewModel(requireActivity().application)
            goalsViewModel.insert(newProj)

            val intent = Intent(context, ViewGoal::class.java)
            intent.putExtra(
                "goalUID",
                newProjectID)
            // submit does not dismiss the dialog itself.
            startActivity(intent)
        }
    }

    companion object {
        /**
         * onCreateDialog calls requireArguments, which throws IllegalStateException when no
         * arguments are set, so the fragment should be created here or be given an equivalent
         * Bundle.
         */
        fun newInstance(key: String, color: Int): AddAchievement {
            val fragment = AddAchievement()
            val args = Bundle()
            args.putString("key", key)
            args.putInt("color", color)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a dialog that collects a goal title, a category and a timeline, then builds a GoalsData
 * record and passes it to a GoalsViewModel for insertion. newInstance stores a screen key and a
 * color in the arguments bundle, and onCreateDialog reads them back. onCreateDialog also inflates
 * the layout, wires the two spinners and tints the submit button. The spinner callbacks fill cat
 * and time, which the submit click reads. So a selection callback must have run on each spinner
 * before submit, which swaps the placeholder category for General, turns the timeline text into a
 * number through timeline, shows the loader and dismisses.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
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

class IntroAddGoal : DialogFragment() {

    private var wishTitle: EditText? = null
    private var spinnerCat: Spinner? = null
    private var spinnerTime: Spinner? = null
    private var backer: ImageButton? = null
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Evaluated once when the fragment is constructed; it is null when no user is signed in at
     * that moment.
     */
    val uid = auth.currentUser?.uid
    var user: ArrayList<String> = ArrayList()
    var cat: String? = null
    private var loaderAG: ConstraintLayout? = null
    var newTaskDialogListener: NewTaskDialogListener? = null
    var time: String? = null
    var importance: Array<String>? = null
    var img: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no bundle was set, so the fragment is expected to come from
        // newInstance; getInt falls back to 0 when the color key is absent.
        val whichScreen = requireArguments().getString("key")
        val color = requireArguments().getInt("color")
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val dialog: AlertDialog?
        val view = requireActivity().layoutInflater.inflate(R.layout.activity_addgoala, null)

        // Index 0 is a prompt rather than a real category; both the selection callback and submit
        // map it to General.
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


        // Index 0 is a prompt; timeline matches none of its cases for it and returns the default
        // 9.
        val times = arrayOf(
            requireContext().getString(R.string.pickTimeline),
            requireContext().getString(R.string.onemonth),
            requireContext().getString(R.string.threemonths),
            requireContext().getString(R.string.sixmonths),
            requireContext().getString(R.string.oneyear),
            requireContext().getString(R.string.threeyears),
            requireContext().getString(R.string.fiveyears),
            requireContext().getString(R.string.tenyears),
            requireContext().getString(R.string.lifetime)
        )





        wishTitle = view.findViewById(R.id.wishName)
        val goalImage = view.findViewById<ImageView>(R.id.agMainImg)
        spinnerCat = view.findViewById(R.id.spinnerCat)
        spinnerTime = view.findViewById(R.id.spinnerTAW)
        backer = view.findViewById(R.id.backer_AW)
        val tips = view.findViewById<ConstraintLayout>(R.id.goalIdeasCard)
        val loaderImage = view.findViewById<ImageView>(R.id.loaderImageAG)
        loaderAG = view.findViewById(R.id.loaderAG)
        val sender = view.findViewById<FloatingActionButton>(R.id.submit)

        // Draws from 1 to 12 inclusive; Defaults().getLoader turns that index into the drawable
        // resource for the loader image.
        val index = (1..12).random()
        loaderImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), Defaults().getLoader(requireContext(), index)))

        wishTitle!!.requestFocus()
        builder.setView(view)
        // The dialog is created before the listeners below, so the back button lambda can capture
        // it.
        dialog = builder.create()

        backer!!.setOnClickListener {
            dialog!!.dismiss()

        }

        // The loader stays hidden until submit makes it visible while the goal is saved.
        loaderAG!!.visibility = View.GONE

        // Spinner
        val ad = ArrayAdapter(
            requireContext(),
            R.layout.spinner_item_blank, categories
        )
        // Set layout to use when the list of choices appear
        ad.setDropDownViewResource(R.layout.spinner_item)
        // Set Adapter to Spinner
        spinnerCat!!.adapter = ad
        spinnerCat?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Stores the displayed text, not the position, so later comparisons depend on the
                // current locale's string resources.
                cat = parent!!.getItemAtPosition(position).toString()
                if (cat == getString(R.string.chooseacategory)) {
                    cat = getString(R.string.General)
                }
                val defaults = Defaults()
                // context!! throws if the callback fires while the fragment is detached.
                defaults.setImageByCategory(context!!, cat, goalImage)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        // Spinner
        val at = ArrayAdapter(
            requireContext(),
            R.layout.spinner_item_blank, times
        )
        // Set layout to use when the list of choices appear
        at.setDropDownViewResource(R.layout.spinner_item)
        // Set Adapter to Spinner
        spinnerTime!!.adapter = at
        spinnerTime?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Raw display text; it becomes a number only when submit passes it to timeline.
                time = parent!!.getItemAtPosition(position).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        tips.setOnClickListener {
            // Create new Intent object
            // Pass the current context to it
            // and the activity which we want to open
            val in_a = Intent(context, GoalIdeas::class.java)
            // start the activity
            startActivity(in_a)
        }

        // The color from the arguments tints both the button background and its ripple.
        sender.backgroundTintList = ColorStateList.valueOf(color)
        sender.setRippleColor(ColorStateList.valueOf(color))
        sender.setOnClickListener {
            // cat and time are only set by the spinner callbacks, so a selection callback must
            // have run before submit, or the !! throws. whichScreen is null if newInstance was
            // skipped.
            submit(wishTitle!!, cat!!, time!!, loaderAG!!, whichScreen!!)

        }



        return dialog
    }

    interface NewTaskDialogListener

    /**
     * Casting to a nullable type still throws ClassCastException when the activity does not
     * implement the interface; the catch swallows it and leaves newTaskDialogListener null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
        }
    }


    private fun submit(wishName: EditText, cat: String, timer: String, loaderAG: ConstraintLayout, whichScreen: String) {
        // Checks the wishTitle field rather than the wishName parameter; from the submit click
        // both are the same EditText, and an empty or null text shows the toast and saves nothing.
        if (TextUtils.isEmpty(this.wishTitle?.text)) {
            Toast.makeText(
                context, "Please add a title to your goal",
                Toast.LENGTH_LONG
            ).show()
        } else {
            val chooseCat = getString(R.string.chooseacategory)
            var dest = cat
            // Same placeholder-to-General mapping as the spinner callback, applied again to the
            // value that is actually saved.
            if (cat == chooseCat) {
                dest = getString(R.string.General)
            }

            loaderAG.visibility = View.VISIBLE


            // A fresh random UUID per goal; this local shadows the uid field, which holds the
            // signed-in user's id.
            val uid = UUID.randomUUID().toString()
            // Arguments are positional: the title goes first, the category sixth, the UUID eighth
            // and the timeline code ninth.
            val wishItem = GoalsData(
                wishName.text.toString(), "", "", "Sample",
                "", dest, "Medium", uid, timeline(timer), "goal", "",
                0, 0, 0, 0, 0
            )

            // A new view model is built directly from the application on each submit rather than
            // obtained from a provider.
            val goalsViewModel = GoalsViewModel(requireActivity().application)
            goalsViewModel.insert(wishItem)
            // dialog here is the DialogFragment's own dialog property, which is the AlertDialog
            // returned from onCreateDialog.
            dialog!!.dismiss()
        }
    }

    /**
     * Compares the text against each localized timeline string and returns a code from 2 to 9, for
     * example three months gives 3 and five years gives 7. Text that matches nothing, including
     * the prompt, keeps the default 9, which is the same code as lifetime.
     */
    private fun timeline(time: String): Int {
        //AMEND THIS TO ADD MORE TIMELINE INFO
        var sc = 9
        val editTime = getString(R.string.pickTimeline)

        if(time == editTime) {
        }

        if(time == getString(R.string.onemonth)) {
            sc = 2
        }

        if(time == getString(R.string.threemonths)) {
            sc = 3
        }

        if(time == getString(R.string.sixmonths)) {
            sc = 4
        }

        if(time == getString(R.string.oneyear)) {
            sc = 5
        }

        if(time == getString(R.string.threeyears)) {
            sc = 6
        }

        if(time == getString(R.string.fiveyears)) {
            sc = 7
        }

        if(time == getString(R.string.tenyears)) {
            sc = 8
        }

        if(time == getString(R.string.lifetime)) {
            sc = 9
        }

        return sc
    }

    companion object {
        /**
         * Packs the screen key and color into the arguments bundle, so onCreateDialog can read
         * them back with requireArguments, including after the fragment is recreated.
         */
        fun newInstance(
            key: String,
            color: Int
        ): IntroAddGoal {
            val dialog = IntroAddGoal()
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("color", color)
            dialog.arguments = bundle
            return dialog
        }
    }

}

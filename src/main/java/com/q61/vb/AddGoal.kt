/*
 * Shows a dialog for creating a goal from a title, a category and a timeline, then saves the goal
 * and opens it. onCreateDialog inflates the layout, fills the two spinners from string resources
 * and wires the buttons. The spinner listeners store the chosen texts in cat and time, and the
 * submit button passes them to submit. submit checks the title, builds a GoalsData with a fresh
 * UUID, inserts it through GoalsViewModel and starts ViewGoal with that UUID. timeline turns the
 * chosen timeline text into a number. Callers should create the dialog through newInstance,
 * because onCreateDialog reads the key and color arguments it sets.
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

class AddGoal : DialogFragment() {

    /**
     * Holds the selected category text, set by the category spinner listener; the prompt entry is
     * replaced with the General string before it is stored.
     */
    var cat: String? = null
    /**
     * Holds the selected timeline text exactly as shown in the spinner; timeline() later maps it
     * to a number.
     */
    var time: String? = null
    var user: ArrayList<String> = ArrayList()
    val auth = FirebaseAuth.getInstance()
    val uid = auth.currentUser?.uid
    var img: String = ""
    var importance: Array<String>? = null
    private var wishTitle: EditText? = null
    private var spinnerCat: Spinner? = null
    private var spinnerTime: Spinner? = null
    private var backer: ImageButton? = null
    private var loaderAG: ConstraintLayout? = null
    /**
     * Set in onAttach when the host activity implements NewTaskDialogListener; otherwise the cast
     * fails, the exception is swallowed and this stays null.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    interface NewTaskDialogListener {
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {

        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both arguments come from newInstance; requireArguments throws IllegalStateException if
        // the fragment was created without an arguments bundle.
        val key = requireArguments().getString("key")
        val color = requireArguments().getInt("color")
        val builder = AlertDialog.Builder(
            activity, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.activity_addgoala, null)

        // Index 0 is a prompt rather than a category, and both the spinner listener and submit
        // turn it into General.
        val agCat = arrayOf(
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
            requireContext().getString(R.string.General),
        )
        // Index 0 is a prompt, and timeline() maps it to 9, the same value as lifetime.
        val agTime = arrayOf(
            requireContext().getString(R.string.pickTimeline),
            requireContext().getString(R.string.onemonth),
            requireContext().getString(R.string.threemonths),
            requireContext().getString(R.string.sixmonths),
            requireContext().getString(R.string.oneyear),
            requireContext().getString(R.string.threeyears),
            requireContext().getString(R.string.fiveyears),
            requireContext().getString(R.string.tenyears),
            requireContext().getString(R.string.lifetime),
        )

        wishTitle = view.findViewById<EditText>(R.id.wishName)
        spinnerCat = view.findViewById<Spinner>(R.id.spinnerCat)
        spinnerTime = view.findViewById<Spinner>(R.id.spinnerTAW)
        backer = view.findViewById(R.id.backer_AW)
        val goalImage = view.findViewById<ImageView>(R.id.agMainImg)
        val goalIdeasBtn = view.findViewById<ConstraintLayout>(R.id.goalIdeasCard)
        loaderAG = view.findViewById<ConstraintLayout>(R.id.loaderAG)
        val submit = view.findViewById<FloatingActionButton>(R.id.submit)
        val loadImg = view.findViewById<ImageView>(R.id.loaderImageAG)
        // Picks one of twelve loader drawables for the loading overlay; the range is inclusive, so
        // both 1 and 12 can come up.
        val randomNumber = (1..12).random()
        loadImg.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                Defaults().getLoader(requireContext(), randomNumber)
            )
        )

        //Focus on title EditText on add dialog open
        wishTitle!!.requestFocus()
        builder.setView(view)
        val agDialog = builder.create()

        // Closes the dialog without saving anything.
        backer!!.setOnClickListener {
            agDialog.dismiss()
        }

        // The loading overlay stays hidden until submit shows it, and only after the title check
        // passes.
        loaderAG!!.visibility = View.GONE

        val adapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item_blank, agCat)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerCat!!.adapter = adapter
        spinnerCat?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,

            ) {
                cat = parent!!.getItemAtPosition(position).toString()
                if(cat == getString(R.string.chooseacategory)){
                    cat = getString(R.string.General)
                }
                // Updates the header image as soon as a category is picked, so the user sees the
                // category's image before submitting.
                Defaults().setImageByCategory(context!!, cat, goalImage)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val agTimeAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item_blank, agTime)
        agTimeAdapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerTime!!.adapter = agTimeAdapter
        spinnerTime?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Stored as the visible text rather than the position, so timeline() must compare
                // against the same string resources that built agTime.
                time = parent!!.getItemAtPosition(position).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        goalIdeasBtn.setOnClickListener {
            startActivity(Intent(context, GoalIdeas::class.java))
        }



        // The color argument tints both the button background and its ripple.
        submit.backgroundTintList = ColorStateList.valueOf(color)
        submit.setRippleColor(ColorStateList.valueOf(color))
        //Submit new goal
        submit.setOnClickListener {
            // Passes cat and time as the spinner listeners last set them at the moment of the
            // click.
            submit(wishTitle!!, cat!!, time!!, loaderAG!!, key!!)
        }

        return agDialog
    }


    private fun submit(wishName: EditText, cat: String, time: String, loaderAG: ConstraintLayout, key: String) {
        // An empty or null title only shows a toast and leaves the dialog open, so nothing is
        // saved.
        if (TextUtils.isEmpty(wishTitle?.text)) {
            Toast.makeText(context, "Please add a title to your goal", Toast.LENGTH_LONG).show()
        } else {
            var newCat = cat
            if(cat == getString(R.string.chooseacategory)){
                newCat = getString(R.string.General)
            }
            loaderAG.visibility = View.VISIBLE
            // The same UUID becomes the saved goal's goalUID and the extra passed to ViewGoal, so
            // the new screen receives the id the goal was stored under.
            val goalUid = UUID.randomUUID().toString()

            // Fields the dialog does not collect get fixed defaults: the sample image, "Medium"
            // importance, and the counts and position at 0, as in IntroAddGoal.
            val goal = GoalsData(
                goalName = wishName.text.toString(),
                goalDescription = "",
                goalWhy = "",
                imgname = "Sample",
                imagePath = "",
                goalCat = newCat,
                importance = "Medium",
                goalUID = goalUid,
                goalTimeline = timeline(time),
                type = "goal",
                completedDate = "",
                todoCount = 0,
                doneCount = 0,
                todayCount = 0,
                routineCount = 0,
                pos = 0)

            // Builds the view model directly from the application, inserts the goal, and then
            // immediately launches ViewGoal.
            val mGoalsViewModel = GoalsViewModel(requireActivity().application)
            mGoalsViewModel.insert(goal)
            val intent = Intent(context, ViewGoal::class.java)
            intent.putExtra("goalUID", goalUid)
            startActivity(intent)
        }
    }
    private fun timeline(range: String): Int {

        // Starts at 9, so any text that matches none of the resources, including the prompt,
        // yields 9. Each check is separate, and values run from 2 for one month to 9 for lifetime.
        // For example, the three-months text gives 3 and the ten-years text gives 8. No branch
        // returns 1.
        var timing = 9
        if(range == getString(R.string.pickTimeline)){
            timing = 9
        }
        if(range == getString(R.string.onemonth)){
            timing = 2
        }
        if(range == getString(R.string.threemonths)){
            timing = 3
        }
        if(range == getString(R.string.sixmonths)){
            timing = 4
        }
        if(range == getString(R.string.oneyear)){
            timing = 5
        }
        if(range == getString(R.string.threeyears)){
            timing = 6
        }
        if(range == getString(R.string.fiveyears)){
            timing = 7
        }
        if(range == getString(R.string.tenyears)){
            timing = 8
        }
        if(range == getString(R.string.lifetime)){
            timing = 9
        }
        return timing

    }
    companion object {
        /**
         * Packs the host's key and button color into the arguments bundle, so they survive
         * fragment recreation and reach onCreateDialog.
         */
        fun newInstance(key: String, color: Int): AddGoal {
            val agDialog = AddGoal()
            val args = Bundle()
            args.putString("key", key)
            args.putInt("color", color)
            agDialog.arguments = args
            return agDialog
        }
    }
}

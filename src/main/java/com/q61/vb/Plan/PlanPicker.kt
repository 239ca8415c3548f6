/*
 * Shows a dialog where the user picks from unfinished, non-routine steps, drawn with a color
 * passed in through the fragment arguments. newInstance puts the color in the bundle, and
 * onCreateDialog reads it, inflates the layout, sets each card to open another screen, and calls
 * checkAll to observe the step data. checkAll either fills the list through the adapter or, when
 * no step matches, observes goals and shows one of two trigger panels depending on whether any
 * item has type "goal". The host activity gets the Done press through NewTaskDialogListener, which
 * onAttach sets when the activity implements it.
 */
package com.q61.vb.Plan

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.q61.vb.DailyPickerStepsAdapter
import com.q61.vb.DataSteps
import com.q61.vb.GoalsData
import com.q61.vb.GoalsViewModel
import com.q61.vb.Intro.IntroVisionBoard
import com.q61.vb.Planner
import com.q61.vb.R
import com.q61.vb.StepsViewModel

class PlanPicker: DialogFragment() {
    
    /**
     * Set in checkAll, while adapterPP is created in onCreateDialog before checkAll runs, so the
     * observer can always reach the adapter.
     */
    private lateinit var stepsViewModel: StepsViewModel
    private lateinit var adapterPP : DailyPickerStepsAdapter
    /**
     * Stays null when the host activity does not implement the interface, and then pressing Done
     * only closes the dialog.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no arguments bundle was set, and getInt gives 0 when the
        // "color" key is absent, so create the dialog through newInstance.
        val color = requireArguments().getInt("color")
        val dialogContext = requireContext()
        val alertD = Dialog(dialogContext)
        val builderA = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        alertD.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertD.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertD.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val inflater: LayoutInflater = requireActivity().layoutInflater
        // Inflated with a null root because the view has no parent yet; the builder receives it
        // later through setView.
        val view=inflater.inflate(R.layout.activity_plan_picker,null)

        val rvSteps : RecyclerView = view.findViewById(R.id.stepsChoose)
        val rvAll : RecyclerView = view.findViewById(R.id.allChoose)
        adapterPP = DailyPickerStepsAdapter(requireContext())
        rvSteps.layoutManager = LinearLayoutManager(context)
        rvAll.layoutManager = LinearLayoutManager(context)
        rvSteps.isNestedScrollingEnabled = false
        rvAll.isNestedScrollingEnabled = false

        val planSteps: RelativeLayout = view.findViewById(R.id.planStepsD)
        val allSteps: RelativeLayout = view.findViewById(R.id.allStepsD)
        val planDVG: View = view.findViewById(R.id.planDVG)
        val allDVG: View = view.findViewById(R.id.allDVG)
        val planTab: TextView = view.findViewById(R.id.planTabVG)
        val allTab: TextView = view.findViewById(R.id.allTabVG)
        val planTabCard : CardView = view.findViewById(R.id.planTabCardVG)
        val allTabCard : CardView = view.findViewById(R.id.allTabCardVG)

        val allCard: CardView = view.findViewById(R.id.ppAllTCardD)
        val planCard: CardView = view.findViewById(R.id.ppPlanTCardD)
        val ppAllCon : ConstraintLayout = view.findViewById(R.id.ppAllTriggerCon)
        val ppPlanCon: ConstraintLayout = view.findViewById(R.id.ppPlanTriggerCon)

        // The plan trigger panel is passed as trigger and the all-steps trigger panel as
        // goalTrigger, so checkAll shows ppAllCon when there are no goals and ppPlanCon otherwise.
        checkAll(rvAll, ppPlanCon, ppAllCon, color)

        allCard.setCardBackgroundColor(color)
        planCard.setCardBackgroundColor(color)
        allCard.setOnClickListener {
            val introBrdTrack = Intent(requireContext(), IntroVisionBoard::class.java)
            startActivity(introBrdTrack)
        }
        planCard.setOnClickListener {
            val plannerTrack = Intent(context, Planner::class.java)
            startActivity(plannerTrack)
        }

        // The fragment passes itself to the listener, so a host that shows several dialogs can
        // tell which one was confirmed.
        builderA.setView(view)
            .setPositiveButton(R.string.done
            ) { _, _ ->
               newTaskDialogListener?.onDialogPositiveClick7(this@PlanPicker)
            }
        return builderA.create()
    }

    interface NewTaskDialogListener {
        fun onDialogPositiveClick7(dialog: DialogFragment)
    }

    /**
     * If the activity does not implement NewTaskDialogListener, the cast throws, the exception is
     * caught, and the listener keeps its earlier value.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        }
        catch (e : ClassCastException) {}
    }

        // Shows open steps in the list, or a trigger depending on whether any goals exist
        private fun checkAll(rvAll: RecyclerView, trigger: ConstraintLayout, goalTrigger: ConstraintLayout, color : Int) {

            // The ViewModel is scoped to this fragment, and observing with the fragment as owner
            // limits updates to its lifecycle.
            stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)

            stepsViewModel.allSteps.observe(this, Observer { list ->
                list?.let {
                    val stepsCheckList = arrayListOf<DataSteps>()
                    val daysCheckedMap = emptyMap<DataSteps, String>()
                    val mapperList =  arrayListOf<Map<DataSteps, String>>()

                    // A step is kept only when routine is 0 and completed equals "incomplete";
                    // after each add the list is sorted by planpos, so steps that arrive with
                    // planpos 3 and then 1 end up as [1, 3].
                    for (spe in list) {
                        if (spe.routine == 0 && spe.completed == "incomplete") {
                            stepsCheckList.add(spe)
                            if (stepsCheckList.size> 1) {
                                stepsCheckList.sortBy { it.planpos }
                            }
                            // Each entry is a one-element map from the step to its stepUID.
                            mapperList.add(mapOf(spe to spe.stepUID))
                        }
                    }
                    // With no open steps, goals decide which trigger panel appears; a new goals
                    // observer is registered each time allSteps emits such a list.
                    if (stepsCheckList.isEmpty()) {
                        // get goal count
                        val goalsList = arrayListOf<GoalsData>()
                        val viewModelGoals = ViewModelProvider(this@PlanPicker).get(GoalsViewModel::class.java)
                        viewModelGoals.allGoals.observe(this@PlanPicker, Observer { list ->
                            list?.let {
                                for (data in list) {
                                    if (data.type == "goal") {
                                        goalsList.add(data)
                                    }
                                }
                                if (goalsList.size == 0) {
                                    goalTrigger.visibility = View.VISIBLE
                                    trigger.visibility = View.GONE
                                } else {
                                    trigger.visibility = View.VISIBLE
                                    goalTrigger.visibility = View.GONE
                                }
                            }
                        })
                    }
                    else {
                        // The adapter is attached to rvAll only here, so the list shows nothing
                        // until an emission contains at least one matching step.
                        trigger.visibility = View.GONE
                        adapterPP.setSteps(stepsCheckList, mapperList, color)
                        rvAll.adapter = adapterPP
                        adapterPP.notifyDataSetChanged()
                    }
                }
            })
        }

    /**
     * Registers an observer that adds each item with type "goal" to a local list, shows that list
     * in a toast, and returns the list size at the moment of return.
     */
    fun getGoalCount(): Int {
        val goalsList = arrayListOf<GoalsData>()
        val viewModelGoals = ViewModelProvider(this).get(GoalsViewModel::class.java)
        viewModelGoals.allGoals.observe(this, Observer { list ->
            list?.let {
                for (data in list) {
                    if (data.type == "goal") {
                        goalsList.add(data)
                    }
                }
            }
        })
        Toast.makeText(context, goalsList.toString(), Toast.LENGTH_SHORT).show()
        return goalsList.size
    }

        companion object {
        /**
         * Stores the color under the "color" key that onCreateDialog reads with requireArguments.
         */
        fun newInstance(color: Int) = PlanPicker().apply {
            arguments = Bundle().apply {
                putInt("color", color)

            }
        }
    }
}

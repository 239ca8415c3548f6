/*
 * Shows planner steps as cards with a tick control, and opens the step edit dialog when a card is
 * tapped. setSteps hands in the list and redraws every row, and each bind reads the step's
 * completed value to pick which of two buttons shows. A tick writes through a fresh
 * StepsViewModel, storing either today's date or "incomplete". The row changes only when setSteps
 * later supplies the updated list. The dialog is shown on the Planner's supportFragmentManager
 * under the tag "newtask".
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Steps.DialogueStepEdit

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class StepsPlanRecyclerViewAdapter(val context: Context, var activity: Planner) :
    RecyclerView.Adapter<StepsPlanRecyclerViewAdapter.StepsRecyclerViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onClickListener: OnClickListener? = null

    class StepsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * checkBox shows a completed step and uncheckBox an incomplete one; exactly one of them is
         * visible after binding.
         */
        internal var checkBox: ImageButton = itemView.findViewById(R.id.checkBox)
        internal var uncheckBox: ImageButton = itemView.findViewById(R.id.uncheckBox)
        internal var cardsStep: CardView = itemView.findViewById(R.id.cards)
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    var result = 0
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted on each read, so a tick after midnight writes the new day.
     */
    val currentDate: String get() = sdf.format(Date())
    var weekDay: String = ""
    private var model: ArrayList<DataSteps> = ArrayList()
    private var mapperlist: ArrayList<Map<DataSteps, String>>? = null


    override fun getItemCount(): Int {
        return model.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsRecyclerViewHolder {
        val view = inflater.inflate(R.layout.step_planner, parent, false)

        return StepsRecyclerViewHolder(view)
    }

    /**
     * Keeps both lists by reference. notifyDataSetChanged then rebinds every visible row, since no
     * per-item change is reported.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: StepsRecyclerViewHolder, position: Int) {
        if (model.isNotEmpty()) {
            val step = model[position]
            holder.stepText.text = step.stepName

            // Tapping the empty box stores today's date as completed, so the step counts as done.
            // With dd/M/yyyy the date has a zero-padded day, an unpadded month and a four-digit
            // year.
            holder.uncheckBox.setOnClickListener {
                val stepmodel = StepsViewModel(context.applicationContext as Application)
                stepmodel.updateStepStateChange(currentDate, step.stepUID)
            }

            holder.checkBox.setOnClickListener {
                val stepmodel = StepsViewModel(context.applicationContext as Application)
                // Unticking writes the literal "incomplete", which is the only value the bind
                // treats as not done.
                stepmodel.updateStepStateChange("incomplete", step.stepUID)

            }

            // checking if step is visible or completed hidden
            if (step.completed == "incomplete") {
                holder.checkBox.visibility = View.GONE
                holder.uncheckBox.visibility = View.VISIBLE
            } else if (step.completed != "incomplete") {
                holder.checkBox.visibility = View.VISIBLE
                holder.uncheckBox.visibility = View.GONE
            }
            // end visibility

            // card click
            holder.cardsStep.setOnClickListener {
                // Card and text taps open the same edit dialog for this step's UID.
                val editStep = DialogueStepEdit.newInstance(step.stepUID)
                editStep.show(activity.supportFragmentManager, "newtask")

            }
            // end card click

            // text click
            holder.stepText.setOnClickListener {
                val editStep = DialogueStepEdit.newInstance(step.stepUID)
                editStep.show(activity.supportFragmentManager, "newtask")

            }
            // end text click

        } else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the edit dialog for any step UID. If the fragment already has a host activity, it then
     * makes that activity's window background transparent. While editStep.activity is null, the
     * background is left unchanged.
     */
    fun edit(uid: String) {
        val editStep = DialogueStepEdit.newInstance(uid)

        editStep.show(activity.supportFragmentManager, "newtask")

        val appCompatActivity = editStep.activity
        if (appCompatActivity != null) {
            val window = appCompatActivity.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

}

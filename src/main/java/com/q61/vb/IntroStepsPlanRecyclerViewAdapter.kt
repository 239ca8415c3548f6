/*
 * Binds a list of plan steps to cards that show each step's name and one of two buttons for its
 * completion state. setSteps supplies the list and triggers a redraw, so no rows appear until it
 * is called. Tapping the unchecked button stores today's date as the step's state through a
 * StepsViewModel, and the checked button writes "incomplete" back. Tapping the card or its text
 * opens DialogueStepEdit for that step's UID in the host activity.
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
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Steps.DialogueStepEdit
import java.text.SimpleDateFormat
import java.util.Date

class IntroStepsPlanRecyclerViewAdapter (val context:Context, var activity:IntroPlanner) : RecyclerView.Adapter<IntroStepsPlanRecyclerViewAdapter.StepsRecyclerViewHolder>()  {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser:FirebaseUser? = auth.currentUser
    private var model = ArrayList<DataSteps>()
    /**
     * Lateinit and assigned only in setSteps, so reading it before that call throws.
     */
    private lateinit var mapperlist: ArrayList<Map<DataSteps,String>>
    private var onClickListener: OnClickListener? = null
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the adapter is built, with a two-digit day and an unpadded month, so a
     * step checked after midnight still gets the earlier day's date.
     */
    val currentDate = sdf.format(Date())
    var weekDay:String = ""
    var result:Int = 0




    class StepsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var checkBox: ImageButton = itemView.findViewById(R.id.checkBox)
        internal var uncheckBox: ImageButton = itemView.findViewById(R.id.uncheckBox)
        internal var cardsStep: CardView = itemView.findViewById(R.id.cards)
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)

    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsRecyclerViewHolder {
        val view = inflater.inflate(R.layout.step_planner, parent, false)
        return StepsRecyclerViewHolder(view)
    }

    internal fun setSteps(
        stepsdata: ArrayList<DataSteps>,
        mapperlist: ArrayList<Map<DataSteps, String>>
    ) {
        // Keeps the caller's list object itself, so later changes to that list reach the screen
        // only after another notify call.
        model = (stepsdata)
        this.mapperlist = (mapperlist)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: StepsRecyclerViewHolder, position: Int) {

        if (model.isNotEmpty()) {
            val step = model[position]
            holder.stepText.text = step.stepName




            // Marks the step as done by storing today's date as its state
            holder.uncheckBox.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view:View) {
                    // A new StepsViewModel is built from the application context on each tap. The
                    // buttons are not switched here; they change on a later bind that sees the new
                    // state.
                    val stepsViewModel = StepsViewModel(context.applicationContext as Application)
                    stepsViewModel.updateStepStateChange(currentDate, step.stepUID)
                }
            })
            holder.checkBox.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view:View) {
                    val stepsViewModel = StepsViewModel(context.applicationContext as Application)
                    stepsViewModel.updateStepStateChange("incomplete", step.stepUID)
                }
            })
            // Any value other than "incomplete", such as a stored date, counts as done. Both
            // visibilities are set on every bind because a recycled holder keeps the previous
            // row's settings.
            if (step.completed == "incomplete"){
                holder.checkBox.visibility = View.GONE
                holder.uncheckBox.visibility = View.VISIBLE
            }
            else if(step.completed !=  "incomplete"){
                holder.checkBox.visibility = View.VISIBLE
                holder.uncheckBox.visibility = View.GONE
            }
            // The card and the text both open the same edit dialog, tagged "newtask", for this
            // row's step UID.
            holder.cardsStep.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")
                }
            })
            holder.stepText.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")
                }
            })
        }
        else{
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Opens the same edit dialog as a card tap, for any UID given by the caller.
     */
    fun edit(uid: String){
        val newFragment = DialogueStepEdit.newInstance(uid)
        newFragment.show(activity.supportFragmentManager,"newtask")
        newFragment.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Zero until setSteps supplies a list.
     */
    override fun getItemCount() =
        model.size

    /**
     * Replaces any listener stored earlier.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }



}

/*
 * Shows a list of DataSteps as cards, each with a name, a check/uncheck button pair and a drag
 * handle. setSteps supplies the list and the step-to-uid maps. The handle starts a drag through
 * the ViewGoal activity, moveStep reorders the in-memory list, and updateStepPos then writes each
 * step's index through StepsViewModel. Button clicks write a completion state, and clicks on the
 * card or its text open DialogueStepEdit for that step.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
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

/**
 * The Context serves inflation, Toasts and the Application given to StepsViewModel; the ViewGoal
 * activity supplies the fragment manager and starts drags.
 */
class StepsRecyclerViewAdapter(
    val context: Context,
    var activity: ViewGoal,
    var callback: SRVACallback
) : RecyclerView.Adapter<StepsRecyclerViewAdapter.StepsRecyclerViewHolder>() {

    interface SRVACallback {
        fun get(result: Boolean)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    //Model means the data stored in the recycled view
    private var model = ArrayList<DataSteps>()
    /**
     * Each map links a step to the uid string that updateStepPos writes under; it is lateinit, so
     * updateStepPos throws if setSteps has not run first.
     */
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>

    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the adapter is built (two-digit day, unpadded month, four-digit year),
     * so every click on this adapter sends that same day.
     */
    val currentDate = sdf.format(Date())

    //Setting Steps Array Steps
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        // The caller's list is kept by reference, not copied, so moveStep reorders that same list.
        model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsRecyclerViewHolder {
        val itemView = inflater.inflate(R.layout.step, parent, false)
        val viewHolder = StepsRecyclerViewHolder(itemView)
        val drag = itemView.findViewById<ImageButton>(R.id.drag3)
        // Pressing the handle hands this holder to ViewGoal.startDragging; returning true for
        // every event keeps the whole touch stream on the handle.
        drag.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.startDragging(viewHolder)
                        return true
                    }
                }
                return true
            }
        })
        return viewHolder
    }

    override fun getItemCount() = model.size

    //Restructuring Array
    fun moveStep(from: Int, to: Int) {
        // The step is removed, then reinserted at to, counted in the shortened list: with A,B,C,D,
        // moveStep(0, 2) gives B,C,A,D and moveStep(3, 1) gives A,D,B,C. Only the list changes
        // here; nothing is notified or saved.
        val steps = model.get(from)
        model.removeAt(from)
        if (to  < from) {
            model.add(to, steps)
        } else {
            model.add(to, steps)
        }
    }

    //Binds the content to the layout
    override fun onBindViewHolder(holder: StepsRecyclerViewHolder, position: Int) {
        if (model.isNotEmpty()) {
            val currentStep = model.get(position)
            holder.stepText.text = currentStep.stepName
            //Marks the step as completed on the current date
            holder.uncheckBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Each click builds a new StepsViewModel on the application context and passes
                    // currentDate as the step's new state.
                    StepsViewModel(context.applicationContext as Application).updateStepStateChange(
                        currentDate,
                        currentStep.stepUID
                    )
                }
            })
            holder.checkBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The literal "incomplete" is the one value the binding below reads as not
                    // done.
                    StepsViewModel(context.applicationContext as Application).updateStepStateChange(
                        "incomplete",
                        currentStep.stepUID
                    )
                }
            })
            // Only the exact string "incomplete" shows the unchecked button; any other value, such
            // as a date sent by uncheckBox, shows the checked one. Both visibilities are set on
            // every bind because holders are reused.
            if (currentStep.completed == "incomplete") {
                holder.checkBox.visibility = View.GONE
                holder.uncheckBox.visibility = View.VISIBLE
            } else if (currentStep.completed != "incomplete") {
                holder.checkBox.visibility = View.VISIBLE
                holder.uncheckBox.visibility = View.GONE
            }
            // The card and its text both open the edit dialogue for this step's uid under the same
            // tag.
            holder.cardsStep.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var showDialogueEditStep = DialogueStepEdit.newInstance(currentStep.stepUID)
                    showDialogueEditStep.show(activity.supportFragmentManager, "newtask")
                }
            })
            holder.stepText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var showDialogueEditStep = DialogueStepEdit.newInstance(currentStep.stepUID)
                    showDialogueEditStep.show(activity.supportFragmentManager, "newtask")
                }
            })
        } else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show() }
    }

    class StepsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var checkBox: ImageButton = itemView.findViewById(R.id.checkBox)
        internal var uncheckBox: ImageButton = itemView.findViewById(R.id.uncheckBox)
        internal var cardsStep: CardView = itemView.findViewById(R.id.cards)
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)
    }

    fun edit(uid: String) {
        var showDialogue = DialogueStepEdit.newInstance(uid)
        showDialogue.show(activity.supportFragmentManager, "newtask")
        // The ?. chain makes this line do nothing when the dialogue's activity is still null right
        // after show.
        showDialogue.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    var result = 0

    //Clicking on a card
    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Writes each mapped step's current index in model as its stored position, using the uid from
     * the mapping. Steps are matched by ==, and indexOf gives the first equal one.
     */
    fun updateStepPos() {
        mapperlist.forEach { step ->
            step.keys.forEach { f ->
                model.forEach { g ->
                    if (g == f) {
                        val result = model.indexOf(g)
                        // Example: with model A,B,C and a map holding B to its uid, that uid is
                        // written with position 1; each matching pair builds its own
                        // StepsViewModel and makes its own write.
                        StepsViewModel(context.applicationContext as Application).updateStepPos(result, step.get(g)!!)
                    }
                }
            }
        }
    }

    var weekDay = ""
}

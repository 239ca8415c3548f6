/*
 * Shows routine steps for the ViewGoal screen, with one card for each DataSteps item showing its
 * name, days, time and a check or uncheck button. setRoutine replaces the list and redraws every
 * row, and onBindViewHolder fills each card and wires its clicks. While binding, a step whose
 * completed date is set but is not today is reset to an empty string through StepsViewModel, so a
 * checked state lasts only for the day. Check and uncheck clicks send today's date or an empty
 * string, plus a count adjusted by one, to StepsViewModel. Card, title and menu clicks open
 * dialogs on the activity's fragment manager.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Steps.DialogueRoutineEdit

import java.text.SimpleDateFormat
import java.util.Date

class RoutineVGRecyclerViewAdapter (context: Context, var activity: ViewGoal) : RecyclerView.Adapter<RoutineVGRecyclerViewAdapter.RoutineViewHolder>() {
    /**
     * Holds the caller's list object itself, as assigned in setRoutine, so it is not a copy.
     */
    private var model = ArrayList<DataSteps>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onClickListener: OnClickListener? = null
    val context = context
    val auth= FirebaseAuth.getInstance()
    private var mapperlist: ArrayList<Map<DataSteps, String>>? = null
    val currentUser = auth.currentUser
    var result:Int=0
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the adapter is built, so an adapter kept past midnight still compares
     * completed values against the earlier day; completed values are compared as plain strings in
     * this same format.
     */
    val currentDate = sdf.format(Date())
    var weekDay = ""


    override fun getItemCount(): Int {
        return model.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoutineViewHolder {

        val view = inflater.inflate(R.layout.routine, parent, false)
        return RoutineViewHolder(
            view
        )
    }
    internal fun setRoutine(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>){
        model=stepsdata
        this.mapperlist = mapperlist
        // Rebinds every row, which also re-runs the stale-completion reset for each step.
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: RoutineViewHolder, position: Int) {
        if(model.isNotEmpty()) {

            val model = model[position]
            // Set the text of the TextView with data you want to show
            holder.title.text = model.stepName
            // getDays gives a list such as [Monday, Friday], and stripping the brackets turns it
            // into the text "Monday, Friday".
            val days=getDays(model.days).toString().replace("[","").replace("]","")
            holder.days.text=days
            // A completion from an earlier day is cleared in storage here, and the visibility
            // branch below already shows such a step as unchecked for this bind.
            if(model.completed!="" && model.completed != currentDate){
                val rviewModel : StepsViewModel = StepsViewModel(context.applicationContext as Application)
                rviewModel.updateStepStateChange("", model.stepUID)
            }

            // An empty value or the "Select a time" placeholder both count as having no time.
            if(model.cat!="" && model.cat!="Select a time") {
                holder.time.text = Defaults().setTime(model.cat)
            }else{
                holder.time.text=context.getString(R.string.timeNotSet)
            }
            // Only a completed value equal to today's date shows the checked button, and every
            // other value shows the unchecked one.
            if(model.completed ==""){
                holder.checkrit.visibility= View.GONE
                holder.uncheckrit.visibility=View.VISIBLE
            }else if(model.completed==currentDate){
                holder.checkrit.visibility= View.VISIBLE
                holder.uncheckrit.visibility=View.GONE
            }else  if(model.completed!="" && model.completed!=currentDate){
                holder.checkrit.visibility= View.GONE
                holder.uncheckrit.visibility=View.VISIBLE
            }

            holder.uncheckrit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Marks the step done today and raises its count by one, starting from the
                    // count captured when this row was bound.
                    var count=model.count+1
                    val rviewModel : StepsViewModel = StepsViewModel(context.applicationContext as Application)
                    rviewModel.updateRoutineStateChange(currentDate, count,model.stepUID)
                }
            })

            holder.checkrit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Clears the completion and lowers the count by one, again from the bound
                    // value.
                    var count=model.count-1
                    val rviewModel : StepsViewModel = StepsViewModel(context.applicationContext as Application)
                    rviewModel.updateRoutineStateChange("", count,model.stepUID)
                }
            })

            // The card and the title open the same DialogRoutine for this step.
            holder.cards.setOnClickListener {
                // open view
                val newFragment = DialogRoutine.newInstance(model.stepUID)
                newFragment.show(activity.supportFragmentManager, "newtask")
                // The safe calls skip this when the fragment has no activity yet.
                newFragment.activity?.window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT))

            }
            holder.title.setOnClickListener {
                // open view
                val newFragment = DialogRoutine.newInstance(model.stepUID)
                newFragment.show(activity.supportFragmentManager, "newtask")
                newFragment.activity?.window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT))

            }
            holder.editor.setOnClickListener{
                val popup = PopupMenu(context, holder.editor)
                popup.menuInflater.inflate(R.menu.wishmenu, popup.menu)

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem): Boolean {

                        // The menu item ids choose the action: delete opens the removal dialog and
                        // edit opens the edit dialog.
                        if(item.itemId == R.id.delete){
                            routineDelete(model.stepUID)
                        }
                        if(item.itemId == R.id.edit){
                            edit(model.stepUID)
                        }

                        // Returning true reports every menu click as handled, whichever item it
                        // was.
                        return true
                    }
                })

                // Showing the popup menu
                popup.show()
            }

        }

    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Each character from '1' to '7' adds Monday through Sunday in string order, other characters
     * are ignored and repeats add the day again; for example, "135" gives Monday, Wednesday,
     * Friday.
     */
    private fun getDays(days:String):ArrayList<String>{
        var daysCon=ArrayList<String>()
        var i = 0
        while(i<days.length){
            val mChar: Char = days[i]
            if(mChar.toString()=="1"){
                daysCon.add("Monday")

            }
            if(mChar.toString()=="2"){
                daysCon.add("Tuesday")

            }
            if(mChar.toString()=="3"){
                daysCon.add("Wednesday")

            }
            if(mChar.toString()=="4"){
                daysCon.add("Thursday")

            }
            if(mChar.toString()=="5"){
                daysCon.add("Friday")

            }
            if(mChar.toString()=="6"){
                daysCon.add("Saturday")

            }
            if(mChar.toString()=="7"){
                daysCon.add("Sunday")

            }
            i++
        }
        return daysCon
    }

    /**
     * Looks up the row's views once when a row is inflated, so rebinding reuses them.
     */
    class RoutineViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.stepsText)
        internal var days: TextView = itemView.findViewById(R.id.daysRoutine)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var checkrit: ImageButton = itemView.findViewById(R.id.checkBox)
        internal var uncheckrit: ImageButton =
            itemView.findViewById(R.id.uncheckBox)
        internal var editor: ImageButton = itemView.findViewById(R.id.x)
        internal var time: TextView = itemView.findViewById(R.id.ritTimeVG)
        internal var timeIcon: ImageButton = itemView.findViewById(R.id.ritTimeIconVG)

    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }
    private fun routineDelete(uid: String) {
        // show custom dialog
        // The "routine" argument sets what kind of item the removal dialog handles.
        val newFragment = DialogueRemoveStep.newInstance(uid, "routine")
        newFragment.show(activity.supportFragmentManager, "newtask")
        newFragment.activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))


    }
    fun edit(uid:String){
        // Uses the same "newtask" tag as the other dialogs this adapter opens.
        val newFragment = DialogueRoutineEdit.newInstance(uid)
        newFragment.show(activity.supportFragmentManager, "newtask")

        newFragment.activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))


    }

}

/*
 * Shows a vertical list of timeline sections, each with a title and a nested one-column list of
 * the goals whose goalTimeline equals that section's number. setTimeline supplies the timeline
 * numbers and three colors, then redraws every row. Each bind builds a fresh GoalsAdapter, and
 * checkGoals subscribes it to the shared GoalsViewModel.allGoals. Observers are kept in
 * rowObservers, keyed by the nested RecyclerView, so rebinding or recycling a row detaches the old
 * observer before it could refill a reused view.
 */
package com.q61.vb

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

class GoalsTAdapter (val context: Context, val activity: Planner) : RecyclerView.Adapter<GoalsTAdapter.VBViewHolder>() {
    private lateinit var rvGoalsT : RecyclerView
    private lateinit var adapterGoalsT: GoalsAdapter
    private lateinit var goalsViewModel: GoalsViewModel
    /**
     * Colors handed unchanged to every row's GoalsAdapter. They are set only through setTimeline.
     */
    var color1 = 0
    var color2 = 0
    var color3 = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val path = File(Environment.getExternalStorageDirectory(), "/vb")
    private var model : ArrayList<Int> = ArrayList()
    private var selected : String = ""
    private lateinit var LMGoalsT : GridLayoutManager
    private lateinit var tab_open : Animation
    /** The observer that fills each row's nested list, kept until the row is bound again or recycled. */
    private val rowObservers = HashMap<RecyclerView, Observer<List<GoalsData>>>()

    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.timelineTitle)

        internal var rv: RecyclerView = itemView.findViewById(R.id.rvGoalsTPlan)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view: View = inflater.inflate(R.layout.goal_timeline, parent, false)
        tab_open = AnimationUtils.loadAnimation(context, R.anim.tab_open)
        return VBViewHolder(view)
    }

    /**
     * Replaces the whole list. Because of notifyDataSetChanged, every visible row rebinds and
     * subscribes again.
     */
    internal fun setTimeline(goalsdata: ArrayList<Int>, selected: String, color1: Int, color2: Int, color3: Int) {
        model = goalsdata
        this.selected = selected
        this.color1 = color1
        this.color2 = color2
        this.color3 = color3
        notifyDataSetChanged()
    }

    override fun getItemCount() : Int { return model.size }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val current = model[position]

        holder.title.text = timelinePlanner(current)

        // rvGoalsT, adapterGoalsT and LMGoalsT are overwritten on each bind, so they only refer to
        // the most recently bound row.
        rvGoalsT = holder.rv
        rvGoalsT.setNestedScrollingEnabled(false)
        adapterGoalsT = GoalsAdapter(context, activity)

        LMGoalsT = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        rvGoalsT.setLayoutManager(LMGoalsT)

        checkGoals(current, adapterGoalsT, rvGoalsT)

    }

    override fun onViewRecycled(holder: VBViewHolder) {
        super.onViewRecycled(holder)
        // goalsViewModel has been set by checkGoals when this row was bound. The row's observer is
        // removed from it here.
        rowObservers.remove(holder.rv)?.let { goalsViewModel.allGoals.removeObserver(it) }
    }

    // Shows all goals of the given timeline in the nested list
    private fun checkGoals(timeline: Int, adapterGoals: GoalsAdapter, rv: RecyclerView) {
        goalsViewModel = ViewModelProvider(activity).get(GoalsViewModel::class.java)
        // Runs again whenever allGoals changes, refilling this row's nested list with the latest
        // goals, until the row is bound again or recycled.
        val observer = Observer<List<GoalsData>> { allgoals ->
            allgoals?.let {
                val goals = java.util.ArrayList<GoalsData>()
                var IDList = java.util.ArrayList<Map<GoalsData, String>>()
                var m = emptyMap<GoalsData, String>()
                // Keeps only entries of type "goal" in this timeline. IDList pairs each kept goal
                // with its goalUID, in the same order as goals.
                for(i in allgoals){
                    if(i.type=="goal" && i.goalTimeline == timeline) {
                        if (goals.size > 1) {
                            goals.sortBy { it.goalTimeline }
                        }
                        goals.add(i)
                        m = mapOf(i to i.goalUID)
                        IDList.add(m)
                    }
                }
                // The colors are read when allGoals emits, not when the row was bound.
                adapterGoals.setGoals(goals, IDList, activity, color1, color2, color3)
                adapterGoals.notifyDataSetChanged()
                rv.setAdapter(adapterGoals)
            }
        }
        // put returns the observer that was previously stored for this nested list. Removing it
        // leaves at most one observer per view.
        rowObservers.put(rv, observer)?.let { goalsViewModel.allGoals.removeObserver(it) }
        // Observation is tied to the activity's lifecycle, so the observer lives until it is
        // removed here or in onViewRecycled, or until the activity is destroyed.
        goalsViewModel.allGoals.observe(activity, observer)
    }

    /**
     * Maps 1 to 9 to their strings, so 5 gives Aoneyear. Any other value, such as 0 or 12, keeps
     * the lifetime string.
     */
    private fun timelinePlanner(time: Int): String {
        var planner = context.getString(R.string.lifetime)
        if(time==1 ){ planner = context.getString(R.string.ApickTimeline) }
        if(time==2 ){ planner = context.getString(R.string.Aonemonth) }
        if(time==3 ){ planner = context.getString(R.string.Athreemonths) }
        if(time==4 ){ planner = context.getString(R.string.Asixmonths) }
        if(time==5 ){ planner = context.getString(R.string.Aoneyear) }
        if(time==6 ){ planner = context.getString(R.string.Athreeyears) }
        if(time==7 ){ planner = context.getString(R.string.Afiveyears) }
        if(time==8 ){ planner = context.getString(R.string.Atenyears) }
        if(time==9 ){ planner = context.getString(R.string.Alifetime) }
        return planner
    }
}

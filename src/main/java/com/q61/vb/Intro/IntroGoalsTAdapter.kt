/*
 * Shows one row per timeline number, with the row's title and a nested one-column list of the
 * goals set for that timeline. setTimeline swaps in the timeline numbers and rebinds every row.
 * Binding a row gives its nested list a fresh IntroGoalsAdapter, then checkGoals observes the
 * activity's shared GoalsViewModel.allGoals. On each change the observer keeps the matching goals,
 * passes them to that adapter and attaches it. rowObservers holds one observer per nested list: it
 * is replaced when the row is bound again and removed in onViewRecycled, which relies on
 * goalsViewModel having been set by an earlier bind.
 */
package com.q61.vb.Intro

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

import com.q61.vb.GoalsData
import com.q61.vb.GoalsViewModel
import com.q61.vb.IntroPlanner
import com.q61.vb.R

import java.io.File

class IntroGoalsTAdapter(val context: Context, val activity: IntroPlanner) : RecyclerView.Adapter<IntroGoalsTAdapter.VBViewHolder>() {

    private val inflater: LayoutInflater
    /**
     * Timeline numbers, one per row; a row's position indexes into this list.
     */
    private var model = arrayListOf<Int>()
    /**
     * These three fields are overwritten on every bind, so they only hold the objects of the row
     * bound most recently.
     */
    private lateinit var adapterGoalsT: IntroGoalsAdapter
    private lateinit var LMGoalsT : GridLayoutManager
    private lateinit var goalsViewModel: GoalsViewModel
    private var selected = ""
    private lateinit var tab_open : Animation
    private lateinit var rvGoalsT : RecyclerView
    /**
     * The goals observer that fills each row's list, removed when the row is recycled.
     */
    private val rowObservers = HashMap<RecyclerView, Observer<List<GoalsData>>>()

    val path = File(Environment.getExternalStorageDirectory(), "/vb")

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view: View = inflater.inflate(R.layout.goal_timeline, parent, false)
        tab_open = AnimationUtils.loadAnimation(context, R.anim.tab_open)

        return VBViewHolder(view)
    }

    /**
     * The caller's list is stored as it is, not copied, so the adapter reads whatever that list
     * holds on later binds.
     */
    internal fun setTimeline(goalsdata: ArrayList<Int>, selected: String) {
        this.model = goalsdata
        this.selected = selected
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * A recycled row stops following allGoals, so a row is filled only for the timeline it shows.
     */
    override fun onViewRecycled(holder: VBViewHolder) {
        rowObservers.remove(holder.rv)?.let { goalsViewModel.allGoals.removeObserver(it) }
    }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val timeline = model[position]
        // timelinePlanner turns the number into text, for example 4 into the six-month string.
        holder.title.setText(timelinePlanner(timeline))

        rvGoalsT = holder.rv
        rvGoalsT.isNestedScrollingEnabled = false
        // Each bind makes a new nested adapter; it is attached to the list only once the observer
        // below receives data.
        adapterGoalsT = IntroGoalsAdapter(context, IntroPlanner())
        // A span count of 1 with vertical orientation shows one goal per line.
        LMGoalsT = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        rvGoalsT.layoutManager = LMGoalsT
        checkGoals(timeline, adapterGoalsT, rvGoalsT)
    }

    private fun checkGoals(timeline: Int, adapterGoals: IntroGoalsAdapter, rv : RecyclerView) {

        // ViewModelProvider scoped to the activity gives back the same GoalsViewModel on every
        // call, so all rows watch one allGoals.
        goalsViewModel = ViewModelProvider(activity).get(GoalsViewModel::class.java)
        // Each call registers an observer tied to the activity's lifecycle, in place of the one the
        // row had. It runs on every change of allGoals until its row is bound again or recycled.
        goalsViewModel.allGoals.observe(activity, Observer<List<GoalsData>> { goalsdata ->
            // Collect the goals of this timeline and hand them to the nested adapter.
            if (goalsdata != null) {
                // The lists are rebuilt on every emission, so each change replaces the row's whole
                // content.
                var goalsTimelineFilter = ArrayList<GoalsData>()
                // One single-entry map per kept goal, from the goal to its goalUID, in the same
                // order as goalsTimelineFilter.
                val goalsData = arrayListOf<Map<GoalsData, String?>?>()
                var goalsTimelineLoad : Map<GoalsData, String> = emptyMap()

                // Kept goals stay in the order that allGoals gives them.
                for (goal in goalsdata) {
                    // Only entries of type "goal" whose goalTimeline equals this row's number are
                    // kept; a row for timeline 3 shows only goals with goalTimeline 3.
                    if (goal.type == "goal") {
                        if (goal.goalTimeline == timeline) {
                            if (goalsTimelineFilter.size > 1) {
                                goalsTimelineFilter.sortWith(
                                    Comparator { a: GoalsData, b: GoalsData ->
                                        a.goalTimeline.compareTo(
                                            b.goalTimeline
                                        )
                                    })
                            }
                            goalsTimelineFilter.add(goal)
                            goalsTimelineLoad = mapOf(goal to goal.goalUID)
                            goalsData.add(goalsTimelineLoad)
                        }
                    }
                }
                // The data is handed over before the adapter is attached, so the list's first
                // layout already has the filtered goals.
                adapterGoals.setGoals(goalsTimelineFilter, goalsData, activity)
                adapterGoals.notifyDataSetChanged()
                rv.adapter = adapterGoals
            }
        }.also { rowObservers.put(rv, it)?.let { old -> goalsViewModel.allGoals.removeObserver(old) } })
    }

    /**
     * The checks are independent and at most one can match. Numbers 1 to 9 pick their own string,
     * and any other value, including 0, keeps the lifetime default.
     */
    private fun timelinePlanner(time : Int) : String {
        var timeline = context.getString(R.string.lifetime)
        if (time == 1) {
            timeline = context.getString(R.string.ApickTimeline)
        }
        if (time == 2) {
            timeline = context.getString(R.string.Aonemonth)
        }
        if (time == 3) {
            timeline =
                context.getString(R.string.Athreemonths)
        }
        if (time == 4) {
            timeline = context.getString(R.string.Asixmonths)
        }
        if (time == 5) {
            timeline = context.getString(R.string.Aoneyear)
        }
        if (time == 6) {
            timeline = context.getString(R.string.Athreeyears)
        }
        if (time == 7) {
            timeline = context.getString(R.string.Afiveyears)
        }
        if (time == 8) {
            timeline = context.getString(R.string.Atenyears)
        }
        if (time == 9) {
            timeline = context.getString(R.string.Alifetime)
        }
        return timeline
    }

    /**
     * Looks up the title and the nested list once per view; rv also serves as the key in
     * rowObservers.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var title : TextView
        internal var rv : RecyclerView

        init {
            title = itemView.findViewById(R.id.timelineTitle)
            rv = itemView.findViewById(R.id.rvGoalsTPlan)
        }

    }

}

/*
 * Shows each goal as a card with its name, image, a progress bar and a foldable list of its steps,
 * plus a field for adding a step. setGoals supplies the goals and rebinds the rows. Each bind
 * folds the row and calls getProgress, which observes StepsViewModel.allSteps through the activity
 * and recounts the goal's non-routine steps on each change. Opening a row through the card or the
 * show button builds a new steps adapter that getGoalSteps fills from the same LiveData.
 * progressObservers keeps one progress observer per bar, and the add button inserts a new
 * incomplete step.
 */
package com.q61.vb.Intro

import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.DataSteps
import com.q61.vb.Defaults
import com.q61.vb.GoalsData
import com.q61.vb.IntroPlanner
import com.q61.vb.IntroStepsPlanRecyclerViewAdapter
import com.q61.vb.R
import com.q61.vb.StepsViewModel
import com.squareup.picasso.Picasso
import java.io.File
import java.util.UUID

/**
 * The activity is typed as IntroPlanner but is cast to ViewModelStoreOwner and LifecycleOwner for
 * the view model and observers, so it must implement both.
 */
class IntroGoalsAdapter internal constructor(val context: Context, var activity: IntroPlanner) :
    RecyclerView.Adapter<IntroGoalsAdapter.VBViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model = ArrayList<GoalsData>() // Goals shown by this adapter, set through setGoals.
    /**
     * Each bind sets this in getProgress from the activity's ViewModelProvider, so every call gets
     * the same activity-scoped instance; onViewRecycled can use it because a holder is always
     * bound before it is recycled.
     */
    private lateinit var stepsViewModel: StepsViewModel
    private lateinit var mapperlist: java.util.ArrayList<Map<GoalsData, String?>?>
    /**
     * adapterPS, rv and rvLM are overwritten whenever any row is opened, so they refer only to the
     * most recently opened row.
     */
    private lateinit var adapterPS: IntroStepsPlanRecyclerViewAdapter
    private lateinit var rv: RecyclerView
    private lateinit var rvLM: LinearLayoutManager
    private lateinit var tab_open: Animation
    /**
     * The progress observer of each row's bar, removed when the row is recycled.
     */
    private val progressObservers = HashMap<ProgressBar, Observer<List<DataSteps>>>()

    /**
     * Looks up the views of the goal_grid_sec layout once per holder, so binds do not search the
     * view tree again.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.title)
        internal var add: ImageButton = itemView.findViewById(R.id.addStepPP)
        internal var newStep: EditText = itemView.findViewById(R.id.stepAddToday)
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var con: ConstraintLayout = itemView.findViewById(R.id.subCon)
        internal var rv: RecyclerView = itemView.findViewById(R.id.stepsLister)
        internal var progress: ProgressBar = itemView.findViewById(R.id.goalProgress)
        internal var progressText: TextView = itemView.findViewById(R.id.progressText)
        internal var show: ImageButton = itemView.findViewById(R.id.showSteps)
        internal var hide: ImageButton = itemView.findViewById(R.id.hideSteps)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(R.layout.goal_grid_sec, parent, false)
        tab_open = AnimationUtils.loadAnimation(context, R.anim.tab_open)
        return VBViewHolder(view)
    }

    /**
     * Keeps the passed list itself rather than a copy; notifyDataSetChanged rebinds the visible
     * rows, which registers a new progress observer for each.
     */
    internal fun setGoals(
        goalsdata: ArrayList<GoalsData>, mapperlist: ArrayList<Map<GoalsData, String?>?>,
        activity: IntroPlanner
    ) {
        this.model = goalsdata
        this.mapperlist = mapperlist
        this.activity = activity
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * A recycled row's bar stops following allSteps, so it counts only the goal it shows.
     */
    override fun onViewRecycled(holder: VBViewHolder) {
        progressObservers.remove(holder.progress)?.let { stepsViewModel.allSteps.removeObserver(it) }
    }
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val goals = model[position]
        // With a null goalName the title keeps whatever text the recycled holder showed before.
        if (goals.goalName != null) {
            holder.title.text = goals.goalName
        }
        holder.cards.setCardBackgroundColor(
            context.getColor(
                R.color.transparent
            )
        )
        // A non-empty imagePath is read as a file name in the vb folder of the app's external
        // Pictures directory, so "a.jpg" loads vb/a.jpg there; a null or empty path falls back to
        // the category image.
        if (goals.imagePath != null) {
            if (goals.imagePath != "") {
                // getExternalFilesDir returns null when shared storage is unavailable, and the !!
                // then throws.
                val dp = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                val dir = File(dp, "vb")
                val path = (dir.path + "/" + goals.imagePath)
                val f = File(path).absoluteFile
                // A target height of 0 makes Picasso scale the image to 400 pixels wide while
                // keeping its aspect ratio.
                Picasso.get().load(f).resize(400, 0).into(holder.img)
            } else {
                Defaults().setImageByCategory(context, goals.goalCat, holder.img)
            }
        } else {
            Defaults().setImageByCategory(context, goals.goalCat, holder.img)
        }


        // Tapping the card opens the row the same way the show button does.
        holder.cards.setOnClickListener {
            rv = holder.rv
            adapterPS = IntroStepsPlanRecyclerViewAdapter(context, this@IntroGoalsAdapter.activity)
            rvLM = LinearLayoutManager(context)
            rv.layoutManager = rvLM
            getGoalSteps(goals.goalUID, rv, adapterPS)
            holder.show.visibility = View.GONE
            holder.hide.visibility = View.VISIBLE
            holder.con.visibility = View.VISIBLE

        }
        // This runs on every bind, so the bar follows the goal now at this position; getProgress
        // drops the observer this bar had before.
        getProgress(goals.goalUID, holder.progress, holder.progressText)
        // Holders are recycled, so every bind folds the row: show button shown, hide button and
        // steps hidden.
        holder.hide.visibility = View.GONE
        holder.show.visibility = View.VISIBLE
        holder.con.visibility = View.GONE
        holder.show.setOnClickListener {

            // Each opening builds a fresh steps adapter and registers another allSteps observer;
            // earlier ones stay attached until the activity's lifecycle is destroyed.
            rv = holder.rv
            adapterPS = IntroStepsPlanRecyclerViewAdapter(context, this@IntroGoalsAdapter.activity)
            rvLM = LinearLayoutManager(context)
            rv.layoutManager = rvLM
            getGoalSteps(goals.goalUID, rv, adapterPS)
            holder.show.visibility = View.GONE
            holder.hide.visibility = View.VISIBLE
            holder.con.visibility = View.VISIBLE
        }
        holder.hide.setOnClickListener {

            // Folding only hides the panel; the steps adapter and its observer remain.
            holder.show.visibility = View.VISIBLE
            holder.hide.visibility = View.GONE
            holder.con.visibility = View.GONE

        }
        holder.newStep.setOnClickListener {
            holder.newStep.requestFocus()
        }
        // The text is passed without a check, so an empty field still inserts a step with an empty
        // name; the field is cleared after the call.
        holder.add.setOnClickListener {
            addStepPP(
                holder.newStep.text.toString(),
                goals.imagePath,
                goals.goalName,
                goals.goalUID,
                goals.goalCat,
                goals.goalTimeline
            )
            holder.newStep.text.clear()
        }
        holder.show.setColorFilter(
            context.getColor(
                R.color.colorAccent5
            )
        )
        holder.hide.setColorFilter(
            context.getColor(
                R.color.colorAccent5
            )
        )
        holder.progressText.setTextColor(context.getColor(R.color.colorAccent5))
        holder.progress.progressTintList =
            ColorStateList.valueOf(context.getColor(R.color.colorAccent6))
        holder.add.setColorFilter(context.getColor(R.color.colorAccent5))

    }








    /**
     * The total is this goal's steps with routine 0, and the done count is those among them whose
     * completed value is anything but "incomplete". For example, three such steps with one marked
     * done give max 3, progress 1 and "1/3 complete"; with none the bar shows "0/0 complete".
     */
    fun getProgress(
        goalUID: String,
        progress: ProgressBar,
        progressText: TextView
    )
    {

        val model: StepsViewModel =
            ViewModelProvider(activity as ViewModelStoreOwner).get(
                StepsViewModel::class.java
            )
        stepsViewModel = model
        // The observer follows the activity's lifecycle and recounts on every change to allSteps,
        // until its row is bound again or recycled.
        stepsViewModel.allSteps.observe(activity as LifecycleOwner, Observer<List<DataSteps>> {
                acc ->
            if (acc != null) {
                val newModel = ArrayList<DataSteps>()
                val completed = ArrayList<DataSteps>()
                for (cursor: DataSteps in acc) {
                    if (cursor.goalUID == goalUID) {
                        if(cursor.routine == 0) {
                            newModel.add(cursor)
                            // Any completed value other than the exact string "incomplete" counts
                            // as done.
                            if(cursor.completed != "incomplete")
                            {
                                completed.add(cursor)
                            }
                        }
                    }
                }


                val total = newModel.size
                val completeTotal = completed.size

                progress.max = total

                progress.progress = completeTotal

                progressText.text =
                    "$completeTotal/$total complete"
            }


        }.also { progressObservers.put(progress, it)?.let { old -> stepsViewModel.allSteps.removeObserver(old) } })
        return

    }





    private fun getGoalSteps(
        goalUID: String,
        rv: RecyclerView,
        adapterPS: IntroStepsPlanRecyclerViewAdapter
    ){
        // collects the goal's non-routine steps, hands them to adapterPS
        // and attaches that adapter to the recycler view
        val model: StepsViewModel =
            ViewModelProvider(activity as ViewModelStoreOwner).get(
                StepsViewModel::class.java
            )
        stepsViewModel = model
        stepsViewModel.allSteps.observe(activity as LifecycleOwner, Observer {
                acc ->
            if (acc != null) {
                val newModel = ArrayList<DataSteps>()
                // newMapper holds one single-entry map per step, pairing the step with its stepUID
                // in the same order as newModel.
                val newMapper = ArrayList<Map<DataSteps, String>>()
                var stepUID = ""
                var mapper = emptyMap<DataSteps, String>()
                for (cursor: DataSteps in acc) {
                    if (cursor.goalUID == goalUID) {
                        if(cursor.routine == 0) {
                            newModel.add(cursor)
                            stepUID = cursor.stepUID
                            mapper = mapOf(cursor to stepUID)
                            newMapper.add(mapper)
                        }
                    }
                }
                // The adapter gets its data before it is attached, and it is attached again on
                // every emission, so the list shows the latest steps.
                adapterPS.setSteps(newModel, newMapper)
                adapterPS.notifyDataSetChanged()
                rv.adapter = adapterPS
            }
        })
    }

    // adds a new incomplete step to the given goal
    private fun addStepPP(
        stepName: String,
        goalImage: String,
        goalName: String,
        goalUID: String,
        goalCategory: String,
        goalTimeline: Int
    )
    {
        // A random UUID gives the new step its own uid.
        val rtUID = UUID.randomUUID().toString()
        // The status is set to "incomplete", the value getProgress treats as not done, so the new
        // step does not add to the completed count.
        val newRt = DataSteps(
            goalName,
            goalTimeline,
            goalImage,
            stepName,
            "",
            "",
            goalCategory,
            rtUID,
            goalUID,
            1,
            0,
            0,
            "incomplete",
            0,
            999,
            0
        )
        // The view model here is built directly from the Application rather than taken from the
        // activity's ViewModelProvider, so it is a separate instance from stepsViewModel.
        StepsViewModel(context.applicationContext as Application).insertSteps(newRt)
    }

    interface UIDAdapterCallback {
        fun getUID(result: String)
    }
}

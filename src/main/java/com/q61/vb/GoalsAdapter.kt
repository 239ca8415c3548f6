/*
 * Shows each goal as a card in a RecyclerView, with its title, an image and a progress bar, and
 * lets the user open, expand or add steps to the goal. setGoals replaces the goal list and theme
 * colours, then redraws every card. onBindViewHolder draws the card and wires its buttons.
 * getProgress fills the progress bar and getGoalSteps fills the inline step list, both from the
 * same allSteps LiveData of a StepsViewModel scoped to the Planner activity. Each observer is
 * stored in viewObservers under the view it fills, so rebinding a card replaces its old observer
 * and recycling removes it.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.content.Intent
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.util.UUID

/**
 * activity is both the ViewModelStoreOwner and the LifecycleOwner for the step observers, and
 * setGoals may replace it.
 */
class GoalsAdapter(val context: Context, var activity : Planner)
    : RecyclerView.Adapter<GoalsAdapter.VBViewHolder>(){

    private val inflater : LayoutInflater = LayoutInflater.from(context)
    /**
     * setGoals replaces this list as a whole and getItemCount reads its size, so an empty list
     * shows no cards.
     */
    private var model = arrayListOf<GoalsData>()
    private var mapperlist: ArrayList<Map<GoalsData, String>>? = null
    private lateinit var tab_open : Animation
    private lateinit var adapterPS : StepsPlanRecyclerViewAdapter
    private lateinit var rv : RecyclerView
    private lateinit var rvLM : LinearLayoutManager
    /**
     * onBindViewHolder tints the progress bar with color2 and the icons and progress text with
     * color3.
     */
    var color1 = 0
    var color2 = 0
    var color3 = 0

    /**
     * getProgress assigns this on every bind, before onViewRecycled uses it to detach observers.
     */
    private lateinit var stepsViewModel: StepsViewModel
    /**
     * The observer that fills each card's progress bar or step list, kept until the card is bound or
     * expanded again, or recycled.
     */
    private val viewObservers = HashMap<View, Observer<List<DataSteps>>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(R.layout.goal_grid_sec,parent,false)
        tab_open = AnimationUtils.loadAnimation(context, R.anim.tab_open)
        return VBViewHolder(view)
    }

    /**
     * notifyDataSetChanged rebinds every visible card, so each one registers a fresh progress
     * observer.
     */
    internal fun setGoals(goalsdata: ArrayList<GoalsData>, mapperlist : ArrayList<Map<GoalsData, String>>, activity : Planner, color1 : Int, color2 : Int, color3 : Int){
        model = goalsdata
        this.mapperlist = mapperlist
        this.activity= activity
        this.color1 = color1
        this.color2 = color2
        this.color3 = color3
        notifyDataSetChanged()
    }
    override fun getItemCount() = model.size


    /**
     * Looks up the card's child views once per holder, so binding does not search the layout
     * again.
     */
    class VBViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        internal var title : TextView = itemView.findViewById(R.id.title)
        internal var add : ImageButton = itemView.findViewById(R.id.addStepPP)
        internal var newStep : EditText = itemView.findViewById(R.id.stepAddToday)
        internal var img : ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards : CardView = itemView.findViewById(R.id.cards)
        internal var con : ConstraintLayout = itemView.findViewById(R.id.subCon)
        internal var rv : RecyclerView = itemView.findViewById(R.id.stepsLister)
        internal var progress : ProgressBar = itemView.findViewById(R.id.goalProgress)
        internal var progressText : TextView = itemView.findViewById(R.id.progressText)
        internal var show : ImageButton = itemView.findViewById(R.id.showSteps)
        internal var hide : ImageButton = itemView.findViewById(R.id.hideSteps)

    }


    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val goals = model.get(position)

        if(goals.goalName!==null){
            holder.title.setText(goals.goalName)
        }


        holder.cards.setCardBackgroundColor(context.getColor(R.color.transparent))

        // Both a null path and an empty path fall back to the default image for the goal's
        // category.
        if(goals.imagePath !== null && goals.imagePath != ""){
            // images are stored in the "vb" folder of the app's external pictures directory
            val path: String =
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb").path + "/" + goals.imagePath

            val file = File(path).getAbsoluteFile()
            // A height of 0 lets Picasso keep the aspect ratio while scaling the image to 300
            // pixels wide.
            Picasso.get().load(file).resize(300, 0).into(holder.img)

        }       else{
            Defaults().setImageByCategory(context, goals.goalCat, holder.img)

        }

        holder.cards.setOnClickListener {

            val intent = Intent(context, ViewGoal::class.java).putExtra("goalUID", goals.goalUID).putExtra("backer","p")
            context.startActivity(intent)
        }

        // Runs on every bind, so a reused card stops tracking the previous goal and starts
        // tracking this one.
        getProgress(goals.goalUID, holder.progress, holder.progressText)

        //show steps and steps view
        holder.hide.visibility = (View.GONE)
        holder.show.setOnClickListener(View.OnClickListener  {

            // These fields are overwritten on each expand tap, so they always refer to the card
            // expanded most recently, and every tap creates a new adapter and layout manager.
            rv = holder.rv


            adapterPS = StepsPlanRecyclerViewAdapter(context, activity= activity)

            rvLM = LinearLayoutManager(context)
            rv.layoutManager = rvLM

            // The list observer is keyed by holder.rv, so expanding the same card again replaces
            // its previous observer rather than adding another.
            getGoalSteps( goals.goalUID, rv,adapterPS)

            holder.show.visibility = (View.GONE)
            holder.hide.visibility = (View.VISIBLE)
            holder.con.visibility = (View.VISIBLE)
        })

        //hide steps and steps view
        holder.hide.setOnClickListener(View.OnClickListener  {
            holder.show.visibility = (View.VISIBLE)
            holder.hide.visibility = (View.GONE)
            holder.con.visibility = (View.GONE)

        })

        //focus on add step field
        holder.newStep.setOnClickListener(View.OnClickListener  {
            holder.newStep.requestFocus()
        })

        //add step
        holder.add.setOnClickListener(View.OnClickListener  {

            // The field's text is passed as it is, even when empty, together with the goal's
            // image, name, UID, category and timeline.
            addStepPP(holder.newStep.text.toString(), goals.imagePath, goals.goalName, goals.goalUID, goals.goalCat, goals.goalTimeline)
            holder.newStep.text.clear()
        })

        holder.show.setColorFilter(color3)
        holder.hide.setColorFilter(color3)
        holder.progressText.setTextColor(color3)
        holder.progress.progressTintList = ColorStateList.valueOf(color2)
        holder.add.setColorFilter(color3)
    }

    /**
     * Detaches the observers keyed by this holder's progress bar and step list, so the reused
     * views stop receiving updates for the old goal.
     */
    override fun onViewRecycled(holder: VBViewHolder) {
        super.onViewRecycled(holder)
        for (view in listOf(holder.progress, holder.rv)) {
            viewObservers.remove(view)?.let { stepsViewModel.allSteps.removeObserver(it) }
        }
    }

    /**
     * Counts this goal's steps and its finished steps each time the step list changes, and writes
     * them into the given bar and text.
     */
    fun getProgress(goalUID : String, progress: ProgressBar, progressText: TextView){

        stepsViewModel = ViewModelProvider(activity  ).get(StepsViewModel::class.java)

        activity.let {
            // Stays subscribed until the card is bound again or recycled, so the bar updates
            // whenever any step changes.
            val observer = Observer<List<DataSteps>> { data ->
                data?.let {
                    var myList = arrayListOf<DataSteps>()
                    var myDone = arrayListOf<DataSteps>()

                    for (element in data) {
                        // Routine steps (routine other than 0) and steps of other goals are left
                        // out of both counts.
                        if(element.goalUID == goalUID && element.routine==0){
                            myList.add(element)

                            // Any completed value other than "incomplete" counts as done.
                            if(element.completed != "incomplete"){

                                myDone.add(element)

                            }

                        }
                    }

                    var all = myList.size
                    var done = myDone.size

                    // For example, 4 matching steps with 1 finished give max 4, progress 1 and
                    // "1/4 complete". A goal with no steps gives max 0 and "0/0 complete".
                    progress.max = all
                    progress.progress = done
                    progressText.setText("${done}/${all} complete")

                }
            }
            // put returns the observer that was stored for this view before, and that one is
            // removed, so each view has at most one observer.
            viewObservers.put(progress, observer)?.let { stepsViewModel.allSteps.removeObserver(it) }
            // Because the activity is the lifecycle owner, updates arrive only while it is
            // started, and LiveData drops the observer when it is destroyed.
            stepsViewModel.allSteps.observe(activity, observer)
        }
    }


    /**
     * Feeds the given step adapter with this goal's non-routine steps each time the step list
     * changes.
     */
    private fun getGoalSteps(goalUID : String, rv : RecyclerView, adapterPS: StepsPlanRecyclerViewAdapter){
        stepsViewModel = ViewModelProvider(activity  ).get(StepsViewModel::class.java)

        activity.let {
            val observer = Observer<List<DataSteps>> { data ->
                data?.let {
                    var myList = arrayListOf<DataSteps>()
                    var mapperList  = arrayListOf<Map<DataSteps,String>>()

                    var mapper = mapOf<DataSteps,String>()

                    for (element in data) {

                        if(element.goalUID == goalUID && element.routine==0){

                            myList.add(element)
                            // Each step is paired with its stepUID in a single-entry map, so
                            // mapperList runs parallel to myList.
                            mapper  =  mapOf(element to element.stepUID)
                            mapperList.add(mapper)


                        }
                    }

                    adapterPS.setSteps(myList, mapperList)
                    adapterPS.notifyDataSetChanged()
                    // The adapter is attached again on each update, after it has been given the
                    // new lists.
                    rv.adapter = adapterPS

                }
            }
            viewObservers.put(rv, observer)?.let { stepsViewModel.allSteps.removeObserver(it) }
            stepsViewModel.allSteps.observe(activity, observer)
        }
    }


    private fun addStepPP (stepName : String, goalImage: String, goalName: String, goalUID : String,goalCat: String, goalTimeline : Int){
        // A random UUID gives the new step an id that does not collide with existing ones.
        val stepUID : String = UUID.randomUUID().toString()
        val step = DataSteps(goalName,goalTimeline,goalImage,stepName,"","",goalCat,stepUID,goalUID,1,0,0,"incomplete",0,999,0)
        // The step is inserted through a separate StepsViewModel built on the application context,
        // not through the activity-scoped stepsViewModel.
        val stepVM = StepsViewModel(context.applicationContext as Application)
        stepVM.insertSteps(step)
    }

    /**
     * Callback that hands back a UID as a string.
     */
    interface UIDAdapterCallback{
        fun getUID(result: String)
    }

}

/*
 * Runs an onboarding screen with two panels: a goals timeline list, and a planner that splits
 * steps into incomplete ("future") and finished ("past") lists. Each list is a RecyclerView fed by
 * LiveData from GoalsViewModel or StepsViewModel. onCreate binds the views and adapters,
 * checkState picks the visible panel from the state field, checkGoals feeds timeline numbers to
 * the goals adapter, and setPlanner loads the future list. The title cards flip state, and the
 * future and past cards re-run the matching loader. An ItemTouchHelper on rvPlan lets steps be
 * dragged, and the next button only advances once checkPlan has seen more than two steps.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.q61.vb.Intro.IntroGoalsTAdapter
import com.q61.vb.Intro.IntroVisionBoard
import java.text.SimpleDateFormat
import java.util.Date

class IntroPlanner : AppCompatActivity() {
    /**
     * Selects the panel in checkState: 0 shows the goals timeline and 1 shows the planner. Any
     * other value leaves the views as they are.
     */
    private var state: Int = 0
    private lateinit var goalsViewModel: GoalsViewModel
    private var goalViewModel: GoalsViewModel? = null
    private lateinit var stepsViewModel: StepsViewModel
    /**
     * Written only by checkPlan's observer and read by the next button. It starts false, so the
     * button blocks until step data has arrived.
     */
    var taskCompleted: Boolean = false
    private lateinit var rvGoals: RecyclerView
    private lateinit var rvPlan: RecyclerView
    private lateinit var rvComplete: RecyclerView
    private lateinit var adapterGoals: IntroGoalsTAdapter
    private lateinit var adapterFuture: IntroPlannerRecyclerViewAdapter
    private lateinit var adapterPast: IntroPlannerCompleteRecyclerViewAdapter
    private lateinit var futureTab: CardView
    private lateinit var pastTab: CardView
    private lateinit var LMGoals: LinearLayoutManager
    private lateinit var LMPlan: LinearLayoutManager
    private lateinit var LMComplete: LinearLayoutManager
    var userType: Int = 0
    private var premium: Int = 0
    var count: Int? = 0
    var list: Array<String> = emptyArray()
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    /**
     * Handed unchanged to adapterGoals.setTimeline in checkGoals; nothing in this class reassigns
     * it.
     */
    private var setPlanner = "plan"
    private val sdfT = SimpleDateFormat("dd")
    private val currentDateT = sdfT.format(Date())
    val use = 2

    /**
     * Assigned near the end of onCreate. startDragging reads it, so a manual drag can only start
     * after onCreate has returned.
     */
    private lateinit var stepsItemTouchCallback: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.intro_planner)
        val mainPlanCon = findViewById<ConstraintLayout>(R.id.mainConP)
        mainPlanCon.background = ColorDrawable(getColor(R.color.white))
        // The fullscreen and translucent-navigation window flags are set first; hideSystemUI then
        // also hides the bars through the decor view's visibility flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        hideSystemUI()
        list = arrayOf<String>(
            getString(R.string.onemonth),
            getString(R.string.threemonths),
            getString(R.string.sixmonths),
            getString(R.string.oneyear),
            getString(R.string.threeyears),
            getString(R.string.fiveyears),
            getString(R.string.tenyears),
            getString(R.string.lifetime)
        )

        rvGoals = findViewById(R.id.rvGoalsPlan)
        rvPlan = findViewById(R.id.rvPlan)
        rvComplete = findViewById(R.id.rvCompleted)
        futureTab = findViewById(R.id.futureTabCardVG)
        pastTab = findViewById(R.id.pastTabCardVG)
        // The three adapters are created once and reused, and the loaders below only swap their
        // data.
        adapterGoals = IntroGoalsTAdapter(this, this)
        adapterFuture = IntroPlannerRecyclerViewAdapter(this, this)
        adapterPast = IntroPlannerCompleteRecyclerViewAdapter(this, this)

        // reverseLayout is true, so adapter position 0 sits at the bottom and the last item shows
        // at the top of the completed list.
        LMComplete = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        rvComplete.layoutManager = LMComplete
        rvComplete.isNestedScrollingEnabled = false
        rvComplete.setHasFixedSize(true)

        // state is still 0 here, so checkState shows the goals panel and wires rvGoals. setPlanner
        // then starts loading incomplete steps into adapterFuture, so the planner has data before
        // the user switches to it.
        checkState()
        checkGoals()
        setPlanner()
        // Switches the planner's inner tabs to future: it shows rvPlanCon, hides rvCompleteCon,
        // gives the future label the semibold accent style, and reloads through getFuture.
        futureTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val planConstraint = findViewById<RelativeLayout>(R.id.rvPlanCon)
                planConstraint.visibility = View.VISIBLE
                val pastConstraint = findViewById<RelativeLayout>(R.id.rvCompleteCon)
                pastConstraint.visibility = View.GONE
                val futuretab = findViewById<TextView>(R.id.futureTabVG)
                futuretab.typeface = ResourcesCompat.getFont(this@IntroPlanner, R.font.raleway_semibold)
                val pasttab = findViewById<TextView>(R.id.pastTabVG)
                pasttab.typeface = ResourcesCompat.getFont(this@IntroPlanner, R.font.raleway)
                findViewById<TextView>(R.id.futureTabVG).setTextColor(getColor(R.color.colorAccent5))
                findViewById<TextView>(R.id.pastTabVG).setTextColor(getColor(R.color.sText))
                getFuture()
            }
        })

        // Mirror of the future handler: the past label gets the semibold accent style, and getPast
        // fills the completed list.
        pastTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val planConstraint = findViewById<RelativeLayout>(R.id.rvPlanCon)
                planConstraint.visibility = View.GONE
                val pastConstraint = findViewById<RelativeLayout>(R.id.rvCompleteCon)
                pastConstraint.visibility = View.VISIBLE
                val pasttab = findViewById<TextView>(R.id.pastTabVG)
                pasttab.typeface = ResourcesCompat.getFont(this@IntroPlanner, R.font.raleway_semibold)
                val futuretab = findViewById<TextView>(R.id.futureTabVG)
                futuretab.typeface = ResourcesCompat.getFont(this@IntroPlanner, R.font.raleway)
                findViewById<TextView>(R.id.pastTabVG).setTextColor(getColor(R.color.colorAccent5))
                findViewById<TextView>(R.id.futureTabVG).setTextColor(getColor(R.color.sText))
                getPast()
            }
        })

        val cardPlanner = findViewById<CardView>(R.id.titlePlannerCard)
        cardPlanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Switching to state 1 also makes checkState reset the inner tabs to future.
                state = 1
                checkState()
            }
        })

        val cardTimeline = findViewById<CardView>(R.id.titleTimelineCard)
        cardTimeline.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returning to state 0 rebinds rvGoals and runs checkGoals again.
                state = 0
                checkState()
            }
        })

        // Starts watching the step count, so taskCompleted is already set when the next button is
        // tapped.
        checkPlan()
        findViewById<FloatingActionButton>(R.id.introNextIP).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With two or fewer steps saved, taskCompleted is false and the tap only shows the
                // toast.
                if(taskCompleted){
                    val nextScreen =  Intent(this@IntroPlanner, IntroMotivation::class.java)
                    startActivity(nextScreen)
                }else{
                    Toast.makeText(this@IntroPlanner, "Tap on a goal & add a new step to move forward", Toast.LENGTH_SHORT).show()
                }
            }
        })


        // The drag flags cover all four directions and the swipe flags are 0, so rows can be
        // dragged but never swiped away. That is why onSwiped is empty.
        stepsItemTouchCallback = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                // The cast relies on rvPlan holding an IntroPlannerRecyclerViewAdapter, which
                // checkState and getFuture install. moveStep reorders adapterFuture's data before
                // notifyItemMoved animates the row, so data and view agree. onMove fires once per
                // position crossed; a drag from 0 to 2 gives (0,1) then (1,2).
                val adapter = recyclerView.adapter as IntroPlannerRecyclerViewAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                adapterFuture.moveStep(from, to)
                adapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
            }

            // clearView fires once when the drag ends, so updateStepPos runs once per drop rather
            // than on every intermediate move.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                adapterFuture.updateStepPos()
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        })
        // Only rvPlan gets the helper, so the completed list cannot be reordered.
        stepsItemTouchCallback.attachToRecyclerView(rvPlan)

    }

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val decorView: View = window.decorView
        // Assigning this property replaces every visibility flag the decor view had, rather than
        // adding to them.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    // Hide the nav bar and status bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Has the signature an android:onClick layout attribute requires. It opens VisionBoard without
     * checking taskCompleted, so it goes around the next-button gate.
     */
    fun skip(view: View) {
        startActivity(Intent(this, VisionBoard::class.java))
    }

    /**
     * Applies the shared two-tab look. The active card gets the accent background with white
     * semibold text, and the inactive card gets white with regular sText text. Only the active
     * container stays visible. Both fonts are loaded again on each call.
     */
    private fun tabStates(activeCard: CardView, inactiveCard: CardView, activeTextView: TextView, inactiveTextView: TextView, activeCon: ConstraintLayout, inactiveCon: ConstraintLayout){
        val fontRaleway = ResourcesCompat.getFont(this, R.font.raleway)
        val fontRalewayS = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        activeCard.setCardBackgroundColor(getColor(R.color.colorAccent5))
        activeTextView.setTextColor(getColor(R.color.white))
        inactiveCard.setCardBackgroundColor(getColor(R.color.white))
        inactiveTextView.setTextColor(getColor(R.color.sText))
        activeTextView.typeface = fontRalewayS
        inactiveTextView.typeface = fontRaleway
        inactiveCon.visibility = View.GONE
        activeCon.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the panel chosen by state. Each call creates a fresh LinearLayoutManager, so the
     * list loses its previous scroll position.
     */
    private fun checkState(){
        if(state == 0){
            val titleTimeline = findViewById<CardView>(R.id.titleTimelineCard)
            val titlePlanner = findViewById<CardView>(R.id.titlePlannerCard)
            val titleTimelineText = findViewById<TextView>(R.id.titleTimeline)
            val titlePlannerText = findViewById<TextView>(R.id.titlePlanner)
            val activeConstraint = findViewById<ConstraintLayout>(R.id.rvGoalsPlanCon)
            val inactiveConstraint = findViewById<ConstraintLayout>(R.id.rvMainPlanCon)
            // State 0 shows rvGoalsPlanCon with titleTimelineCard highlighted.
            tabStates(titleTimeline, titlePlanner, titleTimelineText, titlePlannerText, activeConstraint, inactiveConstraint)
            // reverseLayout is true, so the goals list puts adapter position 0 at the bottom.
            LMGoals = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
            rvGoals.layoutManager = LMGoals
            rvGoals.adapter = adapterGoals
            rvGoals.setHasFixedSize(true)
            rvGoals.isNestedScrollingEnabled = false
            checkGoals()
        }else if(state == 1){
            val fontRaleway = ResourcesCompat.getFont(this, R.font.raleway)
            val fontRalewayS = ResourcesCompat.getFont(this, R.font.raleway_semibold)
            val titlePlanner = findViewById<CardView>(R.id.titlePlannerCard)
            val titleTimeline = findViewById<CardView>(R.id.titleTimelineCard)
            val titlePlannerText = findViewById<TextView>(R.id.titlePlanner)
            val titleTimelineText = findViewById<TextView>(R.id.titleTimeline)
            val activeConstraint = findViewById<ConstraintLayout>(R.id.rvMainPlanCon)
            val inactiveConstraint = findViewById<ConstraintLayout>(R.id.rvGoalsPlanCon)
            // State 1 shows rvMainPlanCon with titlePlannerCard highlighted.
            tabStates(titlePlanner, titleTimeline, titlePlannerText, titleTimelineText, activeConstraint, inactiveConstraint)

            // Entering state 1 resets the inner tabs to the future style and container, whichever
            // inner tab was chosen before. It does not reload data; the list shows whatever
            // adapterFuture already holds.
            val futuretab = findViewById<TextView>(R.id.futureTabVG)
            futuretab.typeface = fontRalewayS
            val pasttab = findViewById<TextView>(R.id.pastTabVG)
            pasttab.typeface = fontRaleway
            findViewById<TextView>(R.id.futureTabVG).setTextColor(getColor(R.color.colorAccent5))
            findViewById<TextView>(R.id.pastTabVG).setTextColor(getColor(R.color.sText))
            val planConstraint = findViewById<RelativeLayout>(R.id.rvPlanCon)
            planConstraint.visibility = View.VISIBLE
            val pastConstraint = findViewById<RelativeLayout>(R.id.rvCompleteCon)
            pastConstraint.visibility = View.GONE

            // The layout is not reversed, so rows read top-down in adapter order, matching the
            // positions that onMove passes to moveStep.
            LMPlan = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvPlan.layoutManager = LMPlan
            rvPlan.adapter = adapterFuture
            rvPlan.isNestedScrollingEnabled = false
            rvPlan.setHasFixedSize(true)
        }
    }

    /**
     * Shows the incomplete panel and subscribes to all steps, rebuilding both lists from scratch
     * on each emission. A step is kept only when completed is exactly "incomplete" and routine is
     * 0.
     */
    private fun getFuture(){
        val pastConstraint = findViewById<RelativeLayout>(R.id.rvCompleteCon)
        pastConstraint.visibility = View.GONE
        val planConstraint = findViewById<RelativeLayout>(R.id.rvPlanCon)
        planConstraint.visibility = View.VISIBLE

        // ViewModelProvider(this) returns the same StepsViewModel instance for this Activity.
        // getFuture, getPast and checkPlan therefore observe one shared allSteps LiveData.
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this, object : Observer<List<DataSteps>?> {
            override fun onChanged(allSteps: List<DataSteps>?) {
                if (allSteps != null) {
                    val allStepsList = ArrayList<DataSteps>()
                    val allStepsScopeList = ArrayList<Map<DataSteps, String>>()
                    var stepPlan: Map<DataSteps, String> = emptyMap()
                    for (eachPlan in allSteps) {
                        if (eachPlan.completed != "incomplete" || eachPlan.routine != 0) {
                            continue
                        }
                        allStepsList.add(eachPlan)
                        var step = eachPlan.stepUID
                        // The sort key depends on the step just added. If its planpos is 999, the
                        // list so far is sorted by goalTimeline; otherwise it is sorted by
                        // planpos. The last kept step therefore decides the final order. Example:
                        // kept planpos 2, 1, 999 gives [1,2] after the second step, then the list
                        // is re-sorted by goalTimeline.
                        if(eachPlan.planpos == 999){
                            if(allStepsList.size > 1){
                                allStepsList.sortBy { it.goalTimeline }
                            }
                        }else{
                            if(allStepsList.size > 1){
                                allStepsList.sortBy { it.planpos }
                            }
                        }
                        // Each kept step is paired with its stepUID in a one-entry map.
                        // allStepsScopeList keeps insertion order while allStepsList is re-sorted,
                        // so the two lists can differ in order.
                        stepPlan = mapOf(eachPlan to step)
                        allStepsScopeList.add(stepPlan)
                    }

                    // When nothing passes the filter, the placeholder text replaces the list.
                    // adapterFuture is only hidden in this branch and keeps its earlier items.
                    if(allStepsList.isEmpty()){

                        val mainPlanCon = findViewById<ConstraintLayout>(R.id.phStepsConP)
                        mainPlanCon.visibility = View.VISIBLE
                        val rvPlanH = findViewById<RecyclerView>(R.id.rvPlan)
                        rvPlanH.visibility = View.GONE
                        val ph_plan = findViewById<TextView>(R.id.phStepsTextP)
                        ph_plan.text = getString(R.string.phplannersteps)
                    } else {
                        val mainPlanCon = findViewById<ConstraintLayout>(R.id.phStepsConP)
                        mainPlanCon.visibility = View.GONE
                        val rvPlanH = findViewById<RecyclerView>(R.id.rvPlan)
                        rvPlanH.visibility = View.VISIBLE
                        // setSteps replaces the data, and the adapter is attached again because
                        // setPlanner may have cleared it. notifyDataSetChanged then redraws every
                        // row.
                        adapterFuture.setSteps(allStepsList, allStepsScopeList)
                        rvPlan.adapter = adapterFuture
                        adapterFuture.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Same flow as getFuture, for finished steps. A step is kept when completed is not
     * "incomplete" and either type is 1, or type is 2 with routine 0. Example: type 2 with routine
     * 1 is skipped, while type 1 is kept whatever its routine.
     */
    private fun getPast(){
        val pastConstraint = findViewById<RelativeLayout>(R.id.rvCompleteCon)
        pastConstraint.visibility = View.VISIBLE
        val planConstraint = findViewById<RelativeLayout>(R.id.rvPlanCon)
        planConstraint.visibility = View.GONE

        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this, object : Observer<List<DataSteps>?> {
            override fun onChanged(allSteps: List<DataSteps>?) {
                if (allSteps != null) {
                    val allStepsList = ArrayList<DataSteps>()
                    val allStepsScopeList = ArrayList<Map<DataSteps, String>>()
                    var stepPlan: Map<DataSteps, String> = emptyMap()
                    for (eachPlan in allSteps) {
                        if (eachPlan.completed == "incomplete" || (eachPlan.type != 1 && (eachPlan.type != 2 || eachPlan.routine != 0))) {
                            continue
                        }
                        allStepsList.add(eachPlan)
                        var step = eachPlan.stepUID

                        // Unlike getFuture, this always sorts by planpos. With rvComplete's
                        // reversed layout, the highest planpos shows at the top.
                        if(allStepsList.size > 1){
                            allStepsList.sortBy { it.planpos }
                        }


                        stepPlan = mapOf(eachPlan to step)
                        allStepsScopeList.add(stepPlan)
                    }

                    // An empty result shows the past placeholder. adapterPast keeps its earlier
                    // items and is only hidden.
                    if(allStepsList.isEmpty()){

                        val mainPlanCon = findViewById<ConstraintLayout>(R.id.phCompletedConP)
                        mainPlanCon.visibility = View.VISIBLE
                        val rvPlanH = findViewById<RecyclerView>(R.id.rvCompleted)
                        rvPlanH.visibility = View.GONE
                        val ph_plan = findViewById<TextView>(R.id.phCompletedTextP)
                        ph_plan.text = getString(R.string.phplannerstepspast)
                    } else {
                        val mainPlanCon = findViewById<ConstraintLayout>(R.id.phCompletedConP)
                        mainPlanCon.visibility = View.GONE
                        val rvPlanH = findViewById<RecyclerView>(R.id.rvCompleted)
                        rvPlanH.visibility = View.VISIBLE
                        adapterPast.setSteps(allStepsList, allStepsScopeList)
                        rvComplete.adapter = adapterPast
                        adapterPast.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Clears rvPlan's adapter first. getFuture attaches adapterFuture again only when an emission
     * yields at least one kept step.
     */
    private fun setPlanner() {
        rvPlan.adapter = null
        getFuture()
    }

    /**
     * Lets a caller start a drag on demand. The holder must belong to rvPlan, the only
     * RecyclerView the helper is attached to.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        stepsItemTouchCallback.startDrag(viewHolder)
    }

    /**
     * Observes goals of type "goal" and, for each timeline value from 9 down to 1, takes the first
     * goal carrying it. listMonth thus lists distinct timelines in descending order. Example: a
     * first emission with timelines 2, 5, 5 gives listMonth [5, 2]. setTimeline is called after
     * each of the nine passes, so the adapter ends with the full list.
     */
    private fun checkGoals(){
        val timelines = listOf(9,8,7,6,5,4,3,2,1)
        val listGoals = ArrayList<GoalsData>()
        val listMonth = ArrayList<Int>()
        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        goalsViewModel.getAllGoals("goal").observe(this, object : Observer<List<GoalsData>?> {
            override fun onChanged(allGoals: List<GoalsData>?) {
                if (allGoals != null) {
                    for(goalTimeline in timelines){
                        for (goal in allGoals) {
                            if (goal.goalTimeline == goalTimeline){
                                if(!listMonth.contains(goalTimeline)){
                                    listMonth.add(goalTimeline)
                                    listGoals.add(goal)
                                    listMonth.sortedBy { goalTimeline }
                                }
                            }
                        }
                        adapterGoals.setTimeline(listMonth, setPlanner)
                    }
                }
            }
        })

        // LiveData only delivers to observers once the Activity is at least started. During
        // onCreate these lines therefore run before any goals arrive, and the data reaches the
        // adapter later through setTimeline.
        adapterGoals.notifyDataSetChanged()
        rvGoals.adapter = adapterGoals
    }

    private fun timelinePlanner(string: String): String {
        var timeline = getString(R.string.lifetime)
        if (string == "1") timeline = getString(R.string.pickTimeline)
        if (string == "2") timeline = getString(R.string.onemonth)
        if (string == "3") timeline = getString(R.string.threemonths)
        if (string == "4") timeline = getString(R.string.sixmonths)
        if (string == "5") timeline = getString(R.string.oneyear)
        if (string == "6") timeline = getString(R.string.threeyears)
        if (string == "7") timeline = getString(R.string.fiveyears)
        if (string == "8") timeline = getString(R.string.tenyears)
        if (string == "9") timeline = getString(R.string.lifetime)
        return timeline
    }

    private fun timeline(string: String): Int {

        var timeline = 9
        if (string == getString(R.string.pickTimeline)) timeline = 9
        if (string == getString(R.string.onemonth)) timeline = 2
        if (string == getString(R.string.threemonths)) timeline = 3
        if (string == getString(R.string.sixmonths)) timeline  = 4
        if (string == getString(R.string.oneyear)) timeline = 5
        if (string == getString(R.string.threeyears)) timeline = 6
        if (string == getString(R.string.fiveyears)) timeline = 7
        if (string == getString(R.string.tenyears)) timeline = 8
        if (string == getString(R.string.lifetime)) timeline = 9
        return timeline
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // hide the keyboard whenever a view has focus

        val view = currentFocus
        // This runs for every touch event, including moves and lifts, before any view handles it.
        // Only the keyboard is dismissed; the focused view keeps focus.
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Passing the event on to super keeps normal touch handling intact.
        return super.dispatchTouchEvent(event)
    }

    override fun onBackPressed() {
        // By default super finishes this Activity. IntroVisionBoard is then started as a new
        // Activity rather than returned to on the back stack.
        super.onBackPressed()
        startActivity(Intent(this, IntroVisionBoard::class.java))
    }

    private fun checkPlan() {
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)

        stepsViewModel.allSteps.observe(this, object : Observer<List<DataSteps>> {
            override fun onChanged(t: List<DataSteps>) {
                // Counts every step, finished or not. Example: 3 steps of any kind set true, and 2
                // set false.
                taskCompleted = t.size > 2 //to let the user move to the next page
            }
        })


    }
}

/*
 * Runs a planner screen with two top tabs: a goal timeline grouped by timeline code, and a list of
 * steps split into future (incomplete) and past (completed) views. onCreate wires up the views and
 * adapters, then getCustom observes the user's app data. Each delivery recolours the screen
 * through setTheme and then calls checkState and checkGoals, so the tab styling always uses the
 * latest themeColor3. The state field picks which top tab is shown. getFuture and getPast observe
 * the steps LiveData, then filter and sort the steps into their adapters. An ItemTouchHelper
 * reorders future steps by drag, and UserDetail shows or hides the premium card and fetches ads.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.q61.vb.Intro.IntroVisionBoard

import java.text.SimpleDateFormat
import java.util.Date

class Planner : AppCompatActivity() {
    /**
     * Assigned only at the end of onCreate; startDragging reads it, so it must not be called
     * before onCreate finishes.
     */
    private lateinit var stepsItemTouchCallback: ItemTouchHelper
    private lateinit var rvPlan: RecyclerView
    private lateinit var rvComplete: RecyclerView
    /**
     * LMPlan and LMGoals are created anew on each checkState pass; LMComplete is created once in
     * onCreate.
     */
    private lateinit var LMPlan: LinearLayoutManager
    private lateinit var LMComplete: LinearLayoutManager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var stepsViewModel: StepsViewModel
    private lateinit var adapterFuture: PlannerRecyclerViewAdapter
    private lateinit var adapterPast: PlannerCompleteRecyclerViewAdapter
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var rvGoals: RecyclerView
    lateinit var adapterGoals: GoalsTAdapter
    private lateinit var LMGoals: LinearLayoutManager
    private lateinit var futureTab: CardView
    private lateinit var pastTab: CardView
    private lateinit var goalViewModel: GoalsViewModel
    /**
     * Resolved colour ints, not resource ids. They stay 0 until getCustom's observer first
     * delivers, so tab text coloured before then gets colour 0.
     */
    var themeColor: Int = 0
    var themeColor2: Int = 0
    var themeColor3: Int = 0
    var userType: Int = 0
    /**
     * Copy of the last observed user's userType; 1 hides the upgrade card, 0 shows it, and any
     * other value leaves the card's visibility unchanged.
     */
    private var premium = 0
    /**
     * 0 selects the timeline tab and 1 the planner tab; it starts at 0, so the first checkState
     * shows the timeline.
     */
    private var state = 0
    var count: Int? = 0
    var list = arrayOfNulls<String>(0)
    /**
     * Both strings are formatted once, when the activity object is constructed, and keep that
     * day's value for as long as the instance lives.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    /**
     * Passed unchanged to adapterGoals.setTimeline; Kotlin allows this property to share its name
     * with the setPlanner() function below.
     */
    var setPlanner = "plan"
    private val dayFormat = SimpleDateFormat("dd")
    private val currentDateT = dayFormat.format(Date())
    val use = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait, so no rotation-driven recreation happens while the screen
        // is open.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_planner)
        val mainCon = findViewById<LinearLayout>(R.id.mainConP)
        mainCon.background = ColorDrawable(getColor(R.color.white))
        bottomNavigationView = findViewById(R.id.nav_view)
        // Setting isChecked on the menu item only marks the planner entry as current; the listener
        // reacts to user selection.
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        bottomNavigationView.menu.findItem(R.id.nav_P).isChecked = true
        // Eight timeline labels, ordered from one month up to lifetime.
        list = arrayOf(getString(R.string.onemonth),
                getString(R.string.threemonths),
                getString(R.string.sixmonths),
                getString(R.string.oneyear),
                getString(R.string.threeyears),
                getString(R.string.fiveyears),
                getString(R.string.tenyears),
                getString(R.string.lifetime))
        rvGoals = findViewById(R.id.rvGoalsPlan)
        rvPlan = findViewById(R.id.rvPlan)
        rvComplete = findViewById(R.id.rvCompleted)
        futureTab = findViewById(R.id.futureTabCardVG)
        pastTab = findViewById(R.id.pastTabCardVG)
        adapterGoals = GoalsTAdapter(this, this)
        adapterFuture = PlannerRecyclerViewAdapter(this,this)
        adapterPast = PlannerCompleteRecyclerViewAdapter(this, this)
        // reverseLayout true draws adapter position 0 at the bottom, so the last completed step in
        // the adapter appears at the top.
        LMComplete = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        rvComplete.layoutManager = LMComplete
        rvComplete.isNestedScrollingEnabled = false
        rvComplete.setHasFixedSize(true)

        // getCustom only registers an observer; LiveData delivers once the activity is started, so
        // colours and checkState arrive after onCreate returns.
        getCustom()
        // Registers the future-steps observer before either tab is clicked, so the future list is
        // filled by default.
        setPlanner()
        // Styles the inner future tab as active with themeColor3, then re-reads incomplete steps
        // through getFuture.
        futureTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.rvPlanCon).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rvCompleteCon).visibility = View.GONE
                findViewById<TextView>(R.id.futureTabVG).typeface = ResourcesCompat.getFont(this@Planner, R.font.raleway_semibold)
                findViewById<TextView>(R.id.pastTabVG).typeface = ResourcesCompat.getFont(this@Planner, R.font.raleway)
                findViewById<TextView>(R.id.futureTabVG).setTextColor(themeColor3)
                findViewById<TextView>(R.id.pastTabVG).setTextColor(getColor(R.color.sText))
                getFuture()
            }
        })
        // Mirror of the future tab: shows the completed container, styles the past tab as active
        // and loads completed steps.
        pastTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.rvPlanCon).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rvCompleteCon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pastTabVG).typeface = ResourcesCompat.getFont(this@Planner, R.font.raleway_semibold)
                findViewById<TextView>(R.id.futureTabVG).typeface = ResourcesCompat.getFont(this@Planner, R.font.raleway)
                findViewById<TextView>(R.id.pastTabVG).setTextColor(themeColor3)
                findViewById<TextView>(R.id.futureTabVG).setTextColor(getColor(R.color.sText))
                getPast()
            }
        })
        UserDetail()
        // The two title cards switch the top tab by setting state and letting checkState redraw
        // both cards and containers.
        findViewById<CardView>(R.id.titlePlannerCard).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                state = 1
                checkState()
            }
        })
        findViewById<CardView>(R.id.titleTimelineCard).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                state = 0
                checkState()
            }
        })
        // Opens the premium screen with the extra "activity" set to "p".
        findViewById<CardView>(R.id.premiumMainP).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(this@Planner, Premium::class.java)
                i.putExtra("activity", "p")
                startActivity(i)
            }
        })

        // Drag is allowed in all four directions, and swipe flags are 0, so onSwiped is never
        // triggered.
        stepsItemTouchCallback = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // rvPlan only ever holds adapterFuture or null, and onMove runs only while a row
                // is dragged, so the cast sees adapterFuture.
                val adapter = recyclerView.adapter as PlannerRecyclerViewAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // onMove fires each time the dragged row crosses a neighbour. Dragging a row from
                // position 3 to 0 gives calls (3,2), (2,1) and (1,0), each updating the adapter's
                // list before notifyItemMoved animates it.
                this@Planner.adapterFuture.moveStep(from, to)
                adapter.notifyItemMoved(from, to)
                return true
            }
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
            }
            // clearView runs once when the dragged row is released, so updateStepPos sees the
            // final order after every onMove of that drag.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                adapterFuture.updateStepPos()
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
        stepsItemTouchCallback.attachToRecyclerView(rvPlan)
    }

    /**
     * Observes every user record. For each one it stores userType, fetches ads for that type into
     * the dashboard ad views and sets the upgrade card; with several records, the last one
     * decides.
     */
    private fun UserDetail() {
        val userViewModel: UserViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, object : Observer<List<DataUser?>?> {
            override fun onChanged(dataUsers: List<DataUser?>?) {
                if (dataUsers != null) {
                    for (dataUser in dataUsers) {
                        premium = dataUser!!.userType
                        val adview: AdView = findViewById(R.id.adView_Dash)
                        val firebaseServices = FirebaseServices()
                        val ztype = dataUser.userType
                        firebaseServices.fetchAds(ztype, findViewById(R.id.adPlaceholderDash), findViewById(R.id.borderDash), adview, this@Planner)
                        if (premium == 1) {
                            //User is premium: hide the upgrade card
                            findViewById<CardView>(R.id.premiumMainP).visibility = View.GONE
                        } else if (premium == 0) {
                            //User is not premium: show the upgrade card
                            findViewById<CardView>(R.id.premiumMainP).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * Each item starts its screen and finishes this one, so tapping the planner item recreates
     * Planner rather than doing nothing. Returning false tells BottomNavigationView not to mark
     * the tapped item as selected.
     */
    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.nav_P -> {
                    val intent = Intent(this@Planner, Planner::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_D -> {
                    val intent = Intent(this@Planner, Daily::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_VB -> {
                    val intent = Intent(this@Planner, VisionBoard::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_SC -> {
                    val intent = Intent(this@Planner, Account::class.java)
                    intent.putExtra("profBack", "p")
                    startActivity(intent)
                    finish()
                }
            }
            return false
        }
    }
    /**
     * Styles one card as active (themeColor3 background, white semibold text) and the other as
     * inactive (white background, sText regular text). It shows only the active container, so
     * callers swap the arguments to flip tabs.
     */
    private fun tabStates(
        activeCard: CardView,
        inactiveCard: CardView,
        activeText: TextView,
        inactiveText: TextView,
        activeCon: ConstraintLayout,
        inactiveCon: ConstraintLayout
    ) {
        val raleway = ResourcesCompat.getFont(this, R.font.raleway)
        val ralewaySemibold = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        activeCard.setCardBackgroundColor(this.themeColor3)
        activeText.setTextColor(getColor(R.color.white))
        inactiveCard.setCardBackgroundColor(getColor(R.color.white))
        inactiveText.setTextColor(getColor(R.color.sText))
        activeText.typeface = ralewaySemibold
        inactiveText.typeface = raleway
        inactiveCon.visibility = View.GONE
        activeCon.visibility = View.VISIBLE
    }

    /**
     * Called on every title-card click and on every colour delivery from getCustom, so it must be
     * safe to repeat; it rebuilds layout managers each time.
     */
    private fun checkState() {
        when (state) {
            0 -> {
                val activeCard = findViewById<CardView>(R.id.titleTimelineCard)
                val inactiveCard = findViewById<CardView>(R.id.titlePlannerCard)
                val activeText = findViewById<TextView>(R.id.titleTimeline)
                val inactiveText = findViewById<TextView>(R.id.titlePlanner)
                val activeCon = findViewById<ConstraintLayout>(R.id.rvGoalsPlanCon)
                val inactiveCon = findViewById<ConstraintLayout>(R.id.rvMainPlanCon)
                tabStates(activeCard, inactiveCard, activeText, inactiveText, activeCon, inactiveCon)
                // Reverse layout draws goal timeline position 0 at the bottom. A timeline built as
                // [9, 3] would show the code 3 entry above the code 9 entry if the adapter keeps
                // list order.
                LMGoals = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
                rvGoals.layoutManager = LMGoals
                rvGoals.adapter = adapterGoals
                rvGoals.setHasFixedSize(true)
                rvGoals.isNestedScrollingEnabled = false
                //Check if goals available for step creation
                checkGoals()
            }
            // Besides switching the top tab, this resets the inner tabs to future: future text
            // semibold in themeColor3 and the completed container hidden.
            1 -> {
                val raleway = ResourcesCompat.getFont(this, R.font.raleway)
                val ralewaySemibold = ResourcesCompat.getFont(this, R.font.raleway_semibold)
                val activeCard = findViewById<CardView>(R.id.titlePlannerCard)
                val inactiveCard = findViewById<CardView>(R.id.titleTimelineCard)
                val activeText = findViewById<TextView>(R.id.titlePlanner)
                val inactiveText = findViewById<TextView>(R.id.titleTimeline)
                val activeCon = findViewById<ConstraintLayout>(R.id.rvMainPlanCon)
                val inactiveCon = findViewById<ConstraintLayout>(R.id.rvGoalsPlanCon)
                tabStates(activeCard, inactiveCard, activeText, inactiveText, activeCon, inactiveCon)
                findViewById<TextView>(R.id.futureTabVG).typeface = ralewaySemibold
                findViewById<TextView>(R.id.pastTabVG).typeface = raleway
                findViewById<TextView>(R.id.futureTabVG).setTextColor(themeColor3)
                findViewById<TextView>(R.id.pastTabVG).setTextColor(getColor(R.color.sText))

                findViewById<RelativeLayout>(R.id.rvPlanCon).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rvCompleteCon).visibility = View.GONE
                // Unlike the goal and completed lists, the plan list is not reversed, so position
                // 0 is at the top.
                LMPlan = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                rvPlan.layoutManager = LMPlan
                rvPlan.adapter = adapterFuture
                rvPlan.isNestedScrollingEnabled = false
                rvPlan.setHasFixedSize(true)

            }
        }
    }
    /**
     * Shows the future container and observes all steps. On each delivery it keeps incomplete,
     * non-routine steps, sorts them, and either fills adapterFuture or shows the placeholder.
     */
    private fun getFuture() {
        findViewById<RelativeLayout>(R.id.rvCompleteCon).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rvPlanCon).visibility = View.VISIBLE
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this, object : Observer<List<DataSteps?>?> {
            override fun onChanged(dataSteps: List<DataSteps?>?) {
                if (dataSteps != null) {
                    // tasks is rebuilt on each delivery, so steps that become complete drop out of
                    // the list on the next update.
                    val tasks: ArrayList<DataSteps> = ArrayList()
                    val taskList: ArrayList<Map<DataSteps, String>> = ArrayList()
                    var map: Map<DataSteps, String> = mapOf()

                    for (steps in dataSteps) {
                        // completed is compared with the literal "incomplete"; any other value,
                        // including null, is left out here.
                        if (steps!!.completed == "incomplete" && steps.routine == 0) {
                            tasks.add(steps)
                            // The whole list is re-sorted after each addition, keyed by the
                            // planpos of the step just added. Take A (planpos 999, timeline 5)
                            // then B (planpos 1, timeline 2): B's planpos 1 sorts by planpos,
                            // giving B, A. Adding B first and then A sorts by goalTimeline, giving
                            // B(2), A(5).
                            when (steps.planpos) {
                                999 -> {
                                    if (tasks.size > 1) { tasks.sortWith(object : Comparator<DataSteps?> {
                                        override fun compare(o1: DataSteps?, o2: DataSteps?): Int {
                                            return compareValues(o1!!.goalTimeline, o2!!.goalTimeline)
                                        }
                                    }) }
                                }
                                else -> {
                                    if (tasks.size > 1) {
                                        tasks.sortWith(object : Comparator<DataSteps?> {
                                            override fun compare(o1: DataSteps?, o2: DataSteps?): Int {
                                                return compareValues(o1!!.planpos, o2!!.planpos)
                                            }
                                        })
                                    }
                                }
                            }
                            // taskList gets one single-entry map per step in scan order and is
                            // never re-sorted, so its order can differ from tasks.
                            map = mapOf(steps to steps.stepUID)
                            taskList.add(map)
                        }
                    }
                    // No matching steps hides rvPlan and shows the placeholder text instead of an
                    // empty list.
                    if (tasks.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.phStepsConP).visibility = View.VISIBLE
                        rvPlan.visibility = View.GONE
                        findViewById<TextView>(R.id.phStepsTextP).text = getString(R.string.phplannersteps)
                    } else {
                        findViewById<ConstraintLayout>(R.id.phStepsConP).visibility = View.GONE
                        rvPlan.visibility = View.VISIBLE
                        adapterFuture.setSteps(tasks, taskList)
                        // Reattaching the adapter here covers setPlanner having set rvPlan.adapter
                        // to null.
                        rvPlan.adapter = adapterFuture
                        adapterFuture.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Observes the same steps LiveData as getFuture. It keeps steps whose completed is anything
     * but "incomplete" and whose type is 1, or 2 with routine 0, then sorts by planpos only.
     */
    private fun getPast() {
        findViewById<RelativeLayout>(R.id.rvCompleteCon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvPlanCon).visibility = View.GONE
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this, object : Observer<List<DataSteps?>?> {
            override fun onChanged(dataSteps: List<DataSteps?>?) {
                if (dataSteps != null) {
                    val tasks: ArrayList<DataSteps> = ArrayList()
                    val taskList: ArrayList<Map<DataSteps, String>> = ArrayList()
                    var map: Map<DataSteps, String> = mapOf()

                    for (steps in dataSteps) {
                        if (steps!!.completed != "incomplete" && (steps.type == 1 || (steps.type == 2 && steps.routine == 0))) {
                            tasks.add(steps)
                            // Re-sorting after each addition leaves the list in planpos order;
                            // with rvCompleted reversed, the highest planpos is drawn at the top.
                            if (tasks.size > 1) {
                                tasks.sortWith(object : Comparator<DataSteps?> {
                                    override fun compare(o1: DataSteps?, o2: DataSteps?): Int {
                                        return compareValues(o1!!.planpos, o2!!.planpos)
                                    }
                                })
                            }
                            map = mapOf(steps to steps.stepUID)
                            taskList.add(map)
                        }

                    }
                    if (tasks.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.phCompletedConP).visibility = View.VISIBLE
                        // Same view as rvComplete, looked up again by id.
                        findViewById<RecyclerView>(R.id.rvCompleted).visibility = View.GONE
                        findViewById<TextView>(R.id.phCompletedTextP).text = getString(R.string.phplannerstepspast)
                    } else {
                        findViewById<ConstraintLayout>(R.id.phCompletedConP).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvCompleted).visibility = View.VISIBLE
                        // setSteps gets the sorted steps and the unsorted UID maps, as in
                        // getFuture.
                        adapterPast.setSteps(tasks, taskList)
                        rvComplete.adapter = adapterPast
                        adapterPast.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Clears rvPlan's adapter, so nothing is shown until the first non-empty future delivery or
     * checkState(1) sets it again.
     */
    private fun setPlanner() {
        rvPlan.adapter = null

        getFuture()
    }

    /**
     * Starts a drag through the helper attached to rvPlan; the holder must belong to rvPlan for
     * onMove's cast and positions to apply.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        stepsItemTouchCallback.startDrag(viewHolder)
    }

    /**
     * Builds one timeline entry per distinct goalTimeline. The codes are scanned from 9 down to 1,
     * so goals with timelines 3, 9, 3 give timeline [9, 3]. firstGoals keeps the first goal seen for
     * each code.
     */
    private fun checkGoals() {
        val timelineCodes = listOf(9, 8, 7, 6, 5, 4, 3, 2, 1)
        val firstGoals = ArrayList<GoalsData>()
        val timeline = ArrayList<Int>()
        // Only goals fetched with the "goal" key are considered.
        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        goalsViewModel.getAllGoals("goal").observe(this, object : Observer<List<GoalsData?>?> {
            override fun onChanged(goalsDatas: List<GoalsData?>?) {
                if (goalsDatas != null) {
                    // Each delivery builds the timeline anew, so a timeline left without goals goes.
                    timeline.clear()
                    firstGoals.clear()
                    // Scanning codes in the outer loop fixes the timeline order to 9 down to 1,
                    // whatever order the goals arrive in. Goals whose goalTimeline is outside 1–9
                    // never appear.
                    for (code in timelineCodes) {
                        for (goalsData in goalsDatas) {
                            if (goalsData!!.goalTimeline == code) {
                                // contains keeps timeline free of duplicates, and firstGoals is
                                // filled in the same step, so both lists stay the same length and
                                // aligned by index.
                                if (!timeline.contains(code)){
                                    timeline.add(code)
                                    firstGoals.add(goalsData)
                                }
                            }
                        }
                        // Runs once per timeline code, so the placeholder and setTimeline are
                        // applied nine times with a growing list. Only the last pass, which covers
                        // every code, decides what stays on screen.
                        if (firstGoals.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.phGoalsConP).visibility = View.VISIBLE
                            // The placeholder card opens the vision board intro so the user can
                            // create a first goal.
                            findViewById<CardView>(R.id.phGoalsCardP).setOnClickListener { v ->
                                val intent = Intent(this@Planner, IntroVisionBoard::class.java)
                                startActivity(intent)
                            }
                        } else {
                            findViewById<ConstraintLayout>(R.id.phGoalsConP).visibility = View.GONE
                        }
                        adapterGoals.setTimeline(timeline, setPlanner, themeColor, themeColor2, themeColor3)
                    }
                    // An empty goal list leaves firstGoals empty on every pass, so this repeats
                    // the placeholder state the loop already set.
                    if (goalsDatas.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.phGoalsConP).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.phGoalsCardP).setOnClickListener { v ->
                            val intent = Intent(this@Planner, IntroVisionBoard::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
        // These run once, right after the observer is registered and before any goal data arrives;
        // later updates reach the adapter only through setTimeline.
        adapterGoals.notifyDataSetChanged()
        rvGoals.adapter = adapterGoals
    }

    /**
     * Maps a timeline code string to its label; "2" gives one month through "8" ten years, "1"
     * gives the pick-timeline label, and "9" or any other text gives lifetime.
     */
    private fun timelinePlanner(time : String): String {
        var set = getString(R.string.lifetime)
        if(time == "1"){ set = getString(R.string.pickTimeline)}
        if(time == "2"){ set = getString(R.string.onemonth)}
        if(time == "3"){ set = getString(R.string.threemonths)}
        if(time == "4"){ set = getString(R.string.sixmonths)}
        if(time == "5"){ set = getString(R.string.oneyear)}
        if(time == "6"){ set = getString(R.string.threeyears)}
        if(time == "7"){ set = getString(R.string.fiveyears)}
        if(time == "8"){ set = getString(R.string.tenyears)}
        if(time == "9"){ set = getString(R.string.lifetime)}
        return set
    }
    /**
     * Reverse lookup from label to code; every if runs, so the last matching label wins. The
     * pick-timeline label, lifetime and unmatched text all give 9, one month gives 2 and ten years
     * gives 8.
     */
    private fun timeline(time : String): Int {
        var setVal: Int = 9
        if(time == getString(R.string.pickTimeline)){ setVal = 9}
        if(time == getString(R.string.onemonth)){ setVal = 2}
        if(time == getString(R.string.threemonths)){ setVal = 3}
        if(time == getString(R.string.sixmonths)){ setVal = 4}
        if(time == getString(R.string.oneyear)){ setVal = 5}
        if(time == getString(R.string.threeyears)){ setVal = 6}
        if(time == getString(R.string.fiveyears)){ setVal = 7}
        if(time == getString(R.string.tenyears)){ setVal = 8}
        if(time == getString(R.string.lifetime)){ setVal = 9}
        return setVal
    }
    /**
     * Hides the soft keyboard on every touch event, including moves, whenever a view has focus,
     * then passes the event on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null){
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }
    override fun onBackPressed() {
        // The default back action finishes this activity, and the vision board screen is then
        // started in its place.
        super.onBackPressed()
        val i = Intent(this@Planner, VisionBoard::class.java)
        startActivity(i)
    }
    /**
     * Each UserAppData record holds colour resource ids. For each record the screen is recoloured,
     * the three theme colours are resolved, and checkState and checkGoals rerun so tabs and the
     * timeline pick up the new colours.
     */
    private fun getCustom() {
        val userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        userAppDataViewModel.allGetter.observe(this, object : Observer<List<UserAppData?>?> {
            override fun onChanged(userAppDatas: List<UserAppData?>?) {
                if (userAppDatas != null) {
                    for (userAppData in userAppDatas) {
                        setTheme(
                            getColor(userAppData!!.color1), getColor(userAppData.color2),
                            getColor(userAppData.color3), getColor(userAppData.color4), getColor(userAppData.color5)
                        )
                        if (themeColor == 0) {
                            themeColor = getColor(R.color.colorAccent5)
                        }
                        // This assignment always replaces the fallback set just above, so
                        // themeColor ends up as color3's resolved value.
                        themeColor = getColor(userAppData.color3)
                        themeColor2 = getColor(userAppData.color2)
                        themeColor3 = getColor(userAppData.color5)
                        checkState()
                        checkGoals()
                    }
                }
            }
        })
    }

    /**
     * c1 colours the bottom bar background, c3 its icons, text and the goals placeholder card, and
     * c5 the system navigation bar; c2 and c4 are accepted but not applied.
     */
    private fun setTheme(c1: Int, c2: Int, c3: Int, c4: Int, c5: Int) {
        // The window must draw system bar backgrounds for the navigationBarColor set below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        bottomNavigationView.setBackgroundColor(c1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(c3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(c3)
        findViewById<CardView>(R.id.phGoalsCardP).setCardBackgroundColor(c3)
        window.navigationBarColor = c5
    }
}

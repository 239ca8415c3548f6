/*
 * Runs an intro screen that shows the user's stored goals in a one-row horizontal strip and a
 * two-column grid of goal ideas loaded from Firestore by category tab. It also offers add, skip
 * and next actions. A tab click goes through tabSelector to ideas and then fetchGoalIdeasData,
 * whose CallList callback builds the grid adapter; the fetchCount token drops results from tabs
 * the user has already left. Stored goals arrive through GoalsViewModel.allGoals observers
 * registered in check and counter, and counter keeps goalCount and achCount, which the next button
 * and AddGoals read. addSampleGoal seeds a goal and two steps under one goal UID and starts an
 * image download, and saveGoalImage writes a bitmap and records its file name on that goal and its
 * steps.
 */
package com.q61.vb.Intro

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.DataSteps
import com.q61.vb.DataUser
import com.q61.vb.DownloadAndSaveImageTaskIVB
import com.q61.vb.GoalIdeasIntroFSAdapter
import com.q61.vb.GoalsData
import com.q61.vb.GoalsViewModel
import com.q61.vb.IntroAddGoal
import com.q61.vb.IntroPlanner
import com.q61.vb.IntroVisionBoardAdapter
import com.q61.vb.MainActivity
import com.q61.vb.ModelGoalIdeas
import com.q61.vb.R
import com.q61.vb.StepsViewModel
import com.q61.vb.UserRoomDB
import com.q61.vb.UserViewModel
import com.q61.vb.VisionBoard
import com.q61.vb.FirebaseServices

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class IntroVisionBoard : AppCompatActivity() {
    private lateinit var adapterGoalFS: GoalIdeasIntroFSAdapter
    private lateinit var rvGoalIdeas: RecyclerView
    private lateinit var rvGILM: GridLayoutManager
    private lateinit var rvLM: GridLayoutManager
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var fab_main: FloatingActionButton
    //firestore and Firebase
    private val activeUser = FirebaseAuth.getInstance()
    /**
     * Receives the ideas list; fetchGoalIdeasData calls it once per loaded document, each time
     * with the same growing list instance, so an implementation must tolerate repeated calls.
     */
    interface CallList{
        fun onCallList(value:ArrayList<ModelGoalIdeas>)
    }
    val mF: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Nothing in this class adds to this list; the same instance is handed to every
     * GoalIdeasIntroFSAdapter built in ideas().
     */
    val favList = ArrayList<String>()
    /**
     * Read once when the activity is constructed; FirebaseAuth gives null here when no user is
     * signed in.
     */
    val uid: String? = activeUser.uid
    /**
     * Passed to check so only GoalsData whose type equals "goal" appear in the horizontal strip.
     */
    private var goalType = "goal"
    /**
     * Overwritten by UserDetail from each DataUser row, so the last row delivered wins.
     */
    var premium = 0
    /**
     * Both counts are set inside counter's observer, so they hold the last delivered values and
     * stay 0 until the first delivery.
     */
    var achCount = 0
    var goalCount = 0
    private lateinit var db: UserRoomDB
    private lateinit var rv: RecyclerView
    private lateinit var adapterVB: IntroVisionBoardAdapter
    private var mapper: Map<ModelGoalIdeas, String> = mapOf()
    /**
     * Each fetched idea is appended as a one-entry map from the idea to its goalUID; this class
     * never clears the list, so it grows across every fetch.
     */
    private var mapperlist = ArrayList<Map<ModelGoalIdeas, String>>()
    /**
     * Counts the fetches ideas() has started; only the latest one may fill the grid, so a tab's
     * results that arrive after another tab was tapped are dropped.
     */
    private var fetchCount = 0
    private lateinit var rvItemTouchCallback: ItemTouchHelper
    val path = File( Environment.getExternalStorageDirectory().absolutePath,"/vb/")

    companion object {
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
    }
    /**
     * setContentView must run before any findViewById below; the two window flags together with
     * hideSystemUI give a fullscreen layout behind translucent navigation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.intro_vision_board)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        hideSystemUI()
        val introVisionBoard:LinearLayout =findViewById(R.id.ivbMainCon)
        val vwColor = ColorDrawable(getColor(R.color.white))
        introVisionBoard.background = vwColor
        db = UserRoomDB.getInstance(applicationContext)
        //Functions
        imagePermVW()

        //Title text
        val titleTV:TextView = findViewById(R.id.ivgMainTitle)
        doText(titleTV)

        //RecyclerView
        rv = findViewById(R.id.ivgMainRV)
        // The adapter is created here but attached to rv only inside check's observer, once stored
        // goals are delivered.
        adapterVB = IntroVisionBoardAdapter(this,this)
        rvLM=GridLayoutManager(this,1,GridLayoutManager.HORIZONTAL,false)
        rv.layoutManager=rvLM
        adapterVB.notifyDataSetChanged()
        rv.isNestedScrollingEnabled=false

        //User check call
        UserDetail()

        //Intro layout goal ideas
        rvGoalIdeas = findViewById(R.id.rvGoalIdeas)
        // This two-column vertical layout manager is the one the ideas callback installs on
        // rvGoalIdeas.
        rvGILM=GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)

        //Initiator
        val tabselectInitiator: TextView = findViewById(R.id.AllTab)
        val tabselectInitiatorCD: CardView = findViewById(R.id.AllTabCard)
        // Selecting the All tab at start triggers the first fetch; fetchGoalIdeasData treats "All"
        // specially and queries catType == 1 instead of goalCat.
        tabSelector(tabselectInitiator,tabselectInitiatorCD, "All")

        //Listeners
        findViewById<CardView>(R.id.ShoppingTabCard).setOnClickListener {
            val shopping: TextView = findViewById(R.id.ShoppingTab)
            val shoppingCD: CardView = findViewById(R.id.ShoppingTabCard)
            // Every category tab passes the text of a string resource, so results appear only when
            // a document's goalCat field equals that localized text exactly.
            val text = getString(R.string.Shopping)
            tabSelector(shopping,shoppingCD, text)
        }
        findViewById<CardView>(R.id.AllTabCard).setOnClickListener {
            val all: TextView = findViewById(R.id.AllTab)
            val allCD: CardView = findViewById(R.id.AllTabCard)
            tabSelector(all,allCD, "All")
        }
        findViewById<CardView>(R.id.LifeGoalsTabCard).setOnClickListener {
            val life: TextView = findViewById(R.id.LifeGoalsTab)
            val lifeCD: CardView = findViewById(R.id.LifeGoalsTabCard)
            val text = getString(R.string.LifeGoals)
            tabSelector(life,lifeCD, text)
        }
        findViewById<CardView>(R.id.SelfcareTabCard).setOnClickListener {
            val selfcare: TextView = findViewById(R.id.SelfcareTab)
            val selfcareCD: CardView = findViewById(R.id.SelfcareTabCard)
            val text = getString(R.string.Selfcare)
            tabSelector(selfcare,selfcareCD, text)
        }
        findViewById<CardView>(R.id.HealthTabCard).setOnClickListener {
            val health: TextView = findViewById(R.id.HealthTab)
            val healthCD: CardView = findViewById(R.id.HealthTabCard)
            val text = getString(R.string.Health)
            tabSelector(health,healthCD, text)
        }
        findViewById<CardView>(R.id.FitnessTabCard).setOnClickListener {
            val fitness: TextView = findViewById(R.id.FitnessTab)
            val fitnessCD: CardView = findViewById(R.id.FitnessTabCard)
            val text = getString(R.string.Fitness)
            tabSelector(fitness,fitnessCD, text)
        }
        findViewById<CardView>(R.id.CareerTabCard).setOnClickListener {
            val career: TextView = findViewById(R.id.CareerTab)
            val careerCD: CardView = findViewById(R.id.CareerTabCard)
            val text = getString(R.string.Career)
            tabSelector(career,careerCD, text)
        }
        findViewById<CardView>(R.id.BusinessTabCard).setOnClickListener {
            val business: TextView = findViewById(R.id.BusinessTab)
            val businessCD: CardView = findViewById(R.id.BusinessTabCard)
            val text = getString(R.string.Business)
            tabSelector(business,businessCD, text)
        }
        findViewById<CardView>(R.id.EnrichmentTabCard).setOnClickListener {
            val enrich: TextView = findViewById(R.id.EnrichmentTab)
            val enrichCD: CardView = findViewById(R.id.EnrichmentTabCard)
            val text = getString(R.string.Enrichment)
            tabSelector(enrich,enrichCD, text)
        }
        findViewById<CardView>(R.id.HobbiesTabCard).setOnClickListener {
            val hob: TextView = findViewById(R.id.HobbiesTab)
            val hobCD: CardView = findViewById(R.id.HobbiesTabCard)
            val text = getString(R.string.Hobbies)
            tabSelector(hob,hobCD, text)
        }
        findViewById<CardView>(R.id.RelationshipsTabCard).setOnClickListener {
            val relate: TextView = findViewById(R.id.RelationshipsTab)
            val relateCD: CardView = findViewById(R.id.RelationshipsTabCard)
            val text = getString(R.string.Relationships)
            tabSelector(relate,relateCD, text)
        }
        findViewById<CardView>(R.id.MoneyTabCard).setOnClickListener {
            val money: TextView = findViewById(R.id.MoneyTab)
            val moneyCD: CardView = findViewById(R.id.MoneyTabCard)
            val text = getString(R.string.Money)
            tabSelector(money,moneyCD, text)
        }
        findViewById<CardView>(R.id.GeneralTabCard).setOnClickListener {
            val general: TextView = findViewById(R.id.GeneralTab)
            val generalCD: CardView = findViewById(R.id.GeneralTabCard)
            val text = getString(R.string.General)
            tabSelector(general,generalCD, text)
        }
        findViewById<CardView>(R.id.EpicTabCard).setOnClickListener {
            val epic: TextView = findViewById(R.id.EpicTab)
            val epicCD: CardView = findViewById(R.id.EpicTabCard)
            val text = getString(R.string.Epic)
            tabSelector(epic,epicCD, text)
        }
        findViewById<CardView>(R.id.TravelIVBTabCard).setOnClickListener {
            val travel: TextView = findViewById(R.id.TravelIVBTab)
            val travelCD: CardView = findViewById(R.id.TravelIVBTabCard)
            val text = getString(R.string.Travel)
            tabSelector(travel,travelCD, text)
        }

        // Registers the observer that fills the strip, and through counter one that keeps the goal
        // counts.
        check(goalType)//Goal recycle viewer, shows added goals

        //Buttons
        fab_main = findViewById(R.id.introNextIVB)

        // goalCount here holds the count from the latest observer delivery; with 0 goals a toast
        // shows and the planner is not opened.
        fab_main.setOnClickListener {//Next button, moves to the planner. Requires goal for continuation
            counter()
            if (goalCount==0){
                Toast.makeText(this, "Pick or add a goal to move forward", Toast.LENGTH_SHORT).show()
            }else{
                val nextScreen = Intent(this, IntroPlanner::class.java)
                startActivity(nextScreen)
            }

        }
        // Skipping relaunches the app at MainActivity rather than finishing this screen.
        findViewById<CardView>(R.id.ipSkipCard).setOnClickListener{//Skips intro and closes intro
            restartApp()
        }
        findViewById<ImageView>(R.id.ivbAddGoal).setOnClickListener{//Opens the add goal dialog
            AddGoals()
        }
        findViewById<TextView>(R.id.goalIdeasTitle).setOnClickListener{//Shows the main goal layout
            findViewById<ConstraintLayout>(R.id.ivgMainCon).visibility = View.VISIBLE
        }
    }
    /**
     * Opens VisionBoard and leaves this activity on the back stack.
     */
    fun skip(view: View) {
        startActivity(Intent(this,VisionBoard::class.java))
    }
    /**
     * super finishes this activity, and the following startActivity then opens VisionBoard, so
     * back leads there instead of the previous screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,VisionBoard::class.java))
    }
    /**
     * Requests at most one permission per call, read first; write is asked for only when read is
     * already granted, so a first launch lacking both asks only for read.
     */
    private fun imagePermVW() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    READ_STORAGE_PERMISSION_CODE
                )
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_STORAGE_PERMISSION_CODE)
            }
        }
    }
    /**
     * Schedules MainActivity through a PendingIntent 100 ms ahead on the RTC clock and then exits
     * the process, so the app comes back fresh at MainActivity; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with request id 2.
     */
    private fun restartApp(){
        val mStartActivity = Intent(this, MainActivity::class.java)
        val mPendingIntentId = 2
        val mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
            PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = this.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        System.exit(0)
    }
    //Gradient title text
    fun doText(textView: TextView) {
        val width = textView.paint.measureText(getString(R.string.introWelcome))
        val textShader: Shader = LinearGradient(0f, 0f, width, textView.textSize, intArrayOf(
            getColor(R.color.colorAccent),
            getColor(R.color.colorAccent2),
            getColor(R.color.colorAccent3)), null, Shader.TileMode.CLAMP)
        textView.paint.shader = textShader
    }
    //Hides the status and navigation bars, the screen becomes bigger
    private fun hideSystemUI() {
        val decorView: View = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }
    /**
     * Resets a tab card to a white background; the text colours are reset separately in
     * tabSelector.
     */
    fun setTabState(card:CardView,text:TextView){
        card.setCardBackgroundColor(getColor(R.color.white))
    }
    /**
     * The loader is made visible here, but ideas() sets it GONE as its first step, before the
     * query returns.
     */
    fun tabSelector(selectedText: TextView, selectedCard: CardView, cat: String) {
        findViewById<ConstraintLayout>(R.id.loaderBG_GI).visibility=View.VISIBLE
        ideas(this,cat)
        val raleway: Typeface? = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        // All fifteen tabs are first reset to white cards with their own fixed text colours, and
        // only then is the selected tab highlighted, so exactly one card shows the accent colour.
        setTabState(findViewById(R.id.ShoppingTabCard),findViewById(R.id.ShoppingTab))
        setTabState(findViewById(R.id.AllTabCard),findViewById(R.id.AllTab))
        setTabState(findViewById(R.id.LifeGoalsTabCard),findViewById(R.id.LifeGoalsTab))
        setTabState(findViewById(R.id.SelfcareTabCard),findViewById(R.id.SelfcareTab))
        setTabState(findViewById(R.id.HealthTabCard),findViewById(R.id.HealthTab))
        setTabState(findViewById(R.id.FitnessTabCard),findViewById(R.id.FitnessTab))
        setTabState(findViewById(R.id.CareerTabCard),findViewById(R.id.CareerTab))
        setTabState(findViewById(R.id.BusinessTabCard),findViewById(R.id.BusinessTab))
        setTabState(findViewById(R.id.EnrichmentTabCard),findViewById(R.id.EnrichmentTab))
        setTabState(findViewById(R.id.HobbiesTabCard),findViewById(R.id.HobbiesTab))
        setTabState(findViewById(R.id.RelationshipsTabCard),findViewById(R.id.RelationshipsTab))
        setTabState(findViewById(R.id.MoneyTabCard),findViewById(R.id.MoneyTab))
        setTabState(findViewById(R.id.GeneralTabCard),findViewById(R.id.GeneralTab))
        setTabState(findViewById(R.id.EpicTabCard),findViewById(R.id.EpicTab))
        setTabState(findViewById(R.id.TravelIVBTabCard),findViewById(R.id.TravelIVBTab))

        findViewById<TextView>(R.id.ShoppingTab).setTextColor(getColor(R.color.color33))
        findViewById<TextView>(R.id.AllTab).setTextColor(getColor(R.color.color7))
        findViewById<TextView>(R.id.LifeGoalsTab).setTextColor(getColor(R.color.color88))
        findViewById<TextView>(R.id.SelfcareTab).setTextColor(getColor(R.color.color44))
        findViewById<TextView>(R.id.HealthTab).setTextColor(getColor(R.color.color66))
        findViewById<TextView>(R.id.FitnessTab).setTextColor(getColor(R.color.color77))
        findViewById<TextView>(R.id.CareerTab).setTextColor(getColor(R.color.color10))
        findViewById<TextView>(R.id.BusinessTab).setTextColor(getColor(R.color.color100))
        findViewById<TextView>(R.id.EnrichmentTab).setTextColor(getColor(R.color.color144))
        findViewById<TextView>(R.id.HobbiesTab).setTextColor(getColor(R.color.color133))
        findViewById<TextView>(R.id.RelationshipsTab).setTextColor(getColor(R.color.color188))
        findViewById<TextView>(R.id.MoneyTab).setTextColor(getColor(R.color.color9))
        findViewById<TextView>(R.id.GeneralTab).setTextColor(getColor(R.color.color19))
        findViewById<TextView>(R.id.EpicTab).setTextColor(getColor(R.color.color12))
        findViewById<TextView>(R.id.TravelIVBTab).setTextColor(getColor(R.color.color22))

        selectedCard.setCardBackgroundColor(getColor(R.color.colorAccent5))
        selectedText.setTextColor(getColor(R.color.white))
        selectedText.typeface = raleway
    }
    /**
     * Each call takes a new token from fetchCount; the callback below compares it with the current
     * counter, so only the most recent tab's results reach the grid.
     */
    private fun ideas(context: Context, cat:String){
        findViewById<ConstraintLayout>(R.id.loaderBG_GI).visibility=View.GONE
        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        val fetch = ++fetchCount
        fetchGoalIdeasData(object:CallList{
            override fun onCallList(value: ArrayList<ModelGoalIdeas>) {
                // A tab tapped since this fetch began has started its own; this one's late
                // results are dropped.
                if (fetch != fetchCount) return
                // Because the callback fires once per document, a new adapter is built for every
                // document delivered; for 3 documents, adapters see the same list holding 1, 2 and
                // then 3 ideas.
                adapterGoalFS=GoalIdeasIntroFSAdapter(this@IntroVisionBoard, value, favList, goalsViewModel, this@IntroVisionBoard)
                rvLM=GridLayoutManager(this@IntroVisionBoard,2,GridLayoutManager.VERTICAL,false)
                // rvGILM, the two-column grid made in onCreate, is what the grid uses; rvLM is
                // reassigned here but not installed on any view.
                rvGoalIdeas.layoutManager=rvGILM
                rvGoalIdeas.setHasFixedSize(true)
                rvGoalIdeas.isNestedScrollingEnabled=false
                rvGoalIdeas.adapter=adapterGoalFS
                adapterGoalFS.notifyDataSetChanged()
            }
        }, cat)
    }
    // The callback is invoked once per loaded document with the list gathered so far
    private fun fetchGoalIdeasData(callList: CallList,cat: String) {
        val goal = ArrayList<ModelGoalIdeas>()
        goal.clear()
        if (cat=="All"){
            FirebaseServices().firestore
                .collection("GoalIdeas")
                .whereEqualTo("catType",1)
                .get()
                .addOnCompleteListener { task ->
                    if(task.isSuccessful) {
                        for (document in task.result!!.documents) {
                            val goalIdea = document.toObject(ModelGoalIdeas::class.java)
                            // Each document must map to ModelGoalIdeas and carry a goalUID; a null
                            // from either !! throws.
                            goal.add(goalIdea!!)
                            mapper=mapOf(goalIdea to goalIdea.goalUID!!)
                            mapperlist.add(mapper)
                            callList.onCallList(goal)
                        }
                    }
                }
        }else{
            FirebaseServices().firestore
                .collection("GoalIdeas")
                .whereEqualTo("goalCat",cat)
                .get()
                .addOnCompleteListener { task ->
                    if(task.isSuccessful) {
                        for (document in task.result!!.documents) {
                            val goalIdea = document.toObject(ModelGoalIdeas::class.java)
                            goal.add(goalIdea!!)
                            mapper=mapOf(goalIdea to goalIdea.goalUID!!)
                            mapperlist.add(mapper)
                            callList.onCallList(goal)
                        }
                    }
                }
        }
    }
    /**
     * A goalCount above 2 shows the toast; the else-if then admits every value up to 3, but 3 is
     * already caught, so the dialog opens only for 0, 1 or 2 goals.
     */
    fun AddGoals(){
        if (goalCount>2){
            Toast.makeText(
                this,
                "Add up to 3 goals here, you can add more later",
                Toast.LENGTH_LONG
            ).show()
        }else if (goalCount==3||goalCount<3){
            // Opens IntroAddGoal with the "Intro" mode and accent colour under the fragment tag
            // "newtask".
            val frag = IntroAddGoal.newInstance("Intro", getColor(R.color.colorAccent5))
            frag.show(supportFragmentManager, "newtask")
            frag.activity?.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT))
        }
    }
    /**
     * Each call adds another observer on allGoals tied to this activity's lifecycle; entries whose
     * type is neither "goal" nor "achievement" are counted nowhere.
     */
    private fun counter(){

        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        goalsViewModel.allGoals!!.observe(this) { mainTasks ->
            var goCount = ArrayList<GoalsData>()
            var arCount = ArrayList<GoalsData>()
            if(mainTasks != null) {
                for (tsklst in mainTasks) {
                    if (tsklst.type=="goal") {
                        goCount.add(tsklst)
                    }
                    if (tsklst.type=="achievement") {
                        arCount.add(tsklst)
                    }
                }
            }
            achCount = arCount.size
            goalCount = goCount.size
        }
    }
    /**
     * Each delivery rebuilds the lists from scratch, so the strip reflects the current table
     * rather than accumulating entries.
     */
    fun check(goalType:String){
        counter()
        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        goalsViewModel.allGoals!!.observe(this) { mainTasks ->
            if(mainTasks != null) {
                val goaList = ArrayList<GoalsData>()
                var mapperoal = mapOf<GoalsData, String>()
                val mapperList = ArrayList<Map<GoalsData, String>>()
                for (tsklst in mainTasks) {
                    if (tsklst.type==goalType) {

                        // Sorting by goalTimeline descending runs before each add once the list
                        // holds at least two items.
                        if (goaList.size>1){
                            goaList.sortByDescending {
                                it.goalTimeline
                            }
                        }

                        goaList.add(tsklst)

                        // Every matching GoalsData must have a non-null goalUID, or the !! throws.
                        mapperoal = mapOf(tsklst to tsklst.goalUID!!)
                        mapperList.add(mapperoal)
                    }
                    // These steps sit inside the loop, so the strip is refreshed once per entry,
                    // matching or not; an empty list attaches nothing and rv keeps its earlier
                    // state.
                    rv.visibility=View.VISIBLE
                    adapterVB.setGoals(goaList, mapperList)
                    rv.adapter=adapterVB
                    adapterVB.notifyDataSetChanged()
                }

            }
        }

    }
    /**
     * For each user row, privacy 2 enables analytics collection and 0 disables it; any other value
     * leaves the setting unchanged.
     */
    private fun UserDetail(){
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, object : Observer<List<DataUser>?> {
            override fun onChanged(mainTasks: List<DataUser>?) {
                if(mainTasks != null) {
                    for (tsklst in mainTasks) {
                        premium = tsklst.userType
                        counter()

                        //Analytics switch
                        if (tsklst.privacy == 2) {
                            FirebaseAnalytics.getInstance(this@IntroVisionBoard).setAnalyticsCollectionEnabled(true)
                        }
                        if (tsklst.privacy == 0) {
                            FirebaseAnalytics.getInstance(this@IntroVisionBoard).setAnalyticsCollectionEnabled(false)
                        }
                    }
                }
            }
        })
    }
    /**
     * Forwards to the ItemTouchHelper in rvItemTouchCallback, which must be initialized before
     * this is called.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        rvItemTouchCallback.startDrag(viewHolder)
    }
    /**
     * Inserts one sample goal under the UID "Goal1", starts the image download for it, then
     * inserts two incomplete steps that link to it through "Goal1", each with its own random UUID.
     */
    fun addSampleGoal() {
        val borderCol = resources.getString(R.string.sample)
        val typeofgoal = resources.getString(R.string.General)
        //ASSIGN Goal
        val insertGoal = GoalsData(
            "Getting Started!",
            "",
            "You are taking the first step to honing your dreams!",
            borderCol,
            "",
            typeofgoal,
            "",
            "Goal1",
            9,
            "goal",
            "",
            0,0,0,0,0
        )
        // A GoalsViewModel is constructed directly on the application here instead of being
        // obtained from ViewModelProvider.
        GoalsViewModel(application).insert(insertGoal)
        //Achievement insert
        achImageAdd("Goal1", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/GalleryImages%2Ffec5aea3-9973-49bb-b4bf-6d61e4aedacd1591367606366.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")

        //Step 1 insert
        val androidUniqId1 = UUID.randomUUID().toString()
        val typeofgoal1 = resources.getString(R.string.General)
        val insertGoal1 = DataSteps(
            "Getting Started!",
            9,
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/GalleryImages%2Ffec5aea3-9973-49bb-b4bf-6d61e4aedacd1591367606366.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "Think of atleast 5 things that are important to you. Big or small",
            "",
            "",
            typeofgoal1,
            androidUniqId1,
            "Goal1",
            1,
            0,0, "incomplete",0,0,0
        )
        StepsViewModel(application).insertSteps(insertGoal1)

        //Step 2 insert
        val androidUniqId2 = UUID.randomUUID().toString()
        val typeofgoal2 = resources.getString(R.string.General)
        val insertGoal2 = DataSteps(
            "Getting Started!",
            9,
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/GalleryImages%2Ffec5aea3-9973-49bb-b4bf-6d61e4aedacd1591367606366.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "Put them down as goals. They do not have to be elaborate, just simple and clear",
            "",
            "",
            typeofgoal2,
            androidUniqId2,
            "Goal1",
            1,
            0,0, "incomplete",0,0,0
        )
        StepsViewModel(application).insertSteps(insertGoal2)
    }
    /**
     * Builds the download task with the goal UID and the image URL, and passes the URL again as
     * the execute argument.
     */
    private fun achImageAdd(uid: String, ritualImage:String) {
        val downloadAndSaveImageTask = DownloadAndSaveImageTaskIVB(this,uid,ritualImage)
        downloadAndSaveImageTask.execute(ritualImage)
    }
    /**
     * Writes the bitmap as WEBP at quality 100 under a random UUID name in the app-specific
     * Pictures/vb folder, then stores only the file name on the goal and its steps, so readers
     * must resolve it against the same folder.
     */
    fun saveGoalImage(imageToSave: Bitmap, context: IntroVisionBoard, uid: String, ritualImage:String) {
        // getExternalFilesDir gives null when external storage is unavailable, and the !! then
        // throws.
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        goalsViewModel = ViewModelProvider(context).get(GoalsViewModel::class.java)
        val imageFile = UUID.randomUUID().toString()+ ".webp"
        val file = File(dir, imageFile)
        try {
            val fOut = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fOut)
            fOut.flush()
            fOut.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        goalsViewModel.updateImage(imageFile,uid)
        StepsViewModel(context.application).changeGoalImage(imageFile, uid)
    }
}

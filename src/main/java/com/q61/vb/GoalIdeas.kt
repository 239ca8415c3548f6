/*
 * Shows a two-column staggered grid of goal ideas read from the Firestore "GoalIdeas" collection
 * and filtered by one of fifteen category tabs. Nothing is fetched directly in onCreate. The theme
 * observer in getCustom stores the theme colours and then selects the All tab. Every tab tap goes
 * through tabSelector, which calls ideas, which asks fetchGoalIdeasData for documents and gets
 * them back through a CallList callback that installs a fresh adapter. A separate user-info
 * observer copies the user type into premium and hands the ad views to FirebaseServices, and both
 * back paths return to VisionBoard.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.firebase.auth.FirebaseAuth

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GoalIdeas : AppCompatActivity() {
    /**
     * Theme colours come from the stored app data in getCustom, and themeColor1 fills the selected
     * tab card. Both stay 0 until the first emission arrives, and 0 as a colour int is fully
     * transparent.
     */
    private var themeColor1 = 0
    private var themeColor2 = 0
    /**
     * Replaced on every CallList callback, so it always wraps the most recently delivered list.
     */
    private lateinit var adapterGoalFS: GoalIdeasFSAdapter
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var db : UserRoomDB

    private lateinit var rvGoalIdeas: RecyclerView
    private lateinit var rvLM: StaggeredGridLayoutManager

    private lateinit var userViewModel: UserViewModel
    /**
     * Holds userType of the last row delivered to UserDetail, and stays 0 until that observer
     * fires.
     */
    private var premium=0
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    /**
     * After the default back handling, VisionBoard is started explicitly and this activity
     * finishes, so it does not stay on the back stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
        finish()
    }

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_goalideas)

        // The main container and the loader overlay both start on a plain white background,
        // independent of the theme colours applied later.
        this@GoalIdeas.findViewById<LinearLayout>(R.id.goalIdeasMain)
            .background = this.getColor(R.color.white).toDrawable()
        this@GoalIdeas.findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
            .background = this.getColor(R.color.white).toDrawable()

        db = UserRoomDB.getInstance(applicationContext)
        // Registers the user-info observer, which runs once the activity is started and again on
        // every change to the stored user rows.
        UserDetail()

        // This is what triggers the first grid load. LiveData delivers only after the activity is
        // started, which is after onCreate has assigned rvGoalIdeas below, so the lateinit view is
        // ready when tabSelector runs.
        getCustom()

        rvGoalIdeas = findViewById(R.id.rvGoalIdeas)

        // A placeholder layout manager; the callback in ideas replaces it with a new two-column
        // one each time data arrives.
        rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Each tab passes its label view, its card and its category string from resources. That
        // string becomes the goalCat value queried in Firestore.
        findViewById<CardView>(R.id.ShoppingTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.ShoppingTab), findViewById(R.id.ShoppingTabCard),
                getString(R.string.Shopping)
            )
        }
        // The All tab takes the catType branch in fetchGoalIdeasData only when R.string.All reads
        // exactly "All"; otherwise it is queried as an ordinary goalCat value.
        findViewById<CardView>(R.id.AllTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.AllTab), findViewById(R.id.AllTabCard), getString(R.string.All))
        }
        findViewById<CardView>(R.id.LifeGoalsTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.LifeGoalsTab), findViewById(R.id.LifeGoalsTabCard), getString(
                R.string.LifeGoals))
        }
        findViewById<CardView>(R.id.SelfcareTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.SelfcareTab), findViewById(R.id.SelfcareTabCard),
                getString(R.string.Selfcare))
        }
        findViewById<CardView>(R.id.HealthTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.HealthTab), findViewById(R.id.HealthTabCard), getString(R.string.Health))
        }
        findViewById<CardView>(R.id.FitnessTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.FitnessTab), findViewById(R.id.FitnessTabCard), getString(R.string.Fitness))
        }
        findViewById<CardView>(R.id.CareerTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.CareerTab), findViewById(R.id.CareerTabCard), getString(R.string.Career))
        }
        findViewById<CardView>(R.id.BusinessTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.BusinessTab), findViewById(R.id.BusinessTabCard), getString(R.string.Business))
        }
        findViewById<CardView>(R.id.EnrichmentTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.EnrichmentTab), findViewById(R.id.EnrichmentTabCard), getString(
                R.string.Enrichment))
        }
        findViewById<CardView>(R.id.HobbiesTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.HobbiesTab), findViewById(R.id.HobbiesTabCard), getString(R.string.Hobbies))
        }
        findViewById<CardView>(R.id.RelationshipsTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.RelationshipsTab), findViewById(R.id.RelationshipsTabCard),
                getString(R.string.Relationships)
            )
        }
        findViewById<CardView>(R.id.MoneyTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.MoneyTab), findViewById(R.id.MoneyTabCard), getString(R.string.Money))
        }
        findViewById<CardView>(R.id.GeneralTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.GeneralTab), findViewById(R.id.GeneralTabCard), getString(R.string.General))
        }
        findViewById<CardView>(R.id.EpicTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.EpicTab), findViewById(R.id.EpicTabCard), getString(R.string.Epic))
        }
        findViewById<CardView>(R.id.TravelTabCard).setOnClickListener{
            tabSelector(findViewById(R.id.TravelTab), findViewById(R.id.TravelTabCard), getString(R.string.Travel))
        }

        // Unlike onBackPressed, this starts VisionBoard without calling finish, so GoalIdeas
        // remains underneath it.
        findViewById<ImageButton>(R.id.goalIdeasBack).setOnClickListener {
            val intent = Intent(this, VisionBoard::class.java)
            startActivity(intent)
        }
    }


    /**
     * The same list instance is handed to every adapter built in ideas, and it starts empty.
     */
    val favList: ArrayList<String> = arrayListOf()

    private var mapper: Map<ModelGoalIdeas, String> = mapOf()

    /**
     * Gains one single-entry map (idea to its goalUID) per fetched document and is not cleared in
     * this class, so entries pile up across tab switches.
     */
    private var mapperlist: ArrayList<Map<ModelGoalIdeas, String>> = arrayListOf()


    private val activeUser: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Read once when the activity is constructed, and null if no user is signed in at that moment.
     */
    val uid: String? = activeUser.uid
    /**
     * "dd" gives the two-digit day of month, so the 5th formats as "05". The value is captured
     * once at construction.
     */
    private val dayFormat = SimpleDateFormat("dd")

    private val currentDateT: String = dayFormat.format(Date())

    /**
     * Resets one tab card to white. The text view is not changed here, because tabSelector sets
     * each label colour right after these calls.
     */
    fun setTabState(card: CardView, text: TextView) {
        ResourcesCompat.getFont(this, R.font.raleway)
        card.setCardBackgroundColor(this.getColor(R.color.white))
    }


    /**
     * The loader is shown first, then ideas hides it again straight away and starts the
     * asynchronous fetch. After that every tab is reset and the chosen one is highlighted. The
     * reset has to come before the highlight so that the selected card and label are not
     * overwritten.
     */
    fun tabSelector(selectedText: TextView, selectedCard: CardView, cat: String) {
        this@GoalIdeas.findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
            .visibility = View.VISIBLE

        ideas(this@GoalIdeas, cat)
        val font = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        // All fifteen cards are reset, including the selected one, which is recoloured at the end.
        setTabState(findViewById(R.id.ShoppingTabCard), findViewById(R.id.ShoppingTab))
        setTabState(findViewById(R.id.AllTabCard), findViewById(R.id.AllTab))
        setTabState(findViewById(R.id.LifeGoalsTabCard), findViewById(R.id.LifeGoalsTab))
        setTabState(findViewById(R.id.SelfcareTabCard), findViewById(R.id.SelfcareTab))
        setTabState(findViewById(R.id.HealthTabCard), findViewById(R.id.HealthTab))
        setTabState(findViewById(R.id.FitnessTabCard), findViewById(R.id.FitnessTab))
        setTabState(findViewById(R.id.CareerTabCard), findViewById(R.id.CareerTab))
        setTabState(findViewById(R.id.BusinessTabCard), findViewById(R.id.BusinessTab))
        setTabState(findViewById(R.id.EnrichmentTabCard), findViewById(R.id.EnrichmentTab))
        setTabState(findViewById(R.id.HobbiesTabCard), findViewById(R.id.HobbiesTab))
        setTabState(findViewById(R.id.RelationshipsTabCard), findViewById(R.id.RelationshipsTab))
        setTabState(findViewById(R.id.MoneyTabCard), findViewById(R.id.MoneyTab))
        setTabState(findViewById(R.id.GeneralTabCard), findViewById(R.id.GeneralTab))
        setTabState(findViewById(R.id.EpicTabCard), findViewById(R.id.EpicTab))
        setTabState(findViewById(R.id.TravelTabCard), findViewById(R.id.TravelTab))
        // Each unselected label gets its own fixed colour resource, which does not depend on the
        // theme.
        findViewById<TextView>(R.id.ShoppingTab).setTextColor(this@GoalIdeas.getColor(R.color.color33))
        findViewById<TextView>(R.id.AllTab).setTextColor(this@GoalIdeas.getColor(R.color.color7))
        findViewById<TextView>(R.id.LifeGoalsTab).setTextColor(this@GoalIdeas.getColor(R.color.color88))
        findViewById<TextView>(R.id.SelfcareTab).setTextColor(this@GoalIdeas.getColor(R.color.color44))
        findViewById<TextView>(R.id.HealthTab).setTextColor(this@GoalIdeas.getColor(R.color.color66))
        findViewById<TextView>(R.id.FitnessTab).setTextColor(this@GoalIdeas.getColor(R.color.color77))
        findViewById<TextView>(R.id.CareerTab).setTextColor(this@GoalIdeas.getColor(R.color.color10))
        findViewById<TextView>(R.id.BusinessTab).setTextColor(this@GoalIdeas.getColor(R.color.color100))
        findViewById<TextView>(R.id.EnrichmentTab).setTextColor(this@GoalIdeas.getColor(R.color.color144))
        findViewById<TextView>(R.id.HobbiesTab).setTextColor(this@GoalIdeas.getColor(R.color.color133))
        findViewById<TextView>(R.id.RelationshipsTab).setTextColor(this@GoalIdeas.getColor(R.color.color188))
        findViewById<TextView>(R.id.MoneyTab).setTextColor(this@GoalIdeas.getColor(R.color.color9))
        findViewById<TextView>(R.id.GeneralTab).setTextColor(this@GoalIdeas.getColor(R.color.color19))
        findViewById<TextView>(R.id.EpicTab).setTextColor(this@GoalIdeas.getColor(R.color.color12))
        findViewById<TextView>(R.id.TravelTab).setTextColor(this@GoalIdeas.getColor(R.color.color22))
        // Uses themeColor1, so before getCustom has stored a theme this card becomes transparent
        // (colour 0).
        selectedCard.setCardBackgroundColor(themeColor1)
        selectedText.setTextColor(this@GoalIdeas.getColor(R.color.white))
        selectedText.typeface = font
    }



    /**
     * The View parameter matches the signature needed for an onClick handler wired from a layout.
     * It opens Premium with the extra "activity" set to "m".
     */
    fun premiumOn(view: View) {
        val intent = Intent(this, Premium::class.java)
        intent.putExtra("activity","m")
        startActivity(intent)
    }

    /**
     * Swaps the loader for the grid container, then fetches the category. Display only happens
     * later, inside the callback, on the Firestore completion thread.
     */
    private fun ideas(
        context: Context, cat: String
    ) {

        this@GoalIdeas.findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
            .visibility = View.GONE
        this@GoalIdeas.findViewById<RelativeLayout>(R.id.rvGoalIdeasCon).visibility =
            View.VISIBLE

        // ViewModelProvider scoped to this activity returns the same GoalsViewModel on every call,
        // so repeated tab taps share one instance.
        goalsViewModel = ViewModelProvider(this)[GoalsViewModel::class.java]


        val callList= object : CallList {
            override fun onCallList(value: ArrayList<ModelGoalIdeas>) {
                // Each delivery builds a new adapter around the list it receives, together with
                // the shared favList, the view model and this activity.
                adapterGoalFS = GoalIdeasFSAdapter(context, value, favList, goalsViewModel, this@GoalIdeas)


                rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                rvGoalIdeas.layoutManager = rvLM
                // A new layout manager is attached with each adapter, and fixed size tells the
                // RecyclerView that adapter changes do not resize it.
                rvGoalIdeas.setHasFixedSize(true)
                rvGoalIdeas.isNestedScrollingEnabled = false
                rvGoalIdeas.adapter = adapterGoalFS

                adapterGoalFS.notifyDataSetChanged()

            }
        }

        fetchGoalIdeasData(callList, cat)

    }

    /**
     * Single-method callback through which fetchGoalIdeasData hands its accumulated list back to
     * ideas.
     */
    interface CallList {
        fun onCallList(value: ArrayList<ModelGoalIdeas>)
    }

    /**
     * "All" selects documents whose catType equals 1, and any other value selects documents whose
     * goalCat equals cat. If the task fails or returns no documents, the callback is never invoked
     * and the grid keeps whatever it showed before.
     */
    private fun fetchGoalIdeasData(callList: CallList, cat: String) {
        // A fresh list per call keeps results from different tabs apart, so the clear on the next
        // line acts on an already empty list.
        val userGoalArray: ArrayList<ModelGoalIdeas> = arrayListOf()

        userGoalArray.clear()

        if (cat == "All") {
            val mFirestore = FirebaseServices().firestore
            mFirestore.collection("GoalIdeas").whereEqualTo("catType", 1).get()
                .addOnCompleteListener { task1 ->
                    if (task1.isSuccessful) {
                        val qs = task1.result
                        // The !! assertions throw if the result is null, if a document cannot be
                        // mapped to ModelGoalIdeas, or if its goalUID is null.
                        qs!!.documents.forEach { documentSnapshot ->
                            val goalIdea = documentSnapshot.toObject(ModelGoalIdeas::class.java)!!

                            userGoalArray.add(goalIdea)

                            (mapOf(goalIdea to goalIdea.goalUID!!)).also { mapper = it }

                            mapperlist.add(mapper)
                            // Runs inside the loop, so for 3 documents the callback fires three
                            // times, with lists of size 1, 2 and 3, and only the last adapter
                            // remains.
                            callList.onCallList(userGoalArray)

                        }

                    }
                }
        } else {
            val mFirestore = FirebaseServices().firestore
            mFirestore.collection("GoalIdeas").whereEqualTo("goalCat", cat).get()
                .addOnCompleteListener { task1 ->
                    if (task1.isSuccessful) {
                        val qs = task1.result
                        qs!!.documents.forEach { documentSnapshot ->
                            val goalIdea = documentSnapshot.toObject(ModelGoalIdeas::class.java)!!

                            userGoalArray.add(goalIdea)

                            (mapOf(goalIdea to goalIdea.goalUID!!)).also { mapper = it }

                            mapperlist.add(mapper)
                            callList.onCallList(userGoalArray)

                        }

                    }
                }
        }
    }



    /**
     * Each emission walks all user rows. Every row overwrites premium and asks FirebaseServices to
     * handle the ad placeholder, border and ad view for that user type, so the last row decides
     * the final value of premium.
     */
    private fun UserDetail() {
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        userViewModel.allUserInfo.observe(this) { list ->
            list?.let {
                for (i in it){
                    premium = i.userType.toInt()

                    FirebaseServices().fetchAds(i.userType, this@GoalIdeas.findViewById(R.id.adPlaceholderDash),
                        this@GoalIdeas.findViewById(R.id.borderDash),
                        this@GoalIdeas.findViewById(R.id.adView_Dash), this@GoalIdeas)
                }
            }
        }
    }



    /**
     * The fields color1 to color5 on each row are colour resource ids, resolved here with
     * getColor.
     */
    private fun getCustom() {
        val userAppDataViewModel: UserAppDataViewModel =
            ViewModelProvider(this)[UserAppDataViewModel::class.java]
        userAppDataViewModel.allGetter.observe(this) { userAppData ->
            if (userAppData != null) {
                for (i in userAppData) {
                    // Only the fifth colour reaches the window, where it becomes the navigation
                    // bar colour.
                    setTheme(
                        this@GoalIdeas.getColor(i.color1),
                        this@GoalIdeas.getColor(i.color2),
                        this@GoalIdeas.getColor(i.color3),
                        this@GoalIdeas.getColor(i.color4),
                        this@GoalIdeas.getColor(i.color5)
                    )
                    if (this@GoalIdeas.themeColor1 == 0) {
                        themeColor1 = this.getColor(R.color.colorAccent5)
                    }
                    // The label colours are stored before tabSelector runs, because the selected
                    // card reads themeColor1 when it is highlighted.
                    themeColor1 = this.getColor(i.color3)
                    themeColor2 = this.getColor(i.color1)
                    // Every emission of app data, and every row in it, reloads the All tab. Any
                    // change to the stored theme therefore resets the selection to All.
                    tabSelector(findViewById(R.id.AllTab), findViewById(R.id.AllTabCard), "All")

                }
            }
        }
    }




    private fun setTheme(themeColor1: Int, themeColor2: Int, themeColor3: Int, themeColor4: Int, themeColor5: Int) {
        // Navigation bar colours take effect only while the window draws the system bar
        // backgrounds, so the flag is set before the colour.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window.navigationBarColor = themeColor5
    }
}

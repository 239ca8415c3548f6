/*
 * Builds the daily screen, which shows today's date, a random motivation from the Firestore
 * "Motivation" collection, and three lists filled by view model observers: today's rituals, plan
 * steps of type 2 that are not routines, and routines due on today's weekday. onCreate calls
 * getDay before it registers the ritual and routine observers, because both match weekDay against
 * each character of an item's days string. showRit and showRoutine are shared by checkRit,
 * getRoutine and showTrigger, so the ritual prompt depends on both lists. Two observers on the
 * user app data colour the bars and cards and set the bg-dependent look, and getUserAppData
 * inserts a default row when none exists. Dragging a plan row reorders steps through the adapter,
 * and the dialogs report back through the listener methods at the end.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.q61.vb.Plan.PlanPicker
import com.q61.vb.Steps.DialogueRoutineEdit

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Serves as the listener for the plan picker and routine edit dialogs and as the goals adapter's
 * UID callback. Only onDialogPositiveClickER changes stored data.
 */
class Daily : AppCompatActivity(), PlanPicker.NewTaskDialogListener,
    GoalsAdapter.UIDAdapterCallback, DialogueRoutineEdit.NewTaskDialogListener  {

    private lateinit var userViewModel: UserViewModel
    private lateinit var userAppDataViewModel: UserAppDataViewModel

    //nav bar
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Accent colour read from the user's color2 in getCustom. It stays 0 until that observer first
     * fires, so a dialog or adapter built before then gets 0.
     */
    var themeColor = 0
    /**
     * Set to false when the stored bg is 0 and to true when it is 1, in getUserAppData.
     */
    var bg = false
    val mF = FirebaseFirestore.getInstance()
    var count: Int? = 0

    /**
     * The pattern gives the full weekday name, a two-digit day, the standalone month name and a
     * four-digit year.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private val dateFormat = SimpleDateFormat("EEEE, dd LLLL yyyy")
    /**
     * Formatted once when the activity is built, so a screen left open past midnight keeps showing
     * the earlier date until it is recreated.
     */
    val currentDate = dateFormat.format(Date())

    /**
     * Two-digit day of the month, captured once at construction like currentDate.
     */
    private val dayFormat = SimpleDateFormat("dd")
    private val currentDateT = dayFormat.format(Date())

    //recycler
    //steps
    private lateinit var stepsViewModel: StepsViewModel
    //stepstouchcallback
    private lateinit var stepsItemTouchCallback: ItemTouchHelper

    val use = 2
    /**
     * These four fields are filled only when the motivation read in onCreate finds a matching
     * motID. Before that, goMotDialog passes empty strings to the dialog.
     */
    private var motImage = ""
    private var motName = ""
    private var motUID = ""
    private var motCat = ""

    //recycler
    private lateinit var rvPlan: RecyclerView
    /**
     * Adapter for today's plan steps. The drag callback in onCreate reorders it through moveStep
     * and updateStepPos.
     */
    private lateinit var adapterPlan: DailyRecyclerViewAdapter
    private lateinit var LMPlan: GridLayoutManager

    private lateinit var rvRit: RecyclerView
    /**
     * Shows today's rituals in one horizontal row, coloured with both theme colours.
     */
    private lateinit var adapterRit: RitualAdapterDaily
    private lateinit var ritLayoutManager: GridLayoutManager

    private lateinit var rvRoutine: RecyclerView
    /**
     * Shows routines due today in one horizontal row.
     */
    private lateinit var adapterRoutine: RoutineAdapterDaily
    private lateinit var LMRoutine: GridLayoutManager

    /**
     * true means no routine is due today. Both flags start false, and showTrigger reads them
     * together.
     */
    private var showRoutine : Boolean = false
    private var showRit : Boolean = false

    /**
     * Secondary theme colour from the user's color3. It is passed to the plan picker and to the
     * ritual and routine adapters.
     */
    var themeColor1 = 0

    private lateinit var ritualsViewModel: RitualsViewModel

    /**
     * Holds "1" for Monday up to "7" for Sunday once getDay runs. Until then it is empty, so no
     * day character can match it.
     */
    var weekDay = ""
    /**
     * Maps Calendar's DAY_OF_WEEK, which counts Sunday as 1 and Saturday as 7, to a Monday-first
     * digit. On a Sunday (1) weekDay becomes "7", and on a Monday (2) it becomes "1". Because each
     * result is a single digit, the filters can compare it with one character of a days string at
     * a time.
     */
    private fun getDay() {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        if (Calendar.MONDAY == day) {
            weekDay = "1"
        } else if (Calendar.TUESDAY == day) {
            weekDay = "2"
        } else if (Calendar.WEDNESDAY == day) {
            weekDay = "3"
        } else if (Calendar.THURSDAY == day) {
            weekDay = "4"
        } else if (Calendar.FRIDAY == day) {
            weekDay = "5"
        } else if (Calendar.SATURDAY == day) {
            weekDay = "6"
        } else if (Calendar.SUNDAY == day) {
            weekDay = "7"
        }
    }

    /**
     * Copied from each user row's userType in UserDetail. A value of 1 hides the premium card and
     * 0 shows it.
     */
    private var premium: Int = 0
    /**
     * Takes a View so it can be bound as a layout onClick handler. Unlike goMot, it keeps this
     * screen on the back stack.
     */
    fun goMotivation(v: View) {
        val intent = Intent(this, Motivation::class.java)
        startActivity(intent)
    }

    fun goRitual(v: View) {
        val intent = Intent(this, Rituals::class.java)
        startActivity(intent)
    }

    fun goalIdeas(v: View) {
        val intent = Intent(this, GoalIdeas::class.java)
        startActivity(intent)
    }

    fun goReads(v: View) {
        val intent = Intent(this, QuickReads::class.java)
        startActivity(intent)
    }

    fun getIdeas(view: View) {
        goIdeas()
    }

    /**
     * Opens DialogEmpower with the current themeColor, so it gets 0 if the theme observer has not
     * fired yet.
     */
    fun goIdeas() {
        val dialog: DialogEmpower =
            DialogEmpower.newInstance(themeColor)
        dialog.show(supportFragmentManager, "newtask")
        dialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait before the layout is inflated.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_daily)

        val uiD = findViewById<LinearLayout>(R.id.mainConD)
        uiD.background = ColorDrawable(getColor(R.color.white))

        //nav bar
        bottomNavigationView = findViewById(R.id.nav_view)
        // The listener field is declared further down but initialised when the activity is
        // constructed, so it exists by the time onCreate runs.
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Marks the Daily tab as the current one, because the listener itself always returns
        // false.
        bottomNavigationView.menu.findItem(R.id.nav_D).isChecked = true

        //motivation of the day
        var random: Int = 0

        // Registered before getUserAppData. Both observe the same allGetter, and each one sets
        // some of the same title and trigger colours.
        getCustom()

        // Lists the whole collection, then fetches each document again by its id. Every fetch
        // compares its motID with the single random pick. So the card is filled by whichever
        // fetched document carries that number, and more than one would fill it in turn.
        mF.collection("Motivation")
            .get()
            .addOnCompleteListener(OnCompleteListener<QuerySnapshot?> { task ->
                if (task.isSuccessful) {
                    var size = task.result!!.size()
                    // Picks a number in 1..size inclusive (0 for an empty collection). Only the
                    // document whose motID equals it fills the card, so with 5 documents the pick
                    // is one of 1 to 5. If no motID matches, the card and loader stay unchanged.
                    random = (1..size).randomOrNull() ?: 0

                    for (document in task.result!!) {
                        val docId = document.id
                        mF.collection("Motivation").document(docId).get()
                            .addOnSuccessListener { documentSnapshot ->
                                val motivation: ModelMotivation? =
                                    documentSnapshot.toObject(ModelMotivation::class.java)

                                // A read that returns after this screen is destroyed fills nothing,
                                // since Glide refuses a destroyed activity.
                                if (motivation != null && motivation.motID == random && !isDestroyed) {
                                    // These fields are asserted non-null, so a matching document
                                    // that lacks any of them throws here.
                                    motImage = motivation.imagePath!!
                                    motName = motivation.motivationName!!
                                    motUID = motivation.motivationUID!!
                                    motCat = motivation.cat!!

                                    val textName: TextView = findViewById(R.id.motGoTextD)
                                    textName.text = motName

                                    val ownerImage: ImageView = findViewById(R.id.motImageSelfD)
                                    //set motivation image
                                    if (motImage != null && motImage != "") {
                                        Glide.with(this).load(motImage).fitCenter().into(ownerImage)

                                        var loader: ConstraintLayout = findViewById(R.id.loader_Daily)
                                        loader.visibility = View.GONE
                                    }
                                }
                            }
                    }
                }
            })

        //get the current weekday
        getDay()

        val ppImage = findViewById<ImageView>(R.id.ppImageD)

        // Registers the user info observer that sets premium, ads and this profile image.
        UserDetail(ppImage)

        //get user data
        getUserAppData()

        // Gives the loader an opaque white background so it covers the motivation card until an
        // image arrives.
        var loader: ConstraintLayout = findViewById(R.id.loader_Daily)
        loader.background =
            ColorDrawable(getColor(R.color.white))

        val pp = findViewById<CardView>(R.id.ppMainD)
        // Opens Account with the same "profBack" extra as the nav_SC tab, but keeps this screen
        // open.
        pp.setOnClickListener {
            val intent = Intent(this, Account::class.java)
            intent.putExtra("profBack","d")
            startActivity(intent)
        }

        //set the current date
        val dateDaily = findViewById<TextView>(R.id.dateDaily)
        dateDaily.text = currentDate

        //recycler view stuff

        //steps
        rvPlan = findViewById<RecyclerView>(R.id.rvPlanD)
        adapterPlan = DailyRecyclerViewAdapter(this, this)
        // A one-column vertical grid, so steps stack like a list and a drag only meets rows above
        // or below.
        LMPlan = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)
        rvPlan.setLayoutManager(LMPlan)
        rvPlan.setAdapter(adapterPlan)

        // Nested scrolling is off and the size is fixed, so the list scrolls with the enclosing
        // layout instead of on its own.
        rvPlan.isNestedScrollingEnabled = false
        rvPlan.setHasFixedSize(true)

        // Registers the steps observer for type-2 steps. getRoutine later adds a second observer
        // on the same step data.
        checkPlan()

        //ritual
        rvRit = findViewById<RecyclerView>(R.id.rvRitD)
        adapterRit = RitualAdapterDaily(this, this)
        // A one-row horizontal grid, so rituals scroll sideways.
        ritLayoutManager = GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)

        rvRit.layoutManager = ritLayoutManager
        rvRit.adapter = adapterRit
        rvRit.isNestedScrollingEnabled = false
        rvRit.setHasFixedSize(true)

        // Registered after getDay, so the weekDay comparison in the observer has a value.
        checkRit()

        //routine
        rvRoutine = findViewById(R.id.rvRoutineD)
        adapterRoutine = RoutineAdapterDaily(this, this)
        LMRoutine = GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)

        rvRoutine.layoutManager = LMRoutine
        rvRoutine.adapter = adapterRoutine
        rvRoutine.isNestedScrollingEnabled = false
        rvRoutine.setHasFixedSize(true)

        //get routine
        getRoutine()

        // Both flags are still false at this point, so this call hides ritualTriggerCon until the
        // observers report.
        showTrigger()

        //go to premium activity
        var premiumMain = findViewById<CardView>(R.id.premiumMainD)
        // Opens Premium with the "activity" extra set to "d". UserDetail hides this card when
        // userType is 1.
        premiumMain.setOnClickListener {
            val intent = Intent(this, Premium::class.java)
            intent.putExtra("activity","d")
            startActivity(intent)
        }

        //plan picker
        var planPickerFab = findViewById<FloatingActionButton>(R.id.planPicker)
        planPickerFab.setOnClickListener {
            planPicker()
        }

        //motivation of the day
        var motImagev = findViewById<ImageView>(R.id.motImageSelfD)
        motImagev.setOnClickListener {
            goMotDialog()
        }

        // Drag flags cover all four directions and the swipe flags are 0, so rows can be dragged
        // but never swiped, and onSwiped is never reached.
        stepsItemTouchCallback = ItemTouchHelper( object: ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.START or ItemTouchHelper.END, 0){
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // This is the same object as adapterPlan, because the helper is attached only to
                // rvPlan.
                val adapter = recyclerView.adapter as DailyRecyclerViewAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // Dragging row 2 onto row 0 calls moveStep(2, 0), and then notifyItemMoved
                // animates the one row. Returning true lets the drag continue through further
                // targets.
                adapterPlan.moveStep(from, to)
                adapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
            }

            // Runs once when the drag is released. So positions are saved once per drag here, not
            // at every intermediate move.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                //set the pos of the moved rv
                adapterPlan.updateStepPos()
            }


            //Called when a viewHolder is swiped by the user.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

        })

        // Must follow the assignment above, and startDragging relies on this helper being
        // attached.
        stepsItemTouchCallback.attachToRecyclerView(rvPlan)
    }

    /**
     * Each emitted row applies its bg setting in turn, so with several rows the last one decides
     * the look. A bg value other than 0 or 1 leaves the views unchanged. An empty list inserts a
     * default row instead of styling anything.
     */
    private fun getUserAppData() {
        userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        userAppDataViewModel.allGetter.observe(this) { user ->
            if (user.size != 0) {
                user?.let { users ->
                    for (app in users) {
                        // A bg of 0 hides the profile image and its overlay and gives the ritual
                        // prompt a white background with sText text.
                        if (app.bg == 0) {
                            bg = false
                            var ppImage = findViewById<ImageView>(R.id.ppImageD)
                            ppImage.visibility = View.GONE

                            var ppImageOverlay = findViewById<ImageView>(R.id.ppImageDOverlay)
                            ppImageOverlay.visibility = View.GONE

                            //change rit trigger color and text

                            var con = findViewById<ConstraintLayout>(R.id.ritualTriggerCon)
                            con.setBackgroundColor(getColor(R.color.white))

                            var text = findViewById<TextView>(R.id.ritualTrigger)
                            text.setTextColor(getColor(R.color.sText))
                        } else if (app.bg == 1) {
                            // A bg of 1 shows the profile image with its overlay and turns the
                            // prompt text and the ritual and motivation titles white over a
                            // transparentBlack background, replacing the c5 title colour that
                            // setTheme sets.
                            bg = true
                            var ppImage = findViewById<ImageView>(R.id.ppImageD)
                            ppImage.visibility = View.VISIBLE

                            var ppImageOverlay = findViewById<ImageView>(R.id.ppImageDOverlay)
                            ppImageOverlay.visibility = View.VISIBLE

                            //set text color
                            var text = findViewById<TextView>(R.id.ritualTrigger)
                            text.setTextColor(getColor(R.color.white))

                            //change rit trigger color and text

                            var con = findViewById<ConstraintLayout>(R.id.ritualTriggerCon)
                            con.setBackgroundColor(getColor(R.color.transparentBlack))

                            var text2 = findViewById<TextView>(R.id.ritTitle)
                            text2.setTextColor(getColor(R.color.white))

                            text2 = findViewById<TextView>(R.id.motTitle)
                            text2.setTextColor(getColor(R.color.white))
                        }
                    }
                }
            } else {
                // This branch runs only when no UserAppData row exists. It stores this default row
                // so the screen has theme and bg data to read.
                var user1 = UserAppData(99,R.color.t99a,R.color.t99b,R.color.t99c,R.color.t99d,R.color.t99e,1,1,0,
                    0,0,"","","","","",false,false,false)
                userAppDataViewModel.insert(user1)
            }
        }
    }

    /**
     * Passes the motivation fields saved by the Firestore read, empty if no document has matched
     * yet.
     */
    private fun goMotDialog() {
        val dialog: DialogueMotivationView =
            DialogueMotivationView.newInstance(
                motUID,
                motImage,
                motName,
                1,
                motCat,
                false
            )
        dialog.show(supportFragmentManager, "newtask")
    }

    /**
     * Unlike goMotivation, this closes the daily screen after starting Motivation.
     */
    fun goMot(view: View) {
        val intent = Intent(this, Motivation::class.java)
        startActivity(intent)
        finish()
    }

    fun goRit(view: View) {
        val intent = Intent(this, Rituals::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Opens the plan picker with themeColor1. Its result comes back through
     * onDialogPositiveClick7.
     */
    private fun planPicker() {
        val dialog: PlanPicker =
            PlanPicker.newInstance(themeColor1)
        dialog.show(supportFragmentManager, "newtask")
        dialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Starts a drag on the given row through the same helper, so onMove and clearView above handle
     * it. This needs onCreate to have built stepsItemTouchCallback.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        stepsItemTouchCallback.startDrag(viewHolder)
    }



    /**
     * A ritual is added once for each character of its days string that equals weekDay. With days
     * "135" on a Wednesday (weekDay "3") it is added once, a repeated digit would add it twice,
     * and null days throws.
     */
    private fun checkRit() {
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        ritualsViewModel.allRituals.observe(this) { ritual ->
            ritual?.let { rituals ->
                val todayRituals = ArrayList<DataRituals>()
                val ritUID = ArrayList<Map<DataRituals, String>>()
                for (rit in rituals) {
                    val days = rit.days

                    for (i in days!!.indices) {

                        if (days[i].toString() == weekDay) {

                            todayRituals.add(rit)
                            ritUID.add(mapOf(rit to rit.ritualUID))
                        }
                    }
                }

                //sort today's rituals by time
                if (todayRituals.size > 1) {
                    // Only todayRituals is sorted, so ritUID keeps the order in which the rituals
                    // were found.
                    todayRituals.sortBy { it.time }
                }

                //set show rit value

                if (todayRituals.isEmpty()) {
                    // true tells showTrigger that no ritual falls on today.
                    showRit = true
                    //set visibility to gone
                    val rv = findViewById<RecyclerView>(R.id.rvRitD)
                    rv.visibility = View.GONE
                } else {
                    showRit = false
                    val rv = findViewById<RecyclerView>(R.id.rvRitD)
                    rv.visibility = View.VISIBLE

                    // Hands both lists and both theme colours to the adapter, then redraws every
                    // row.
                    adapterRit.setRituals(todayRituals, ritUID, themeColor,themeColor1)
                    adapterRit.notifyDataSetChanged()
                }

                // Runs after every ritual update so the prompt reflects the newest flag.
                showTrigger()
            }
        }
    }

    /**
     * Shows the ritual prompt only when both lists are empty and hides it only when both have
     * items. If exactly one is empty, for example showRit true and showRoutine false, the
     * visibility is left as it was.
     */
    private fun showTrigger() {
        if (showRit && showRoutine) {
            findViewById<ConstraintLayout>(R.id.ritualTriggerCon).visibility =
                View.VISIBLE
        } else if (!showRit && !showRoutine) {
            findViewById<ConstraintLayout>(R.id.ritualTriggerCon).visibility =
                View.GONE
        }
    }

    /**
     * Keeps steps whose type is 2 and whose routine is 0, regardless of weekday. Any other type
     * falls through the when and is skipped.
     */
    private fun checkPlan() {
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this) { step ->
            step?.let { steps ->
                val todaySteps = ArrayList<DataSteps>()
                val stepUID = ArrayList<Map<DataSteps, String>>()
                for (ste in steps) {
                    when (ste.type) {
                        2 -> if (ste.routine == 0) {

                            todaySteps.add(ste)
                            stepUID.add(mapOf(ste to ste.stepUID))
                        }

                    }
                }

                if (todaySteps.size > 1) {
                    // Sorted by dailypos, the field that drag reordering works on. stepUID keeps
                    // the original order.
                    todaySteps.sortBy { it.dailypos }
                }

                // With no matching steps, the helper layout stepsTriggerCon replaces the list.
                if (todaySteps.isEmpty()) {
                    val helper = findViewById<ConstraintLayout>(R.id.stepsTriggerCon)
                    helper.visibility = View.VISIBLE
                    val rv = findViewById<RecyclerView>(R.id.rvPlanD)
                    rv.setVisibility(View.GONE)
                } else {

                    val helper = findViewById<ConstraintLayout>(R.id.stepsTriggerCon)
                    helper.visibility = View.GONE
                    val rv = findViewById<RecyclerView>(R.id.rvPlanD)
                    rv.setVisibility(View.VISIBLE)


                    adapterPlan.setSteps(todaySteps, stepUID)
                    adapterPlan.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * ViewModelProvider returns the same StepsViewModel for this activity, so this adds a second
     * observer on allSteps. Every steps change then runs both checkPlan and this filter.
     */
    private fun getRoutine() {
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this) { routine ->
            routine?.let { steps ->
                val routineA = ArrayList<DataSteps>()
                val routineUID = ArrayList<Map<DataSteps, String>>()
                for (rout in steps) {
                    val days = rout.days

                    for (i in days!!.indices) {
                        // Requires routine to be 1 and a days character equal to weekDay. For the
                        // same days string, this adds a routine as often as checkRit would add a
                        // ritual.
                        if (days[i].toString() == weekDay && rout.routine == 1) {

                            routineA.add(rout)
                            routineUID.add(mapOf(rout to rout.stepUID))

                        }
                    }
                }

                if (routineA.size > 1) {
                    // Routines are ordered by cat. routineUID is not reordered.
                    routineA.sortBy { it.cat }
                }

                if (routineA.isEmpty()) {
                    // true means no routine is scheduled today; a routine just removed leaves the
                    // list.
                    showRoutine = true
                    adapterRoutine.setRoutine(routineA, routineUID, themeColor1)
                } else {

                    showRoutine = false

                    // Only a non-empty list triggers a full redraw here.
                    adapterRoutine.setRoutine(routineA, routineUID, themeColor1)
                    adapterRoutine.notifyDataSetChanged()
                }

                showTrigger()
            }
        }
    }

    /**
     * Each tab starts its screen and finishes this one. The Daily tab does this too, so it reopens
     * the daily screen.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_D -> {
                    // go to the Daily
                    val intent = Intent(this@Daily, Daily::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_P -> {
                    // go to the Planner
                    val intent2 = Intent(this@Daily, Planner::class.java)
                    startActivity(intent2)
                    finish()
                }
                R.id.nav_VB -> {
                    // go to the Vision Board
                    val intent3 = Intent(this@Daily, VisionBoard::class.java)
                    startActivity(intent3)
                    finish()
                }
                R.id.nav_SC -> {
                    // go to the Account
                    val intent4 = Intent(this@Daily, Account::class.java)
                    // Sends the same "profBack" value as the profile card click.
                    intent4.putExtra("profBack","d")
                    startActivity(intent4)
                    finish()
                }
            }
            // Returning false tells the view not to mark the tapped item as selected.
            false
        }

    /**
     * For each user row, this sets premium, asks FirebaseServices to set up the ad views for that
     * userType, toggles the premium card and loads the profile picture. With several rows, the
     * last one decides what is shown.
     */
    private fun UserDetail(img: ImageView ) {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this) { user ->
            user?.let { users ->
                for (user in users) {

                    premium = user.userType

                    val mAdView = findViewById<AdView>(R.id.adView_Dash)
                    //ads
                    val firebaseServices = FirebaseServices()
                    firebaseServices.fetchAds(
                        user.userType,
                        findViewById(R.id.adPlaceholderDash),
                        findViewById(R.id.borderDash),
                        mAdView,
                        this
                    )

                    //if user is premium then remove go premium card view

                    if (premium == 1) {
                        // This local name shadows the premium field inside the branch.
                        var premium = findViewById<CardView>(R.id.premiumMainD)
                        premium.visibility = View.GONE
                    } else if (premium == 0) {
                        var premium = findViewById<CardView>(R.id.premiumMainD)
                        premium.visibility = View.VISIBLE
                    }

                    //set profile image
                    if (user.profileImage != null && user.profileImage != "") {
                        // getExternalFilesDir returns null when shared storage is unavailable, and
                        // the assertion then throws.
                        val directory: File =
                            applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                        val myPath = File(directory, "vb")
                        // The picture is looked up as the file named by profileImage inside the
                        // "vb" folder under the app's external Pictures directory.
                        var pathName: String = myPath.path + "/" + user.profileImage
                        var myProfileImage = File(pathName)
                        // decodeFile returns null when the file is missing or cannot be decoded.
                        val myBitmap = BitmapFactory.decodeFile(myProfileImage.path)
                        Glide.with(this).load(myBitmap).fitCenter().into(img)
                    } else {
                        //set default profile picture
                        val defaults = Defaults()
                        // Used when profileImage is null or empty.
                        defaults.setProfilePic(img)
                    }
                }
            }
        }
    }

    //hide keyboard
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch while a view holds focus hides the soft keyboard. The event is then dispatched
        // normally, so the tap still reaches its target.
        if (currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    //Back button pressed listener
    override fun onBackPressed() {
        // The default handling closes this screen, and then VisionBoard is started, so back always
        // leads to the vision board.
        super.onBackPressed()
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
    }

    override fun onDialogPositiveClick7(dialog: DialogFragment) {
        // The plan picker's positive result only makes the dialog cancelable and changes no data.
        dialog.isCancelable = true
    }

    override fun getUID(result: String) {
    }

    /**
     * Saves a routine edited from DialogRoutine's menu as ViewGoal does: the stored row gets the
     * new name, note, days and time, its old alarms are cancelled and the new ones scheduled.
     */
    override fun onDialogPositiveClickER(dialog: DialogFragment, step: String, routine: Int, days: String, note: String, uid: String, time: String) {
        // Looks up the row by uid in the list the view model currently holds. Nothing is saved if
        // that list is not loaded yet or has no row with this UID.
        stepsViewModel.allSteps.value.orEmpty().find { it.stepUID == uid }?.let { stepsViewModel.updateRoutine(it, step, note, days, time, routine) }
    }

    override fun onDialogNegativeClickER(dialog: DialogFragment) {
    }

    /**
     * Each row's colour fields are resource ids resolved through getColor, so an id that is not a
     * colour resource throws. With several rows, the last one sets the theme.
     */
    private fun getCustom() {
        //get themes from db
        val appDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        appDataViewModel.allGetter.observe(this) { user ->
            user?.let { users ->
                for (app in users) {
                    //get theme from DB here and run the function below
                    setTheme(
                        getColor(app.color1),
                        getColor(app.color2),
                        getColor(app.color3),
                        getColor(app.color4),
                        getColor(app.color5)
                    )

                    if (themeColor == 0) {
                        themeColor = getColor(R.color.colorAccent5)
                    }

                    // Overwritten on every emission, so dialogs and adapters built after the first
                    // update get the stored colours.
                    themeColor = getColor(app.color2)
                    themeColor1 = getColor(app.color3)

                }
            }
        }
    }

    /**
     * c1 colours the bottom bar and c3 its icons and labels. c5 colours the system navigation bar,
     * the ritual card and three titles, and c4 colours the plan picker button's fill and ripple.
     */
    private fun setTheme(c1: Int, c2: Int, c3: Int, c4: Int, c5: Int) {
        // navigationBarColor only takes effect while the window draws its system bar backgrounds,
        // so this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        bottomNavigationView.setBackgroundColor(c1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(c3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(c3)

        window.navigationBarColor = c5

        // c5 also colours the ritual and motivation titles, which getUserAppData later turns white
        // when bg is 1.
        var ritT = findViewById<CardView>(R.id.ritTCardD)
        ritT.setCardBackgroundColor(c5)

        var stepsT  = findViewById<TextView>(R.id.stepsTitleDaily)
        stepsT.setTextColor(c5)

        var ritTi = findViewById<TextView>(R.id.ritTitle)
        ritTi.setTextColor(c5)

        var text = findViewById<TextView>(R.id.motTitle)
        text.setTextColor(c5)

        var planPicker = findViewById<FloatingActionButton>(R.id.planPicker)
        planPicker.backgroundTintList = ColorStateList.valueOf(c4)
        findViewById<FloatingActionButton>(R.id.planPicker).setRippleColor(ColorStateList.valueOf(c4))
    }

    /**
     * d is a drawable resource id, which is copied and tinted by multiplying it with color before
     * being set on the button.
     */
    fun setFABColor(button: FloatingActionButton, color: Int, d: Int) {
        val drawable = this.resources.getDrawable(d)
        // A new drawable from the constant state, then mutated, keeps the colour filter off other
        // users of the same resource. A drawable without a constant state throws on the assertion.
        val wrapped: Drawable = drawable.constantState!!.newDrawable()
        wrapped.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(wrapped)
    }
}

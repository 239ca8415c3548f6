/*
 * Runs a daily intro screen that shows a random motivation, today's rituals and the user's daily
 * steps, and lets the user continue only once at least one daily step exists. onCreate starts a
 * Firestore lookup that fills the motivation header. It also registers observers on four view
 * models, which restyle the background, load the profile picture and fill the two lists whenever
 * their data changes. checkPlan's observer sets taskCompleted, which goNext reads before moving
 * on. Dragging a step calls moveStep on the plan adapter for each move, then updateStepPos once
 * when the drop finishes.
 */
package com.q61.vb

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Plan.PlanPicker
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Calendar

/**
 * The activity is passed as both constructor arguments of each list adapter, and it receives the
 * plan picker's positive click through the listener interface.
 */
class IntroDaily : AppCompatActivity(), PlanPicker.NewTaskDialogListener, GoalsAdapter.UIDAdapterCallback {
    /**
     * Used only by the motivation lookup in onCreate.
     */
    val mF = FirebaseFirestore.getInstance()

    private lateinit var userViewModel: UserViewModel
    private lateinit var userAppDataViewModel: UserAppDataViewModel
    private lateinit var ritualsViewModel: RitualsViewModel
    private lateinit var stepsViewModel: StepsViewModel

    private lateinit var adapterPlan: IntroDailyRecyclerViewAdapter
    private lateinit var rvPlan: RecyclerView
    private lateinit var LMPlan: GridLayoutManager
    private lateinit var stepsItemTouchCallback: ItemTouchHelper

    private lateinit var adapterRit: IntroRitualAdapterDaily
    private lateinit var rvRit: RecyclerView
    private lateinit var LMRit: GridLayoutManager

    /**
     * Mirrors the bg value from the user app data: 1 sets it true and 0 sets it false. Any other
     * value leaves the previous state.
     */
    var bg = false
    var count: Int? = 0
    /**
     * These stay empty until the matching motivation document arrives, and goMotDialog passes them
     * as they are at tap time.
     */
    private var motImage = ""
    private var motName = ""
    private var motUID = ""
    private var motCat = ""
    /**
     * Written only by the steps observer: true when at least one daily step exists, false before
     * the first delivery or when none remain.
     */
    var taskCompleted = false
    val use = 2

    /**
     * Holds "1" to "7" once getDay has run, and is empty before that.
     */
    var weekDay = ""

    // Maps the calendar day to the app's day numbering (Monday = "1" ... Sunday = "7")
    private fun getDay() {
        val currentDate = Calendar.getInstance()
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so the chain shifts it. Sunday (1)
        // becomes "7" and Monday (2) becomes "1".
        val day = currentDate.get(Calendar.DAY_OF_WEEK)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is fixed before the layout is inflated, so the screen is never built in
        // landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.intro_daily)
        val main = findViewById<ConstraintLayout>(R.id.mainConD)
        main.background = ColorDrawable(this.getColor(R.color.white))
        // Together with the translucent navigation flag and hideSystemUI, this lays the layout out
        // behind the status and navigation bars.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        hideSystemUI()

        // Pick a random motivation and show the one whose ID matches
        var motRandom = 0
        // The whole collection is read once, then every document is fetched again by ID. Each
        // fetch's callback checks its own motID against motRandom, so only documents with that
        // motID fill the header.
        mF.collection("Motivation").get().addOnCompleteListener {
            if (it.isSuccessful) {
                val size = it.result!!.size()
                // Picks a number from 1 to size (0 for an empty collection) and shows the document
                // whose motID equals it, so motIDs are expected to run 1..size with no gaps.
                motRandom = (1..size).randomOrNull() ?: 0
                // Example: with 3 documents and motRandom 2, three separate gets are sent, and
                // only the document whose motID is 2 passes the check.
                for (document in it.result!!) {
                    val documentId: String = document.id
                    mF.collection("Motivation").document(documentId).get()
                        .addOnSuccessListener {
                            val mot = it.toObject(ModelMotivation::class.java)
                            if (mot != null) {
                                if(mot.motID == motRandom){
                                    // The matching document must carry all four fields, because
                                    // each is asserted non-null here.
                                    motImage = mot.imagePath!!
                                    motName = mot.motivationName!!
                                    motUID = mot.motivationUID!!
                                    motCat = mot.cat!!
                                    val motVal = findViewById<TextView>(R.id.motGoTextD)
                                    motVal.text = motName
                                    // The loader overlay is hidden only when the chosen motivation
                                    // has a non-empty image path; otherwise it stays on screen.
                                    if (motImage != "") {
                                        // In Picasso, a height of 0 with a width of 500 scales the
                                        // image proportionally to 500 pixels wide.
                                        val creator = Picasso.get().load(motImage).resize(500, 0)
                                        creator.into(findViewById<ImageView>(R.id.motImageSelfD))
                                        findViewById<ConstraintLayout>(R.id.loader_Daily).visibility = View.GONE
                                    }
                                }
                            }
                        }
                }
            }
        }
        // weekDay must be set before checkRit's observer filters rituals against it. LiveData
        // delivers to observers only once the activity is started, after this call.
        getDay()
        getUserAppData()
        UserDetail(findViewById(R.id.ppImageD))
        val loaderCon = findViewById<ConstraintLayout>(R.id.loader_Daily)
        loaderCon.background = ColorDrawable(this.getColor(R.color.white))

        findViewById<CardView>(R.id.ppMainD).setOnClickListener {
            val intent = Intent(this, Account::class.java)
            intent.putExtra("profBack", "d")
            startActivity(intent)
        }

        rvPlan = findViewById<RecyclerView>(R.id.rvPlanD)
        adapterPlan = IntroDailyRecyclerViewAdapter(this, this)
        LMPlan = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        rvPlan.layoutManager = LMPlan
        rvPlan.adapter = adapterPlan
        rvPlan.isNestedScrollingEnabled = false
        rvPlan.setHasFixedSize(true)
        checkPlan()

        rvRit = findViewById<RecyclerView>(R.id.rvRitD)
        adapterRit = IntroRitualAdapterDaily(this, this)
        // The rituals scroll horizontally in one row. Their adapter is attached inside the rituals
        // observer rather than here.
        LMRit = GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)
        rvRit.layoutManager = LMRit
        rvRit.isNestedScrollingEnabled = false
        rvRit.setHasFixedSize(true)
        checkRit()

        findViewById<FloatingActionButton>(R.id.planPicker).setOnClickListener {
            planPicker()
        }

        findViewById<ImageView>(R.id.motImageSelfD).setOnClickListener {
            goMotDialog()
        }

        // Dragging is allowed in all four directions, and the swipe flags are 0, so items cannot
        // be swiped away.
        stepsItemTouchCallback =
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    val adapter = recyclerView.adapter as IntroDailyRecyclerViewAdapter
                    // The adapter's data is moved first and the view is notified second, so the
                    // move animation matches the adapter's new order.
                    val from = viewHolder.adapterPosition
                    val to = target.adapterPosition
                    adapterPlan.moveStep(from, to)
                    adapter.notifyItemMoved(from, to)
                    return true
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    super.onSelectedChanged(viewHolder, actionState)
                }

                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)

                    // clearView runs once after the drop, so positions are written once per drag
                    // rather than on every intermediate move.
                    adapterPlan.updateStepPos()
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                }
            })
        stepsItemTouchCallback.attachToRecyclerView(rvPlan)
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        // With IMMERSIVE plus the hide flags, the bars stay hidden until the user swipes from a
        // screen edge. The LAYOUT flags keep content sized as if the bars were absent.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Opens VisionBoard directly, without the daily-step check that goNext applies.
     */
    fun skip(view: View) {
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
    }

    fun goNext(view: View) {
        // Until the steps observer has delivered a non-empty list, this shows the toast instead of
        // opening IntroFinal.
        if (taskCompleted) {
            val intent = Intent(this, IntroFinal::class.java)
            startActivity(intent)
        } else {
            Toast.makeText(this, "Pick a step to move forward", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getUserAppData() {
        userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // Every row is applied in turn, so the last row's bg value decides the final visibility.
        // Setting 1 also turns both section titles white.
        userAppDataViewModel.allGetter.observe(this, Observer { getter ->
            getter?.let {
                for (g in getter) {
                    if (g.bg == 0) {
                        bg = false
                        findViewById<ImageView>(R.id.ppImageD).visibility = View.GONE
                        findViewById<ImageView>(R.id.ppImageDOverlay).visibility = View.GONE
                    } else if (g.bg == 1) {
                        bg = true
                        findViewById<ImageView>(R.id.ppImageD).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ppImageDOverlay).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ritTitle).setTextColor(this.getColor(R.color.white))
                        findViewById<TextView>(R.id.motTitle).setTextColor(this.getColor(R.color.white))
                    }
                }
            }
        })
    }

    private fun UserDetail(img: ImageView) {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, Observer { user ->
            user?.let {
                for (u in user) {
                    if (u.profileImage != null && u.profileImage != "") {
                        val file =
                            File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb").path + "/" + u.profileImage
                        val file2 = File(file).absoluteFile
                        val creator = Picasso.get().load(file2).resize(500, 0)
                        creator.into(img)
                    } else {
                        // Rows whose profileImage is null or empty get the default picture
                        // instead.
                        Defaults().setProfilePic(img)
                    }
                }
            }
        })
    }

    private fun goMotDialog() {
        val dialog = DialogueMotivationView.newInstance(motUID, motImage, motName, 1, motCat, false)
        dialog.show(supportFragmentManager, "newtask")
    }

    private fun planPicker() {
        // The picker gets the accent color, and its positive click comes back through
        // onDialogPositiveClick7.
        val dialog = PlanPicker.newInstance(getColor(R.color.colorAccent5))
        dialog.show(supportFragmentManager, "newtask")
        dialog.activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Starts a drag on the given holder through the ItemTouchHelper built in onCreate, so it can
     * only be used after onCreate has run.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        stepsItemTouchCallback.startDrag(viewHolder)
    }

    private fun checkRit() {
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        ritualsViewModel.allRituals.observe(this, Observer { allRituals ->
            if (!allRituals.isEmpty()) {
                val rituals = ArrayList<DataRituals>()
                // Each kept ritual gets a one-entry map from ritual to ritualUID. Only the rituals
                // list is sorted later, so ritualsID stays in filter order.
                val ritualsID: ArrayList<Map<DataRituals, String>> = ArrayList<Map<DataRituals, String>>()
                var result = mapOf<DataRituals, String>()
                // Keep only the rituals scheduled for today
                for (x in allRituals) {
                    // A ritual whose days repeats today's number is added once per repeat. Each
                    // day is compared by its string form, so a stored 3 matches "3" on Wednesday.
                    for (day in x.days) {
                        if(day.toString() == weekDay){
                            rituals.add(x)
                            result = mapOf<DataRituals, String>(x to x.ritualUID)
                            ritualsID.add(result)
                        }
                    }
                }
                if(rituals.size > 1){
                    // sortBy is stable, so rituals with equal time keep their filter order.
                    rituals.sortBy { it.time }
                }

                // If no ritual matches today, the list is still shown with no items. The title is
                // hidden only when there are no rituals at all.
                findViewById<RecyclerView>(R.id.rvRitD).visibility = View.VISIBLE
                adapterRit.setRituals(rituals, ritualsID)
                rvRit.adapter = adapterRit
                adapterRit.notifyDataSetChanged()
            } else {
                findViewById<TextView>(R.id.ritTitle).visibility = View.GONE
            }
        })
    }

    private fun checkPlan() {
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        stepsViewModel.allSteps.observe(this, Observer { allSteps ->
            allSteps?.let {
                val steps = ArrayList<DataSteps>()
                val stepUID: ArrayList<Map<DataSteps, String>> = ArrayList<Map<DataSteps, String>>()
                var result = mapOf<DataSteps, String>()
                for (x in allSteps) {
                    // Only steps with type 2 and routine 0 appear in this list and count toward
                    // taskCompleted.
                    if (x.type == 2 && x.routine == 0) {
                        steps.add(x)
                        result = mapOf<DataSteps, String>(x to x.stepUID)
                        stepUID.add(result)
                    }
                }
                if(steps.size > 1){
                    // Ordering by dailypos makes the list follow the stored positions written
                    // after each drag.
                    steps.sortBy { it.dailypos }
                }

                // With no daily steps, the trigger area replaces the list and continuing is
                // blocked.
                if (steps.isEmpty()) {
                    taskCompleted = false
                    findViewById<ConstraintLayout>(R.id.stepsTriggerCon).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvPlanD).visibility = View.GONE
                } else {
                    taskCompleted = true
                    findViewById<ConstraintLayout>(R.id.stepsTriggerCon).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvPlanD).visibility = View.VISIBLE
                    adapterPlan.setSteps(steps, stepUID)
                    adapterPlan.notifyDataSetChanged()
                }
            }
        })
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Any touch on the screen hides the soft keyboard while a view has focus, then the event
        // is dispatched as usual.
        if (currentFocus != null) {
            val imm: InputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDialogPositiveClick7(dialog: DialogFragment) {
        // The picker's positive click makes the picker cancelable.
        dialog.isCancelable = true
    }

    override fun getUID(result: String) {
        TODO("Not yet implemented")
    }

}

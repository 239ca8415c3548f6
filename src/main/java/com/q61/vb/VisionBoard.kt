/*
 * Shows the user's goals and achievements as a board of cards in a RecyclerView, with a bottom
 * navigation bar to the app's other screens and a floating button that opens a small menu to add a
 * goal, add an achievement or visualize. The board's state comes from observed LiveData: user rows
 * set premium, user flow and the billing day, app-data rows set the layout style, background and
 * theme colors, and goal rows fill the counts and the list. onCreate wires views, tabs and the
 * menu, and each onStart registers the theme and layout observers again and attaches a fresh drag
 * helper for reordering cards. The fields goalType, viewType, themeColor, premium and the three
 * counts are shared between the observers and the click handlers. Free users are sent to the
 * Premium screen once their goal or achievement count passes a limit.
 */
package com.q61.vb

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Customize.Customize

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

@Suppress("SpellCheckingInspection")
class VisionBoard : AppCompatActivity(), PurchasesUpdatedListener {
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var fab_main: FloatingActionButton
    private lateinit var addGoal: FloatingActionButton
    private lateinit var addAch: FloatingActionButton
    private lateinit var visualize: FloatingActionButton
    /**
     * Whether the three mini buttons and their labels are showing; mainButton reads it, openMenu
     * sets it true and closeMenu sets it false.
     */
    private var isOpen = false
    private lateinit var fab_open: Animation
    private lateinit var fab_close: Animation
    private lateinit var fab_clock: Animation
    private lateinit var fab_anticlock: Animation
    private lateinit var addGoalTitle: TextView
    private lateinit var addAchTitle: TextView
    private lateinit var visualizeTitle: TextView
    private lateinit var tab_open: Animation
    private lateinit var adapterVBGrid: VisionBoardGridAdapter
    /**
     * The drag callback calls moveWish on this adapter for each step and updateGoalPos when the
     * drag ends.
     */
    lateinit var adapterVB: VisionBoardAdapter
    private lateinit var goalTab: CardView
    private lateinit var achTab: CardView
    /**
     * Stays 0 until getCustom's observer copies color5 into it, so a tab or dialog styled before
     * that receives 0.
     */
    var themeColor = 0
    private lateinit var userAppDataViewModel: UserAppDataViewModel
    private lateinit var goalsViewModel: GoalsViewModel
    /**
     * The list that currently drives the board; checkGoals drops its observers before replacing
     * it, so only one tab's list updates the cards at a time.
     */
    private var goalsLive: LiveData<List<GoalsData>>? = null
    private lateinit var rvItemTouchCallback: ItemTouchHelper
    lateinit var rv: androidx.recyclerview.widget.RecyclerView
    private lateinit var rvLM: StaggeredGridLayoutManager
    /**
     * Layout style read from the stored vbType; setLayouts maps 1 to 18 to a layout, and 0, the
     * start value, matches none of them.
     */
    private var viewType = 0
    /**
     * True when the stored bg flag is 1, which means the background image and its overlay are
     * shown.
     */
    var bg = false
    /**
     * goalCount and achCount are set by counter's observer and motCount by countMotivation's;
     * AddGoals, AddAch and visualize decide on them.
     */
    private var goalCount = 0
    var motCount = 0
    private var achCount = 0
    /**
     * A child name with a leading slash still resolves under the parent, so this is a "vb" folder
     * under the external storage root.
     */
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    /**
     * 1 for a premium user and 0 otherwise, copied from userType in UserDetail; 0 turns on the
     * goal and achievement limits.
     */
    private var premium: Int = 0
    val mF = FirebaseFirestore.getInstance()
    private lateinit var db: UserRoomDB
    private val activeUser = FirebaseAuth.getInstance()
    /**
     * Read once when the activity is built; FirebaseAuth gives null here when no user is signed
     * in.
     */
    val uid = activeUser.uid
    /**
     * Either "goal" or "achievement"; the tab handlers set it and pass it to setLayouts.
     */
    private var goalType = "goal"
    /**
     * Day of the month on which onCreate sets up billing; 15 until UserDetail copies the user's
     * purDate in.
     */
    private var purDate = 15
    private var userFlow = 0
    private lateinit var mAdView: AdView
    private lateinit var billingClient: BillingClient
    private lateinit var userViewModel: UserViewModel


    /**
     * "dd" yields a two-digit day, so on the 7th currentDateT is "07" and its toInt() is 7; the
     * value is fixed when the activity is built.
     */
    private val dayFormat = SimpleDateFormat("dd")
    private val currentDateT: String = dayFormat.format(Date())
    
    /**
     * Each branch opens another screen and finishes this one, so back from there does not return
     * here; returning false leaves the tapped item unselected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.nav_D ->{
                val intent = Intent(this, Daily::class.java)
                startActivity(intent)
                finish()

            }
            R.id.nav_SC -> {
                val intent = Intent(this, Account::class.java)
                intent.putExtra("profBack", "vb")
                startActivity(intent)
                finish()
            }
            R.id.nav_P -> {
                val intent = Intent(this, Planner::class.java)
                startActivity(intent)
                finish()
            }

        }
        false
    }

    companion object {
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
    }

    /**
     * Asks for at most one permission per call: read first, and write only once read is granted.
     * With neither granted a call requests read only, and write is asked for on a later call.
     */
    private fun imagePermVW() {
        // Check if the permission is not granted
        val context = this
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_STORAGE_PERMISSION_CODE
                )
            } else if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_STORAGE_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and hands off to the parameterless
     * goThemes.
     */
    @SuppressLint("Recycle")
    fun goThemes(view: View) {
        goThemes()
    }

    fun goMotivation(v: View){
        startActivity(Intent(this, Motivation::class.java))
    }

    fun goRitual(v: View){
        startActivity(Intent(this, Rituals::class.java))

    }

    fun goIdeas(v: View){
        startActivity(Intent(this, GoalIdeas::class.java))
    }

    fun goReads(v: View){
        startActivity(Intent(this, QuickReads::class.java))
    }

    @SuppressLint("UseCompatLoadingForDrawables")

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onBackPressed() {
        super.onBackPressed()
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
        finish()
    }

    @SuppressLint("Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed to portrait, so rotation does not recreate the activity and re-run the observers.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_visionboard)
        // A random value from 1 to 12 inclusive picks which drawable Defaults().getLoader returns
        // for the loader image.
        val digit = (1..12).random()
        val loader = findViewById<ImageView>(R.id.loaderImageVB)
        val context = this
        loader.setImageDrawable(ContextCompat.getDrawable(context, Defaults().getLoader(context, digit)))
        val loaderCon = findViewById<LinearLayout>(R.id.vbMainCon)
        loaderCon.background = ColorDrawable(getColor(R.color.white))
        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val vbMenu = bottomNavigationView.menu
        val vbMenuItem   = vbMenu.findItem(R.id.nav_VB)
        // The navigation listener returns false, so the board's own item is marked checked here by
        // hand.
        vbMenuItem.isChecked = true

        //RecyclerView
        adapterVBGrid = VisionBoardGridAdapter(context, this)
        adapterVB = VisionBoardAdapter(context, this)
        // Runs on every create, so a refused permission is asked for again next time.
        imagePermVW()
        goalTab = findViewById(R.id.goalTabCardVB)
        achTab = findViewById(R.id.achTabCardVB)
        rv = findViewById(R.id.rvGoalsVB)
        rv.isNestedScrollingEnabled = false
        // Billing is set up only when today's day matches purDate, e.g. "15" becomes 15 and equals
        // purDate 15. At this point purDate still holds 15, because it is only replaced inside
        // UserDetail's observer, registered further down.
        if (currentDateT.toInt() == purDate)
        {

            setupBillingClient()

        }

        //Floating Action Buttons
        fab_main = findViewById(R.id.addWish_Dashboard)
        addGoal = findViewById(R.id.addWishVB)
        addAch = findViewById(R.id.addAchVB)
        visualize = findViewById(R.id.visualizeVB)

        //Animation
        fab_close = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_close)
        fab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_open)
        tab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_open)
        fab_clock = AnimationUtils.loadAnimation(applicationContext, R.anim.aw_rotate_clock)
        fab_anticlock = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_anticlock)
        addGoalTitle = findViewById(R.id.addWishText)
        addAchTitle = findViewById(R.id.addAchText)
        visualizeTitle = findViewById(R.id.addStepText)
        // Regular and semibold faces mark which tab is selected: the chosen tab gets bold and
        // themeColor, the other regular and pText.
        val norm = ResourcesCompat.getFont(context, R.font.raleway)
        val bold = ResourcesCompat.getFont(context, R.font.raleway_semibold)

        // Every creation starts on the goal tab.
        goalType = "goal"

        val proCard = findViewById<CardView>(R.id.premiumMainVB)
        proCard.setOnClickListener {
            val pro = Intent(this, Premium::class.java)
            pro.putExtra("activity", "vb")
            startActivity(pro)
        }

        // Restyles both tabs and reloads the list for goals with the current viewType, which swaps
        // the observed list in checkGoals.
        goalTab.setOnClickListener {
                goalType = "goal"
                // Start animations
                rv.startAnimation(tab_open)

                // Update UI elements
                findViewById<TextView>(R.id.achTabVB).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.achTabVB).typeface = norm
                findViewById<TextView>(R.id.goalTabVB).setTextColor(themeColor)
                findViewById<TextView>(R.id.goalTabVB).typeface = bold

                // Set layouts
            setLayouts(goalType, viewType)
        }

        // Mirror of the goal tab handler with the styles swapped and goalType set to
        // "achievement".
        achTab.setOnClickListener {
            // Update UI elements
            goalType = "achievement"
            // Start animations
            rv.startAnimation(tab_open)

            findViewById<TextView>(R.id.achTabVB).setTextColor(themeColor)
            findViewById<TextView>(R.id.achTabVB).typeface = bold
            findViewById<TextView>(R.id.goalTabVB).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.goalTabVB).typeface = norm
            setLayouts(goalType, viewType)
        }

        fab_main.setOnClickListener{
            mainButton()
        }

        // onStart calls UserDetail again; the hasObservers guard inside makes this first call the
        // only one that registers.
        val image = findViewById<ImageView>(R.id.ppImageVB)
        UserDetail(image)
        AlarmSchedulerMotivation.updateAlarmsForMotivation(context)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "ClickableViewAccessibility", "ResourceType")
    override fun onStart() {
        super.onStart()
        val sharedFile = File("/data/data/com.q61.vb/shared_prefs/database.xml")

        val image = findViewById<ImageView>(R.id.ppImageVB)
        UserDetail(image)
        getCustom()
        // Runs after getCustom because getCustom removes every allGetter observer of this
        // activity, which would also drop the one registered here.
        getUserAppData()
        // The helper attached at an earlier start comes off the list before a new one goes on.
        if (::rvItemTouchCallback.isInitialized) rvItemTouchCallback.attachToRecyclerView(null)
        // Drag is allowed in all four directions, and swipe flags of 0 turn swiping off.
        rvItemTouchCallback = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or
                    ItemTouchHelper.DOWN or
                    ItemTouchHelper.START or
                    ItemTouchHelper.END,
            0) {
            // Tells the adapter the row moved, then has adapterVB reorder its own data; returning
            // true lets the helper keep dragging from the new position. Dragging item 2 onto item
            // 5 calls notifyItemMoved(2, 5) and moveWish(2, 5).
            override fun onMove(recyclerView: androidx.recyclerview.widget.RecyclerView, viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, target: androidx.recyclerview.widget.RecyclerView.ViewHolder): Boolean {

                val adapter = recyclerView.adapter as VisionBoardAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition

                adapter.notifyItemMoved(from, to)
                adapterVB.moveWish(from, to)



                return true

            }

            //Called when the ViewHolder starts to be dragged or swiped.
            override fun onSelectedChanged(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Fades only the dragged card to 80 percent opacity; other action states leave the
                // view alone.
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && viewHolder != null) {
                    val dragged = viewHolder.itemView
                    dragged.let { dragged.alpha = 0.8f }
                }
            }
            // Runs when the dragged card is dropped, so positions are saved once per drag instead
            // of on every step of onMove.
            override fun clearView(recyclerView: androidx.recyclerview.widget.RecyclerView, viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                adapterVB.updateGoalPos()
        }

        // Swipe flags are 0, so the helper never calls this; the override is required by
        // SimpleCallback.
        override fun onSwiped(
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            direction: Int
        ) {
            return
        }
    })
        rvItemTouchCallback.attachToRecyclerView(rv)

    }
    /**
     * Starts a drag on a given holder without a long press; rvItemTouchCallback is lateinit, so a
     * call before the first onStart throws.
     */
    fun startDragging(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        rvItemTouchCallback.startDrag(viewHolder)
    }

    @SuppressLint("Recycle")
    fun getIdeas(view: View){
        goIdeas()
    }

    @SuppressLint("Recycle")
    fun goIdeas(){
        val empower = DialogEmpower.newInstance(themeColor)
        empower.show(supportFragmentManager, "newtask")
        empower.activity?.getWindow()?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT))
    }

    @SuppressLint("Recycle")
    fun goThemes(){
        val customs = Intent(this, Customize::class.java)
        startActivity(customs)
    }

    /**
     * Picks a layout manager and an item layout for each viewType from 1 to 18, then loads the
     * list through checkGoals; any other value leaves the RecyclerView unchanged. For example 4
     * gives a three-column staggered grid with goal_grid_stag_three, and 11 and 12 reuse the
     * two-column layouts in a single column.
     */
    fun setLayouts(goalType: String, viewType: Int) {

        if (viewType == 1){
            val glTwo = GridLayoutManager(this, 2)
            rv.layoutManager = glTwo
            checkGoals(goalType, R.layout.goal_grid_gradient, viewType)
        }
        else if(viewType == 2){
            rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.goal_grid_stag, viewType)
        }
        else if(viewType == 3){
            val glThree = GridLayoutManager(this, 3)
            rv.layoutManager = glThree
            checkGoals(goalType, R.layout.goal_grid_gradient_three, viewType)
        }
        else if(viewType == 4){
            rvLM = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.goal_grid_stag_three, viewType)

        }
        else if(viewType == 5){
            val glTwo = GridLayoutManager(this, 2)
            rv.layoutManager = glTwo
            checkGoals(goalType, R.layout.layout_e, viewType)
        }
        else if(viewType == 6){
            rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.layout_f, viewType)
        }
        else if(viewType == 7){
            val glTwo = GridLayoutManager(this, 2)
            rv.layoutManager = glTwo
            checkGoals(goalType, R.layout.layout_border, viewType)
        }
        else if(viewType == 8){
            rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.layout_border_stag, viewType)
        }
        else if(viewType == 9){
            val glThree = GridLayoutManager(this, 3)
            rv.layoutManager = glThree
            checkGoals(goalType, R.layout.layout_border_three, viewType)
        }
        else if(viewType == 10){
            rvLM = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.layout_border_stag_three, viewType)
        }
        else if(viewType == 11){
            val glOne = GridLayoutManager(this, 1)
            rv.layoutManager = glOne
            checkGoals(goalType, R.layout.goal_grid_gradient, viewType)
        }
        else if(viewType == 12){
            rvLM = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.goal_grid_stag, viewType)
        }
        else if(viewType == 13){
            val glTwo = GridLayoutManager(this, 2)
            rv.layoutManager = glTwo
            checkGoals(goalType, R.layout.layout_circle, viewType)
        }
        else if(viewType == 14){
            val glTwo = GridLayoutManager(this, 2)
            rv.layoutManager = glTwo
            checkGoals(goalType, R.layout.layout_circle_border, viewType)
        }
        else if(viewType == 15){
            val glThree = GridLayoutManager(this, 3)
            rv.layoutManager = glThree
            checkGoals(goalType, R.layout.layout_circle_three, viewType)
        }
        else if(viewType == 16){
            val glThree = GridLayoutManager(this, 3)
            rv.layoutManager = glThree
            checkGoals(goalType, R.layout.layout_circle_border_three, viewType)
        }
        else if(viewType == 17){
            val glOne = GridLayoutManager(this, 1)
            rv.layoutManager = glOne
            checkGoals(goalType, R.layout.layout_border, viewType)
        }
        else if(viewType == 18){
            rvLM = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            rv.layoutManager = rvLM
            checkGoals(goalType, R.layout.layout_border_stag, viewType)
        }


    }

    /**
     * Each emission applies every app-data row: it sets viewType, reloads the goal list and shows
     * or hides the background from the bg flag, so with several rows the last one wins. An empty
     * list makes it insert a default row, so later emissions carry a row to apply.
     */
    fun getUserAppData() {
        userAppDataViewModel = ViewModelProvider(this@VisionBoard).get(UserAppDataViewModel::class.java)

        userAppDataViewModel.allGetter.observe(
            this,
            {
                if (it.isNotEmpty()) {
                    for (a in it) {
                        viewType = a.vbType
                        setLayouts("goal", viewType)
                        // bg 0 hides the image and overlay and uses sText for the placeholder
                        // title; bg 1 shows them and switches the title to white; other values
                        // change nothing.
                        if (a.bg == 0) {
                            bg = false
                            findViewById<ImageView>(R.id.ppImageVB).visibility = View.GONE
                            findViewById<ImageView>(R.id.ppImageVBOverlay).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.phGoalsTextVB).setTextColor(getColor(R.color.sText))
                        } else if (a.bg == 1) {
                            bg = true
                            findViewById<ImageView>(R.id.ppImageVB).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.ppImageVBOverlay).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.phGoalsTextVB).setTextColor(getColor(R.color.white))
                        }
                    }
                } else {
                    val userApp = UserAppData(
                        99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e,
                        1,
                        1,
                        0, 0, 0, "", "", "", "", "", false,
                        false, false
                    )
                UserAppDataViewModel(application).insert(userApp)
                }
            })
    }

    /**
     * The activity itself receives purchase updates. Once the connection reports OK, current
     * subscriptions are queried and handed to handlePurchase together with the present premium
     * value.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()


        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    handlePurchase(purchaseResult, premium)


                }

            }

            // A lost connection is not retried; billing is only set up again on a later onCreate
            // that falls on purDate.
            override fun onBillingServiceDisconnected() {
            }
        })


    }

    /**
     * Acknowledges every purchase delivered with an OK result, using its token. A non-OK result or
     * a null list does nothing, and the acknowledgement result is not acted on.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The acknowledgment was successful
                    }
                }
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)

            }
        }



    }

    /**
     * Moves the stored user type from the subscription state. A PURCHASED entry while userType is
     * 0 sets it to 1, and an UNSPECIFIED_STATE entry while userType is 1 sets it to 0. An empty
     * list changes nothing, and a null list throws at the non-null assertion.
     */
    fun handlePurchase(purchase: Purchase.PurchasesResult, userType: Int) {
        for (i in purchase.purchasesList!!) {
            // Check if the purchase is in the PURCHASED state
            if (i.purchaseState == Purchase.PurchaseState.PURCHASED && userType == 0) {
                // The user has an active subscription for the item
                userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
                userViewModel.updateUserType(1)

            }
            else if (i.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE && userType == 1){
                userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
                userViewModel.updateUserType(0)
            }
        }

    }


    /**
     * Toggles the floating menu on isOpen.
     */
    private fun mainButton(){
        if (isOpen) {
            closeMenu()
        } else
        {
            openMenu()
        }
    }

    /**
     * Also starts countMotivation, so motCount is filled before the user can tap visualize.
     */
    private fun openMenu() {
        addGoal.startAnimation(fab_open)
        addAch.startAnimation(fab_open)
        visualize.startAnimation(fab_open)
        findViewById<ImageView>(R.id.gradientVB).visibility = View.VISIBLE
        addGoalTitle.visibility = View.VISIBLE
        addAchTitle.visibility = View.VISIBLE
        visualizeTitle.visibility = View.VISIBLE
        fab_main.startAnimation(fab_clock)
        addGoal.isClickable = true
        addAch.isClickable = true
        visualize.isClickable = true
        isOpen = true
        countMotivation()
    }



    /**
     * Called at the end of AddGoals and AddAch and at the start of visualize, so the menu always
     * closes after a choice.
     */
    private fun closeMenu() {
        addGoal.startAnimation(fab_close)
        addAch.startAnimation(fab_close)
        visualize.startAnimation(fab_close)
        findViewById<ImageView>(R.id.gradientVB).visibility = View.INVISIBLE
        addGoalTitle.visibility = View.INVISIBLE
        addAchTitle.visibility = View.INVISIBLE
        visualizeTitle.visibility = View.INVISIBLE
        fab_main.startAnimation(fab_anticlock)
        addGoal.isClickable = false
        addAch.isClickable = false
        visualize.isClickable = false

        isOpen = false
    }

    /**
     * A free user with 7 or more goals is sent to Premium; otherwise the add-goal dialog opens.
     * With goalCount 7 and premium 0 the first branch wins, with 6 the second, and a premium user
     * always gets the dialog.
     */
    fun AddGoals(view: View) {
        when {
            (goalCount > 6 && premium == 0) -> {
                val pro = Intent(this, Premium::class.java)
                pro.putExtra("activity", "vb")
                startActivity(pro)
            }
            (goalCount == 7 || goalCount < 7 || premium == 1) -> {
                val goals = AddGoal.newInstance("vb", themeColor)
                goals.show(supportFragmentManager, "newtask")
                goals.activity?.getWindow()?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT))
            }
        }
        closeMenu()
    }

    /**
     * Same gate for achievements with a limit of 5: a free user with achCount 5 or more sees
     * Premium, one with 4 gets the dialog.
     */
    fun AddAch(view: View){
        when {
            (achCount > 4 && premium == 0) -> {
                val pro = Intent(this, Premium::class.java)
                pro.putExtra("activity", "vb")
                startActivity(pro)


            }
            (achCount < 5 || achCount == 5 || premium == 1) -> {
                val aches = AddAchievement.newInstance("ach", themeColor)
                aches.show(supportFragmentManager, "newtask")
                aches.activity?.getWindow()?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT))
            }
        }
        closeMenu()

    }

    /**
     * The counts are whatever the observers last delivered; only when all three are 0 does a toast
     * replace the dialog.
     */
    fun visualize(view: View) {
        closeMenu()
        if (goalCount == 0 && motCount == 0 && achCount == 0){
            Toast.makeText(this, "You haven't added any goals, achievements or motivational quotes yet", Toast.LENGTH_SHORT).show()
        }
        else{
            val visualize = DialogVisualize.newInstance(themeColor)
            visualize.show(supportFragmentManager, "newtask")
            visualize.activity?.getWindow()?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT))
        }
    }

    /**
     * Removes its own earlier observers first, since checkGoals and UserDetail call it repeatedly.
     * Rows are split by type, and any type other than "goal" or "achievement" is counted in
     * neither. A count of exactly 1 takes the singular label, while 0 and 2 or more take the
     * plural, e.g. "3 " plus the goals string.
     */
    private fun counter(){
        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        goalsViewModel.allGoals.removeObservers(this)
        goalsViewModel.allGoals.observe(this) {
            val goalArrayList = ArrayList<GoalsData>()
            val achArrayList = ArrayList<GoalsData>()

            if (it != null) {
                for (a in it) {
                    if (a.type == "goal") {
                        goalArrayList.add(a)

                    }
                    if (a.type == "achievement") {
                        achArrayList.add(a)

                    }
                }
            }
            achCount = achArrayList.size
            goalCount = goalArrayList.size
            if (goalArrayList.size == 1){
                findViewById<TextView>(R.id.goalTabVB).text = "${goalArrayList.size} "+getString(R.string.goal)
            }
            else {
                findViewById<TextView>(R.id.goalTabVB).text = goalArrayList.size.toString() +" "+ getString(R.string.goals)
            }
            if (achArrayList.size == 1){
                findViewById<TextView>(R.id.achTabVB).text = "${achArrayList.size} "+ getString(R.string.achievement)
            }
            else {
                findViewById<TextView>(R.id.achTabVB).text = achArrayList.size.toString() +" "+ getString(R.string.achievements)
            }

            // An in-app review is asked for on each emission while userFlow is 5 and there are at
            // least 4 goals.
            if (userFlow == 5 && goalCount > 3){
                val rev = Defaults()
                rev.inAppReview(this, this)
            }

        }
    }

    /**
     * Stores the number of motivation entries in motCount whenever the list changes.
     */
    fun countMotivation(){
        val mViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)
        mViewModel.allMotivation.observe(this){
            motCount = it.size


        }
    }

    /**
     * Refreshes the tab counts, then swaps the observed list for the given type. GoalsObserver
     * receives the item layout and viewType chosen in setLayouts.
     */
    fun checkGoals(goalType: String, layout: Int, viewType: Int) {
        counter()
         goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
         // The list of the tab and layout shown before stops updating the board.
         goalsLive?.removeObservers(this)
         goalsLive = goalsViewModel.getAllGoals(goalType)
         goalsLive!!.observe(this, GoalsObserver(this, goalType, layout, viewType))

        }


    /**
     * For each user row it sets premium, loads or hides ads, shows the premium card only when
     * premium is 0, and copies purDate and userFlow. It then refreshes the counts, turns off
     * analytics collection, shows the what's-new dialog while userFlow is 4 or less, creates the
     * notification channels while it is 3 or less, and loads the profile image into img.
     */
    private fun UserDetail(
        img: ImageView
    ) {

        // Invoking user data from room database
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // onCreate and every onStart call this. The observer of the first call stays for the
        // activity's life, so later calls add none and the what's-new dialog shows once.
        if (userViewModel.allUserInfo.hasObservers()) return
        userViewModel.allUserInfo.observe(this, Observer
        { data ->

            data?.let {
                for (a in it) {
                    premium = a.userType
                    mAdView = findViewById(R.id.adView_Dash)
                    val firebaseServices = FirebaseServices()
                    val adPlaceID = findViewById<ConstraintLayout>(R.id.adPlaceholderDash)
                    val border = findViewById<View>(R.id.borderDash)
                    firebaseServices.fetchAds(premium, adPlaceID, border, mAdView, this)

                    if (premium == 1) {
                        findViewById<CardView>(R.id.premiumMainVB).visibility = View.GONE

                    } else if (premium == 0) {

                        findViewById<CardView>(R.id.premiumMainVB).visibility = View.VISIBLE
                    }

                    purDate = a.purDate
                    userFlow = a.userFlow
                    counter()

                    FirebaseAnalytics.getInstance(this)
                        .setAnalyticsCollectionEnabled(false)

                    if (userFlow <= 4) {
                        val dwn = DialogWhatsNew.newInstance(userFlow)
                        dwn.show(supportFragmentManager, "newtask")
                        dwn.activity?.window?.setBackgroundDrawable(
                            ColorDrawable(
                                Color.TRANSPARENT))
                    }


                    if (userFlow <= 3) {
                        createNotificationChannels()
                    }
                    // A stored name such as "p.jpg" is read from the app's external Pictures
                    // folder under vb, e.g. <Pictures>/vb/p.jpg; decodeFile gives null when that
                    // file cannot be decoded. A null or empty name falls back to the default
                    // picture.
                    if (a.profileImage != null && a.profileImage != "") {

                        val wrapper = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        var file = File(wrapper!!, "vb")

                        file =  File(file.path + "/" + a.profileImage)
                        Glide.with(this).load(BitmapFactory.decodeFile(file.path)).fitCenter()
                            .into(img)


                    } else {
                        val defaults = Defaults()
                        defaults.setProfilePic(img)
                    }

                }
            }

        })
    }

    /**
     * A color1 of 0 means no theme is stored, so the default colors with theme id 99 are written
     * instead. Otherwise the five colors are applied and themeColor takes color5, which also
     * styles the goal tab.
     */
    private fun getCustom(){
        val getViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // Every onStart calls this and then getUserAppData, both observing allGetter, so the two
        // observers of the start before are dropped here.
        getViewModel.allGetter.removeObservers(this)
        getViewModel.allGetter.observe(this) {
            if (it != null) {
                for (a in it) {
                    val color1 = a.color1
                    if (color1 == 0) {
                        UserAppDataViewModel(application).updateAllColors(
                            R.color.t99a,
                            R.color.t99b,
                            R.color.t99c,
                            R.color.t99d,
                            R.color.t99e,
                            99
                        )

                    } else {
                        setTheme(
                            getColor(a.color1),
                            getColor(a.color2),
                            getColor(a.color3),
                            getColor(a.color4),
                            getColor(a.color5)
                        )
                        if (themeColor == 0){
                            themeColor = getColor(R.color.colorAccent5)
                        }
                        val bold = ResourcesCompat.getFont(this, R.font.raleway_semibold)
                        themeColor = getColor(a.color5)
                        findViewById<TextView>(R.id.goalTabVB).setTextColor(themeColor)
                        findViewById<TextView>(R.id.goalTabVB).typeface = bold


                    }
                }

            }

        }
    }




    /**
     * Color roles: color1 is the navigation bar background and mini-button icon tint; color2 fills
     * the profile card; color3 colors the nav icons, nav text and placeholder card; color4 colors
     * the labels, button backgrounds and ripples; color5 colors the system navigation bar.
     */
    @SuppressLint("Recycle","NewApi")
    private fun setTheme(
        color1: Int,
        color2: Int,
        color3: Int,
        color4: Int,
        color5: Int
    ) {
        //Main
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        bottomNavigationView.setBackgroundColor(color1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(color3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(color3)
        window.navigationBarColor = color5
        findViewById<ImageButton>(R.id.themesGo).setColorFilter(color4)
        //PP
        findViewById<CardView>(R.id.ppMainVB).setCardBackgroundColor(color2)

        //PH Goals
        findViewById<CardView>(R.id.phGoalsCardVB).setCardBackgroundColor(color3)
        findViewById<TextView>(R.id.addStepText).setTextColor(color4)
        findViewById<TextView>(R.id.addWishText).setTextColor(color4)
        findViewById<TextView>(R.id.addAchText).setTextColor(color4)

        findViewById<FloatingActionButton>(R.id.addAchVB).setFABColor(color1, R.drawable.plus, color4)
        findViewById<FloatingActionButton>(R.id.addWishVB).setFABColor(color1, R.drawable.plus, color4)
        findViewById<FloatingActionButton>(R.id.visualizeVB).setFABColor(color1, R.drawable.plus, color4)
        findViewById<FloatingActionButton>(R.id.addWish_Dashboard).backgroundTintList = ColorStateList.valueOf(color4)
        findViewById<FloatingActionButton>(R.id.addWish_Dashboard).setRippleColor(ColorStateList.valueOf(color4))

    }

    @SuppressLint("UseCompatLoadingForDrawables", "Recycle")
    fun FloatingActionButton.setFABColor(color1: Int, image: Int, color4: Int){

        resources.getDrawable(image).constantState!!.newDrawable()
        setColorFilter(color1)
        backgroundTintList = ColorStateList.valueOf(color4)
        setRippleColor(ColorStateList.valueOf(color4))
    }

    /**
     * Creates three high-importance channels named Rituals, Routines and Motivation with their
     * descriptions; UserDetail calls it only while userFlow is 3 or less.
     */
    fun createNotificationChannels() {
            // Rituals
            val rituals = "Rituals"
            val ritualsDesc = "Notification channel for rituals."
            val ritualImportance = NotificationManager.IMPORTANCE_HIGH
            NotificationHelper.createNotificationChannel(this, ritualImportance, true, rituals, ritualsDesc)

            // Routines
            val routines = "Routines"
            val routinesDesc = "Notification channel for routines."
            val routineImportance = NotificationManager.IMPORTANCE_HIGH
            NotificationHelper.createNotificationChannel(this, routineImportance, true, routines, routinesDesc)

            // Motivation
            val motivation = "Motivation"
            val motivationDesc = "Notification channel for motivation."
            val motivationImportance = NotificationManager.IMPORTANCE_HIGH
            NotificationHelper.createNotificationChannel(this, motivationImportance, true, motivation, motivationDesc)

        }


    fun premiumOn(view: View) {

    }
    }

/*
 * Shows rituals in two tabs: a grid built from the local RitualsViewModel list of DataRituals, and
 * a staggered grid of ritual documents read from the Firestore "Rituals" collection as
 * ModelRituals. onCreate wires the views and then registers several LiveData observers. The theme
 * data restyles the bars and the add button, then re-opens the first tab. The user data sets the
 * premium flag, which drives the ads, the premium card and where the add button leads. Each ritual
 * list is also pushed to AlarmScheduler. favList collects the ritualUIDs of the local rituals and
 * is handed to RitualFSAdapter. Selecting a bottom navigation item starts another activity and
 * finishes this one.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.QuerySnapshot
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class Rituals : AppCompatActivity() {

    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    /**
     * Filled by the first allRituals observer in onCreate with the ritualUID of each emitted
     * ritual. It is only ever appended to, and it is the same list object passed to every
     * RitualFSAdapter built in onCreate.
     */
    val favList: ArrayList<String> = ArrayList()
    private lateinit var fav_tab_open: Animation
    private lateinit var ideas_tab_open: Animation
    private lateinit var ritualsViewModel: RitualsViewModel
    private lateinit var userViewModel: UserViewModel
    private var db: UserRoomDB? = null
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var adapterRit: RitualAdapter
    private lateinit var adapterFSRit: RitualFSAdapter
    /**
     * Holds the observer that fav() registered last, so the next fav() call can detach it before
     * it attaches a new one.
     */
    private var favObserver: Observer<List<DataRituals>>? = null
    /**
     * Holds the userType of the last user row seen. In addRit, 0 leads to the Premium screen and 1
     * leads to AddRitual; any other value makes the add button do nothing.
     */
    private var premium = 0
    /**
     * Holds the theme's color3 and is used for the selected tab label and passed to both adapters.
     * themeColor1 holds color5. Both stay 0 until getCustom's observer has run.
     */
    private var themeColor = 0
    private var themeColor1 = 0
    private lateinit var rvLM: GridLayoutManager
    private lateinit var rvLM2: StaggeredGridLayoutManager
    private var mapper: Map<ModelRituals, String> = emptyMap()
    private var mapperlist = ArrayList<Map<ModelRituals, String>>()
    private val activeUser = FirebaseAuth.getInstance()
    val uid = activeUser.getUid()
    private val dayFormat = SimpleDateFormat("dd")
    private val currentDateT = dayFormat.format(Date())
    private lateinit var favTab: CardView
    private lateinit var ideasTab: CardView
    private lateinit var rvIdeas: RecyclerView
    private lateinit var rvFav: RecyclerView
    private lateinit var fab_main: FloatingActionButton

    /**
     * LiveData observers registered here receive values only once the activity reaches the started
     * state. That is why getCustom's callback, which calls favGO and so uses adapterRit and rvFav,
     * runs only after the assignments further down in this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_rituals)
        val mainBG: LinearLayout = findViewById(R.id.ritMainCon)
        mainBG.background = ColorDrawable(getColor(R.color.white))

        db = UserRoomDB.getInstance(applicationContext)

        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val menu: Menu = bottomNavigationView.getMenu()
        val menuItem: MenuItem = menu.findItem(R.id.nav_SC)
        menuItem.setChecked(true)
        getCustom()
        UserDetail()
        getRitforNotifications()
        favTab = findViewById(R.id.favRitTabCard)
        ideasTab = findViewById(R.id.ideasRitTabCard)
        rvFav = findViewById(R.id.rvFavRit)
        rvIdeas = findViewById(R.id.rvIdeasRit)
        adapterRit = RitualAdapter(this, this)
        rvLM = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        rvFav.layoutManager = rvLM
        adapterRit.notifyDataSetChanged()
        rvFav.isNestedScrollingEnabled = false
        rvFav.setHasFixedSize(true)

        rvLM2 = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvIdeas.layoutManager = rvLM2
        rvIdeas.setHasFixedSize(true)
        rvIdeas.isNestedScrollingEnabled = false
        fab_main = findViewById(R.id.addRit)

        fav_tab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.fav_tab_open)
        ideas_tab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.ideas_tab_open)

        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        // Appends the UID of every ritual in each emission. A second emission therefore adds the
        // UIDs of rituals already listed.
        ritualsViewModel.allRituals.observe(this, object : Observer<List<DataRituals>> {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onChanged(t: List<DataRituals>?) {
                       if (t != null) {
                for (data in t) {
                    favList.add(data.ritualUID)
                }
            }
        }
        })

        // ViewModelProvider returns the existing instance for the same owner and class, so this
        // reassignment yields the same RitualsViewModel object.
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)

        // adapterFSRit is assigned only inside this callback, so it is put on rvIdeas here, and
        // ideas() leaves rvIdeas empty until a ritual document has loaded.
        fetchRitualsData(object : CallList {
            override fun onCallList(value: ArrayList<ModelRituals>) {
                // A new adapter is built on every document load, each time with the growing list
                // and with the theme colors as they are at that moment.
                adapterFSRit = RitualFSAdapter(
                    this@Rituals,
                    value,
                    favList,
                    ritualsViewModel,
                    this@Rituals,
                    themeColor,
                    themeColor1
                )
                rvIdeas.adapter = adapterFSRit
            }
        })

        // The initial state shows the first tab's container and hides the ideas container. fav()
        // then decides whether the trigger panel replaces it.
        val tabHolderFav: RelativeLayout = findViewById(R.id.rvRitFaveCon)
        tabHolderFav.visibility = View.VISIBLE
        val tabHolderIdeas: RelativeLayout = findViewById(R.id.rvRitIdeasCon)
        tabHolderIdeas.visibility = View.GONE

        fav()

        favTab.setOnClickListener {
            favGO()
        }
        ideasTab.setOnClickListener {
            ideasGO()
        }

        fab_main.setOnClickListener {
            addRit()
        }


    }

    /**
     * The callback receives the shared, growing list each time one more ritual document has
     * loaded.
     */
    interface CallList {
        fun onCallList(value: ArrayList<ModelRituals>)
    }

    private fun fetchRitualsData(callList: CallList) {
        val list = arrayListOf<ModelRituals>()
        list.clear()
        val ritualsCollection = FirebaseServices().firestore.collection("Rituals")
        // If the collection query fails, nothing is reported and the callback is never invoked, so
        // the ideas tab keeps no adapter.
        ritualsCollection.get().addOnCompleteListener(OnCompleteListener<QuerySnapshot> {
            if (it.isSuccessful) {
                for (s in it.result!!) {
                    val ritualId = s.id
                    // Each listed ritual document is loaded again by its id
                    val res =
                        FirebaseServices().firestore.collection("Rituals").document(ritualId).get()
                    res.addOnSuccessListener {
                        // If a document no longer exists, toObject returns null and the !! throws
                        // inside the success listener.
                        val ritualsModel = it.toObject(ModelRituals::class.java)!!
                        list.add(ritualsModel)
                        mapper = mapOf(ritualsModel to ritualsModel.ritualUID!!)
                        mapperlist.add(mapper)

                        // Fires once per loaded document, in the order the fetches complete. For
                        // example, with three documents it fires three times, with list sizes 1, 2
                        // and 3.
                        callList.onCallList(list)
                    }.addOnFailureListener {

                    }
                }
            }
        })

    }

    override fun onBackPressed() {
        // The default back handling finishes this activity, and Account is then started in its
        // place.
        super.onBackPressed()
        startActivity(Intent(this, Account::class.java))

    }

    /**
     * Opens Premium with the same "activity" extra that addRit sends when premium is 0.
     */
    fun premiumOn(view: View) {
        val premiumtent = Intent(this, Premium::class.java)
        premiumtent.putExtra("activity", "r")
        startActivity(premiumtent)
    }
    /**
     * Switches to the ideas tab, taking a View so that it fits the click-handler signature.
     */
    fun ritTriggerGo(v: View){
        ideasGO()
    }

    /**
     * Each handled item starts its screen and finishes this one. Returning false means the tapped
     * item is not marked as selected, so nav_SC stays checked as set in onCreate.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_D -> {
                    val daily = Intent(this, Daily::class.java)
                    startActivity(daily)
                    finish()
                }
                R.id.nav_P -> {
                    val planner = Intent(this, Planner::class.java)
                    startActivity(planner)
                    finish()
                }
                R.id.nav_SC -> {
                    val selfCare = Intent(this, Account::class.java)
                    // Unlike the other targets, Account also receives a "profBack" extra of "r".
                    selfCare.putExtra("profBack", "r")
                    startActivity(selfCare)
                    finish()
                }
                R.id.nav_VB -> {
                    val visionBoard = Intent(this, VisionBoard::class.java)
                    startActivity(visionBoard)
                    finish()
                }

            }
            false
        }

    /**
     * Leaves ritualTriggerConR untouched. The observer attached by fav() decides whether the
     * trigger panel or the list container ends up visible.
     */
    private fun favGO() {
        val tabHolderFav: RelativeLayout = findViewById(R.id.rvRitFaveCon)
        tabHolderFav.visibility = View.VISIBLE
        val tabHolderIdeas: RelativeLayout = findViewById(R.id.rvRitIdeasCon)
        tabHolderIdeas.visibility = View.GONE

        fav()
        findViewById<TextView>(R.id.favRitTab).setTextColor(this.themeColor)
        findViewById<TextView>(R.id.ideasRitTab).setTextColor(getColor(R.color.mText))
    }

    private fun ideasGO() {
        // The trigger panel is always hidden on the ideas tab, whatever fav() last chose.
        val tabHolder: ConstraintLayout = findViewById(R.id.ritualTriggerConR)
        tabHolder.visibility = View.GONE
        val tabHolderFav: RelativeLayout = findViewById(R.id.rvRitIdeasCon)
        tabHolderFav.visibility = View.VISIBLE
        val tabHolderIdeas: RelativeLayout = findViewById(R.id.rvRitFaveCon)
        tabHolderIdeas.visibility = View.GONE

        ideas()
        findViewById<TextView>(R.id.ideasRitTab).setTextColor(this.themeColor)
        findViewById<TextView>(R.id.favRitTab).setTextColor(getColor(R.color.mText))
    }



    /**
     * Premium status is read from the field that UserDetail fills in. Before the user data arrives
     * it is still 0, so the add button leads to Premium.
     */
    private fun addRit() {
        if (premium == 0) {
            val premiumtent = Intent(this, Premium::class.java)
            premiumtent.putExtra("activity", "r")
            startActivity(premiumtent)
        } else if (premium == 1) {
            val rit = Intent(this, AddRitual::class.java)
            // With CLEAR_TOP and NEW_TASK set, and this activity finished, AddRitual replaces this
            // screen rather than stacking on it.
            rit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            rit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(rit)
            finish()
        }
    }

    /**
     * Each call replaces the previous observer on allRituals, and the new one is handed the
     * current list at once.
     */
    private fun fav() {
        adapterRit.notifyDataSetChanged()
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        favObserver?.let { ritualsViewModel.allRituals.removeObserver(it) }
        ritualsViewModel.allRituals.observe(this, object : Observer<List<DataRituals>> {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onChanged(t: List<DataRituals>?) {
                if (t != null) {
                    val listData: ArrayList<DataRituals> = ArrayList()
                    // Holds one single-entry map per ritual, pairing it with its ritualUID. It is
                    // passed to setRituals along with listData.
                    val listUID: ArrayList<Map<DataRituals, String>> = ArrayList()
                    var mapper: Map<DataRituals, String> = emptyMap()
                    for (data in t) {
                        if (listData.size > 1) {
                            listData.sortBy { it.time }
                        }
                        listData.add(data)
                        mapper = mapOf(data to data.ritualUID)
                        listUID.add(mapper)
                    }
                    // With no local rituals, the trigger panel replaces the list container, and
                    // the loader is left as it was.
                    if (listData.isEmpty()) {
                        val tabHolder: ConstraintLayout = findViewById(R.id.ritualTriggerConR)
                        tabHolder.visibility = View.VISIBLE
                        val tabHolderFav: RelativeLayout = findViewById(R.id.rvRitFaveCon)
                        tabHolderFav.visibility = View.GONE

                    } else {
                        val tabHolder: ConstraintLayout = findViewById(R.id.ritualTriggerConR)
                        tabHolder.visibility = View.GONE
                        val tabHolderFav: RelativeLayout = findViewById(R.id.rvRitFaveCon)
                        tabHolderFav.visibility = View.VISIBLE
                        adapterRit.setRituals(listData, listUID, themeColor, themeColor1)
                        rvFav.adapter = adapterRit
                        // Here the loader is hidden only once there is at least one ritual to
                        // show; ideas() hides it as well.
                        val loader: ConstraintLayout = findViewById(R.id.loaderBG_Rit)
                        loader.visibility = View.GONE


                    }

                }
            }
        }.also { favObserver = it })
    }

    /**
     * Every emission of allRituals passes each ritual in it to AlarmScheduler, so any change to
     * the list reaches all rituals again.
     */
    private fun getRitforNotifications() {
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        ritualsViewModel.allRituals.observe(this, object : Observer<List<DataRituals>> {

            override fun onChanged(t: List<DataRituals>?) {
                if (t != null) {
                    for (rit in t) {
                        AlarmScheduler.updateAlarmsForRitual(this@Rituals, rit)


                    }
                }
            }
        })

    }


    /**
     * adapterFSRit is assigned only once a ritual document has loaded.
     */
    private fun ideas() {
            if (::adapterFSRit.isInitialized) {
            rvIdeas.adapter = adapterFSRit
            adapterFSRit.notifyDataSetChanged()
            }

            // The loader is hidden even when no ritual document has loaded yet, which leaves
            // rvIdeas without an adapter.
            val loader: ConstraintLayout = findViewById(R.id.loaderBG_Rit)
            loader.visibility = View.GONE
        }





    /**
     * Each user row overwrites premium and requests ads with its own userType, so with several
     * rows the last one decides the state.
     */
    private fun UserDetail() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, object : Observer<List<DataUser>> {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onChanged(t: List<DataUser>?) {
                if (t != null) {
                    for (data in t) {
                        premium = data.userType
                        val adView = findViewById<AdView>(R.id.adView_Dash)
                        FirebaseServices().fetchAds(
                            data.userType,
                            findViewById<ConstraintLayout>(R.id.adPlaceholderDash),
                            findViewById<View>(R.id.borderDash),
                            adView,
                            this@Rituals

                        )
                        // A premium user (1) has the upgrade card hidden; a user with 0 sees it.
                        // Any other value leaves the card unchanged.
                        if (premium == 1) {
                            val premiumButton: CardView = findViewById(R.id.premiumMainRit)
                            premiumButton.visibility = View.GONE
                        } else if (premium == 0) {
                            val premiumButton: CardView = findViewById(R.id.premiumMainRit)
                            premiumButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * The theme fields are color resource ids, resolved through getColor before use. Each row
     * restyles the screen and then calls favGO.
     */
    private fun getCustom() {
        val model = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        model.allGetter.observe(this, object : Observer<List<UserAppData>> {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onChanged(t: List<UserAppData>?) {
                if (t != null) {
                    for (theme in t) {
                        setTheme(
                            getColor(theme.color1),
                            getColor(theme.color2),
                            getColor(theme.color3),
                            getColor(theme.color4),
                            getColor(theme.color5)
                        )
                        if (themeColor == 0) {
                            themeColor = getColor(R.color.colorAccent5)
                        }
                        val fontVal =
                            ResourcesCompat.getFont(this@Rituals, R.font.raleway_semibold)
                        // These values overwrite the colorAccent5 fallback set just above, so each
                        // theme row ends with color3 and color5.
                        themeColor = getColor(theme.color3)
                        themeColor1 = getColor(theme.color5)
                        // Re-running favGO applies the new themeColor to the tab label and
                        // re-attaches the fav() observer. That new observer receives the current
                        // list at once.
                        favGO()
                    }
                }
            }
        })
    }

    /**
     * Role of each color: color1 sets the bottom bar background and the icon multiply tint, color3
     * sets the item icons and text, color4 sets the button fill and ripple, and color5 sets the
     * system navigation bar.
     */
    private fun setTheme(
        color1: Int,
        color2: Int,
        color3: Int,
        color4: Int,
        color5: Int
    ) {
        // The system only paints navigationBarColor while this window flag is set, so the flag is
        // added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        bottomNavigationView.setBackgroundColor(color1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(color3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(color3)
        window.navigationBarColor = color5
        findViewById<FloatingActionButton>(R.id.addRit).setColorFilter(getColor(R.color.white))
        findViewById<FloatingActionButton>(R.id.addRit).backgroundTintList =
            ColorStateList.valueOf(color4)
        findViewById<FloatingActionButton>(R.id.addRit).setRippleColor(ColorStateList.valueOf(color4))
        // Replaces the button image with the plus drawable tinted by color1.
        setFABColor(findViewById(R.id.addRit), color1, R.drawable.plus)

    }

    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int) {
        val d: Drawable = resources.getDrawable(drawable)
        // A new drawable from the constant state, mutated, keeps the color filter from changing
        // other drawables loaded from the same resource, which share that state.
        val wrappedDrawable: Drawable = d.getConstantState()!!.newDrawable()
        // MULTIPLY scales each channel of the image by the color. White pixels take the color
        // exactly, and black pixels stay black. For example, a channel of 255 times 0x80 gives
        // 0x80.
        wrappedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(wrappedDrawable)
    }
}

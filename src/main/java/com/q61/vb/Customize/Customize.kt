/*
 * Hosts a customization screen with three tabs, layouts, colors and backgrounds, each of which
 * swaps its fragment into the customFrag container and adds that switch to the back stack. The
 * bottom navigation bar leaves for another activity and finishes this one. Two LiveData observers
 * feed the screen: stored app data recolors the tab strip, the bottom bar and the system
 * navigation bar and sets themeColor, and user info drives ad loading and the premium card. The
 * tab click handlers write the state field and the app-data observer writes themeColor, and
 * changeState reads both, so either source re-highlights the current tab.
 */
package com.q61.vb.Customize

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.q61.vb.Account
import com.q61.vb.BackgroundFragment
import com.q61.vb.Daily
import com.q61.vb.DataUser
import com.q61.vb.LayoutFragment
import com.q61.vb.Planner
import com.q61.vb.Premium
import com.q61.vb.R
import com.q61.vb.ThemeFragment
import com.q61.vb.UserAppData
import com.q61.vb.UserAppDataViewModel
import com.q61.vb.UserViewModel
import com.q61.vb.VisionBoard
import com.q61.vb.FirebaseServices

class Customize : AppCompatActivity() {

    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Color int for the highlighted tab's text. It stays 0 until the app-data observer runs, and
     * LiveData only delivers once the activity is started, so the ThemeFragment built in onCreate
     * receives 0.
     */
    var themeColor = 0

    /**
     * Selected tab: 0 layouts, 1 colors, 2 backgrounds; changeState does nothing for any other
     * value.
     */
    private var state = 0

    private lateinit var frame: FrameLayout


    /**
     * Each of the four menu ids starts its activity and finishes this one; other ids do nothing.
     * Returning false keeps the tapped item from being shown as selected, so nav_SC stays checked.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.nav_VB -> {
                    val intent = Intent(this@Customize, VisionBoard::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_D -> {
                    val intent = Intent(this@Customize, Daily::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_P -> {
                    val intent = Intent(this@Customize, Planner::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_SC -> {
                    val intent = Intent(this@Customize, Account::class.java)
                    intent.putExtra("profBack", "vb")
                    startActivity(intent)
                    finish()
                }
            }
            return false
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // BOTTOM NAV ----------------------------------------------------------------------------------
        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val item = bottomNavigationView.menu.findItem(R.id.nav_SC)
        item.isChecked = true

        //---------------------------------------------------------------------

        frame = findViewById(R.id.customFrag)
        // Built once per onCreate and reused by the tab handlers, so each click shows the same
        // instance again instead of a new one.
        var themesFrag = ThemeFragment(this, themeColor)
        var layoutFrag = LayoutFragment(this)
        var bgFrag = BackgroundFragment(this)

        // Layouts is the first tab, matching state 0; its highlight only appears once the app-data
        // observer calls changeState.
        goLayout(layoutFrag)


        //TAKE CARE OF USER TYPE---------------
        UserDetail()

        // Registers the app-data observer; its first delivery comes after onStart, when the views
        // used by setTheme and changeState are already in place.
        getCustom()

        val layoutsTab = findViewById<TextView>(R.id.layoutsTabCustom)
        layoutsTab.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                goLayout(layoutFrag)

                // state is set before changeState because changeState reads it to choose the
                // highlighted tab.
                state = 0
                changeState()
            }})

        val colorsTab = findViewById<TextView>(R.id.colorsTabCustom)
        colorsTab.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                goThemes(themesFrag)

                state = 1

                changeState()
            }})

        val BGTab = findViewById<TextView>(R.id.backgroundsTabCustom)
        BGTab.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                goBG(bgFrag)

                state = 2

                changeState()
            }})


    }

    /**
     * Gives the tab matching state themeColor and semibold Raleway, and resets the other two to
     * pText and regular Raleway. For example, state 2 highlights backgrounds and dims layouts and
     * colors. The tab views are looked up again on every call.
     */
    private fun changeState(){

        val ralewayRegular = ResourcesCompat.getFont(this, R.font.raleway)
        val ralewaySemibold = ResourcesCompat.getFont(this, R.font.raleway_semibold)


        if (state == 0){
            val layoutsTab = findViewById<TextView>(R.id.layoutsTabCustom)
            layoutsTab.setTextColor(themeColor)
            layoutsTab.setTypeface(ralewaySemibold)

            val colorsTab = findViewById<TextView>(R.id.colorsTabCustom)
            colorsTab.setTextColor(getColor( R.color.pText))
            colorsTab.setTypeface(ralewayRegular)

            val BGTab = findViewById<TextView>(R.id.backgroundsTabCustom)
            BGTab.setTextColor(getColor( R.color.pText))
            BGTab.setTypeface(ralewayRegular)

        } else if (state == 1){
            val colorsTab = findViewById<TextView>(R.id.colorsTabCustom)
            colorsTab.setTextColor(themeColor)
            colorsTab.setTypeface(ralewaySemibold)

            val layoutsTab = findViewById<TextView>(R.id.layoutsTabCustom)
            layoutsTab.setTextColor(getColor( R.color.pText))
            layoutsTab.setTypeface(ralewayRegular)

            val BGTab = findViewById<TextView>(R.id.backgroundsTabCustom)
            BGTab.setTextColor(getColor( R.color.pText))
            BGTab.setTypeface(ralewayRegular)
        } else if (state == 2){
            val BGTab = findViewById<TextView>(R.id.backgroundsTabCustom)
            BGTab.setTextColor(themeColor)
            BGTab.setTypeface(ralewaySemibold)

            val colorsTab = findViewById<TextView>(R.id.colorsTabCustom)
            colorsTab.setTextColor(getColor( R.color.pText))
            colorsTab.setTypeface(ralewayRegular)

            val layoutsTab = findViewById<TextView>(R.id.layoutsTabCustom)
            layoutsTab.setTextColor(getColor( R.color.pText))
            layoutsTab.setTypeface(ralewayRegular)
        }

    }

    /**
     * Opens Premium with extra "activity" = "C" and leaves this activity running, so returning
     * from Premium lands back here. The unused View parameter fits the form that a layout onClick
     * attribute calls.
     */
    fun premiumOn(view: View) {
        val intent = Intent(this, Premium::class.java)
        intent.putExtra("activity", "C")
        startActivity(intent)
    }

    fun goThemes(themesFrag: ThemeFragment) {

        // Each switch replaces what the container shows and goes onto the back stack; a back press
        // pops the last one as onBackPressed leaves the screen.
        if (!themesFrag.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, themesFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, themesFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        }
    }

    /**
     * Same transaction as goThemes, for the layout fragment; commit is asynchronous, so the swap
     * happens after the current call returns.
     */
    fun goLayout(layoutFrag: LayoutFragment) {

        if (!layoutFrag.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, layoutFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, layoutFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        }
    }

    /**
     * Same transaction as goThemes, for the background fragment.
     */
    fun goBG(bgFrag: BackgroundFragment) {



        if (!bgFrag.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, bgFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.customFrag, bgFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()

        }
    }


    override fun onBackPressed() {
        // super runs before the extra is checked. "vb", null or empty opens VisionBoard, "m" (from
        // Account) opens Account and "c" (from Custom's back) opens VisionBoard, not Customize again.
        // Any other value launches nothing. This screen then finishes either way.
        super.onBackPressed()

        // intent here is the Intent that launched this activity; the local val of the same name
        // shadows it only inside each branch.
        if (intent.getStringExtra("activity") == "vb") {
            val intent = Intent(this, VisionBoard::class.java)
            startActivity(intent)
        } else if (intent.getStringExtra("activity") == "m") {
            val intent = Intent(this, Account::class.java)
            startActivity(intent)
        } else if (intent.getStringExtra("activity") == "c") {
            val intent = Intent(this, VisionBoard::class.java)
            startActivity(intent)
        }else if (intent.getStringExtra("activity")== null || intent.getStringExtra("activity") == ""){
            val intent = Intent(this, VisionBoard::class.java)
            startActivity(intent)
        }
        finish()
    }


    /**
     * Each stored row holds color resource ids, which getColor resolves before setTheme. After the
     * recoloring, themeColor takes the row's color5 and changeState repaints the selected tab.
     * With several rows the last one wins. An empty list changes nothing, and themeColor stays 0.
     */
    private fun getCustom() {


        val appDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        appDataViewModel.allGetter.observe(this, object : Observer<List<UserAppData>> {
            override fun onChanged(userDetails: List<UserAppData>?) {

                if (userDetails != null) {
                    for (data in userDetails) {
                        setTheme(
                            getColor(data.color1),
                            getColor(data.color2),
                            getColor(data.color3),
                            getColor(data.color4),
                            getColor(data.color5)
                        )

                        // fall back to the accent color while no theme color is set
                        if (themeColor == 0) {
                            themeColor = getColor(R.color.colorAccent5)
                        }

                        themeColor = getColor(data.color5)
                        changeState()

                    }
                }
            }
        })
    }

    /**
     * Public entry for applying a palette. A nonzero theme picks five color resources by name,
     * t<theme>a to t<theme>e, so theme 3 reads t3a, t3b, t3c, t3d and t3e. getIdentifier gives 0
     * for a missing name, and getColor then throws Resources.NotFoundException. Theme 0 applies
     * the five given colors, which are already color ints, not resource ids. Neither path changes
     * themeColor or the tab highlight.
     */
    fun getThemeColors(theme : Int, color1: Int , color2: Int, color3: Int , color4: Int , color5: Int ) {

        if (theme != 0) {

            val tint = theme.toString()
            val tintA = "t" + tint + "a"
            val tintB = "t" + tint + "b"
            val tintC = "t" + tint + "c"
            val tintD = "t" + tint + "d"
            val tintE = "t" + tint + "e"

            setTheme(
                getColor(resources.getIdentifier(tintA, "color", packageName)),
                getColor(resources.getIdentifier(tintB, "color", packageName)),
                getColor(resources.getIdentifier(tintC, "color", packageName)),
                getColor(resources.getIdentifier(tintD, "color", packageName)),
                getColor(resources.getIdentifier(tintE, "color", packageName)))
        } else {
            setTheme(color1, color2, color3, color4, color5)
        }
    }

    /**
     * color1 fills the tab strip and bottom bar, color3 tints the bottom bar's icons and labels,
     * and color5 colors the system navigation bar. bottomNavigationView must already be assigned,
     * as it is lateinit.
     */
    private fun setTheme( color1: Int , color2: Int, color3: Int , color4: Int , color5: Int ) {
        // setNavigationBarColor only takes effect while the window draws the system bar
        // backgrounds, which this flag turns on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        findViewById<ConstraintLayout>(R.id.customTabs).setBackgroundColor(color1)
        bottomNavigationView.setBackgroundColor(color1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(color3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(color3)
        window.setNavigationBarColor(color5);
    }




    /**
     * For each user row, hands the user type, the ad placeholder, the border and the AdView to
     * FirebaseServices.fetchAds. It then shows the premium card for type 0 and hides it for type
     * 1; any other type leaves the card as it is. The observer fires on every change, so fetchAds
     * runs again for each row every time.
     */
    private fun UserDetail() {
        val userData: UserViewModel
        userData = ViewModelProvider(this).get(UserViewModel::class.java)
        userData.allUserInfo.observe(this, object : Observer<List<DataUser>> {
            override fun onChanged(userDetails: List<DataUser>?) {

                if (userDetails != null) {
                    for (data in userDetails) {

                        val mAdView = findViewById<AdView>(R.id.adView_Dash)
                        val firebaseServices = FirebaseServices()
                        firebaseServices.fetchAds(data.userType, findViewById<ConstraintLayout>(R.id.adPlaceholderDash), findViewById<View>(R.id.borderDash), mAdView, this@Customize)

                        //USER TYPE
                        if (data.userType == 1) {
                            findViewById<CardView>(R.id.premiumMainVB).setVisibility(View.GONE)
                        } else if (data.userType == 0) {
                            findViewById<CardView>(R.id.premiumMainVB).setVisibility(View.VISIBLE)

                        }


                    }
                }
            }
        })
    }
}

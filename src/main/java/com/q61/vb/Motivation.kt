/*
 * Shows motivation entries in two grids: saved favourites, taken from a local view model's
 * LiveData, and ideas, read from the Firestore "Motivation" collection either whole or filtered by
 * category. Each tab click follows the same order: show the loader, switch which grid container is
 * visible, start the load, and recolour the tab strip so the chosen tab uses themeColor1 and every
 * other tab is white. Each load hides the loader again in its own callback. The theme observer in
 * getCustom applies the user's colours and then calls favOpen, which picks the first tab:
 * favourites, or ideas "All" when nothing is saved. favList holds the saved IDs, fills from its
 * own observer, and goes into every ideas adapter built.
 */
package com.q61.vb

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The lateinit views and adapterMot are assigned in onCreate before any listener or observer that
 * reads them is registered. adapterFSMot and rvLM2 are assigned only inside the ideas callback, so
 * they hold nothing until the first ideas fetch has returned.
 */
class Motivation : AppCompatActivity() {
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    private lateinit var fav_tab_open: Animation
    private lateinit var ideas_tab_open: Animation
    private lateinit var rvLM: GridLayoutManager
    private lateinit var rvLM2: GridLayoutManager
    private lateinit var adapterMot: MotivationAdapter
    private lateinit var adapterFSMot: MotivationFSAdapter
    private lateinit var fab_main: FloatingActionButton
    private lateinit var ideasTab: CardView
    private lateinit var favTab: CardView
    private lateinit var rvIdeas: RecyclerView
    private lateinit var rvFav: RecyclerView
    /**
     * IDs (motivationUID) of the saved favourites. The onCreate observer clears this list and
     * refills it in place rather than replacing it, so the same list object stays in use for the
     * activity's whole life.
     */
    val favList = ArrayList<String>()
    private var mapper: Map<ModelMotivation, String> = mapOf()
    private var mapperlist = arrayListOf<Map<ModelMotivation, String>>()
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var userViewModel: UserViewModel
    private lateinit var motivationViewModel: MotivationViewModel
    /**
     * The FirebaseAuth instance is taken when the activity object is constructed, before onCreate
     * runs.
     */
    private val activeUser = FirebaseAuth.getInstance()
    /**
     * Read once at construction; FirebaseAuth gives a null uid when no user is signed in at that
     * moment.
     */
    val uid = activeUser.uid
    private val dayFormat = SimpleDateFormat("dd")
    /**
     * Two-digit day of the month, worked out once when the activity is created; for example, the
     * 5th gives "05". It is shown in todayDateMot.
     */
    private val currentDateT = dayFormat.format(Date())
    /**
     * Colour int for the selected tab card and for the favourites icon's filter. It keeps its
     * start value 0 until the getCustom observer sets it from the user's color3.
     */
    private var themeColor1 = 0
    private var themeColor2 = 1
    /**
     * User type copied from UserViewModel rows: 1 hides the premium card and 0 shows it. Any other
     * value leaves the card as it was.
     */
    private var premium = 0
    /**
     * Every handled item starts its screen and finishes this one, and only Account gets the extra
     * "profBack" = "m". Returning false tells BottomNavigationView not to mark the tapped item as
     * selected, so nav_SC, checked in onCreate, stays highlighted.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_VB -> {
                    val i = Intent(this, VisionBoard::class.java)
                    startActivity(i)
                    finish()
                }
                R.id.nav_D -> {
                    val i = Intent(this, Daily::class.java)
                    startActivity(i)
                    finish()
                }
                R.id.nav_SC -> {
                    val i = Intent(this, Account::class.java)
                    i.putExtra("profBack", "m")
                    startActivity(i)
                    finish()
                }
                R.id.nav_P -> {
                    val i = Intent(this, Planner::class.java)
                    startActivity(i)
                    finish()
                }

            }
            false
        }

    /**
     * super runs first and closes this screen by default. Account is started afterwards, so
     * pressing back opens Account as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, Account::class.java)
        startActivity(intent)
    }

    /**
     * The order of setup matters. bottomNavigationView, the recycler views and adapterMot must
     * exist before getCustom runs last, because its observer calls setTheme and favOpen, which use
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is locked to portrait, so rotation never recreates the activity and its
        // observers.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_motivation)
        val bgBG = findViewById<LinearLayout>(R.id.motMainCon)
        bgBG.background = ColorDrawable(getColor(R.color.white))
        val bgBG2 = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
        bgBG2.background = ColorDrawable(getColor(R.color.white))
        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // nav_SC, the item that leads to Account, is marked as the current item for this screen.
        val menuItem: MenuItem = bottomNavigationView.menu.findItem(R.id.nav_SC)
        menuItem.setChecked(true)
        findViewById<TextView>(R.id.todayDateMot).text = currentDateT

        favTab = findViewById(R.id.favMotTabCard)
        ideasTab = findViewById(R.id.ideasMotTabCard)
        rvFav = findViewById(R.id.rvFavMot)
        rvIdeas = findViewById(R.id.rvIdeasMot)

        // The UserDetail observer only looks up views by ID, so it can start before the fields
        // below are assigned.
        UserDetail()
        fab_main = findViewById(R.id.addMot)
        // One MotivationAdapter is shared by fav and favOpen. It is attached to rvFav only once a
        // non-empty favourites list arrives.
        adapterMot = MotivationAdapter(this, this)
        // Two-column vertical grid that does not run in reverse order.
        rvLM = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvFav.apply {
            layoutManager = rvLM
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        fav_tab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.fav_tab_open)
        ideas_tab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.ideas_tab_open)


        // ViewModelProvider returns the same MotivationViewModel for this activity each time, so
        // fav, favOpen and ideas all reach this instance again.
        motivationViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)
        motivationViewModel.allMotivation.observe(this) { words ->
            // Remember the IDs of the saved favourites.
            words?.let {
                favList.clear()
                for (b in it) {
                    favList.add(b.motivationUID)
                }
            }


        }
        // Start state: the favourites container is shown and the ideas container is hidden until
        // favOpen or a tab click changes them.
        findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.GONE
        // Favourites tab: the loader stays up until fav's observer hides it. In this branch the
        // icon turns white on a themeColor1 card, and each category tab goes back to a white card
        // with its own text colour.
        findViewById<ImageButton>(R.id.favMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.GONE
            // Each call to fav adds one more observer tied to this activity's lifecycle. Earlier
            // observers remain, so each later emission runs all of them.
            fav()
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(getColor(R.color.white))
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(themeColor1)
            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }

        // Ideas tab: loads every category. It also does what ideasTabGo does, and the two must be
        // kept in step when changed.
        ideasTab.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            // "All" is the exact value fetchMotivationData checks to skip the category filter.
            ideas(this, "All")
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(themeColor1)

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }


        // Life tab. The category string comes from resources and goes to whereEqualTo("cat", …),
        // so it must match the documents' cat field exactly, case included.
        findViewById<TextView>(R.id.lifeMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            // The loader shown above is hidden only by the ideas callback.
            ideas(this, getString(R.string.motIdeasLife))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )
            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(themeColor1)

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }

        // Career tab: the same steps as the other category tabs, with careerMotTabCard selected.
        findViewById<TextView>(R.id.careerMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            ideas(this, getString(R.string.motIdeasCareer))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(themeColor1)

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }
        // Money tab: the same steps as the other category tabs, with moneyMotTabCard selected.
        findViewById<TextView>(R.id.moneyMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            ideas(this, getString(R.string.motIdeasMoney))
            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.colorAccent))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(themeColor1)

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            // This colour is set after the colorAccent one above, so pText is what stays on the
            // ideas tab text.
            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }
        // Self-care tab, as the code labels it (scMotTab): the same steps as the other category
        // tabs, with scMotTabCard selected.
        findViewById<TextView>(R.id.scMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            ideas(this, getString(R.string.motIdeasSC))
            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.colorAccent))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(themeColor1)

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }
        // Family tab: the same steps as the other category tabs, with famMotTabCard selected.
        findViewById<TextView>(R.id.famMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            ideas(this, getString(R.string.motIdeasFamily))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(themeColor1)


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.white))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        }
        // gv tab, as it is named: it loads the category in R.string.motIdeasGV. This is the only
        // category tab whose text turns white here, with gvMotTabCard filled with themeColor1.
        findViewById<TextView>(R.id.gvMotTab).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
            ideas(this, getString(R.string.motIdeasGV))
            findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
            findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(
                getColor(
                    R.color.white
                )
            )

            findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

            findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


            findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
            findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
            findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
            findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
            findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
            findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
            findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(themeColor1)
            findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.white))


        }

        // The add button leaves for AddMotivation, and addMot finishes this screen.
        fab_main.setOnClickListener {
            addMot()
        }
        adapterMot.notifyDataSetChanged()
        // getCustom comes last: its observer applies the theme and then calls favOpen, which sets
        // the first visible tab once theme data arrives.
        getCustom()

    }

    /**
     * Opens Premium with the extra "activity" = "m". Unlike addMot, this screen stays open
     * underneath.
     */
    fun premiumOn(view: View) {
        val intent = Intent(this, Premium::class.java)
        intent.putExtra("activity", "m")
        startActivity(intent)
    }

    /**
     * AddMotivation is started and this activity finishes, so returning from there needs a new
     * instance of this screen.
     */
    private fun addMot(){
        val i = Intent(this, AddMotivation::class.java)
        startActivity(i)
        finish()
    }

    /**
     * Fills the favourites grid from the saved entries. Each emission builds two lists in the same
     * order: the entries, and matching one-pair maps from each entry to its motivationUID. For
     * example, three saved entries give three list items and three maps.
     */
    private fun fav() {

        motivationViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)
        motivationViewModel.allMotivation.observe(this) { words ->
            // Show the saved favourites, or the placeholder when there are none.
            words?.let {

                var arrayList = arrayListOf<DataMotivation>()
                var arrayMapper = arrayListOf<Map<DataMotivation, String>>()
                var m: Map<DataMotivation, String> = mapOf()

                for (b in it) {
                    arrayList.add(b)
                    m = mapOf(b to b.motivationUID)
                    arrayMapper.add(m)

                }

                // With no saved entries, the placeholder replaces the grid and adapterMot keeps
                // whatever it held before. The grid stays hidden until entries appear.
                if (it.isEmpty()) {
                    findViewById<ConstraintLayout>(R.id.motTriggerConSC).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvFavMot).visibility = View.GONE

                } else {
                    findViewById<ConstraintLayout>(R.id.motTriggerConSC).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvFavMot).visibility = View.VISIBLE
                    // The data is set before notifying, and the adapter is attached after that, so
                    // rvFav draws the new lists on first attach.
                    adapterMot.setMotivation(arrayList, arrayMapper)
                    adapterMot.notifyDataSetChanged()
                    rvFav.adapter = adapterMot
                }
                // The loader is hidden in both branches, so an empty favourites list still ends
                // the loading state.
                findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.GONE


            }


        }

    }

    /**
     * The startup form of the favourites tab, called from getCustom. It shows and colours
     * favourites at once, and then relies on its observer to either fill the grid or switch to
     * ideas.
     */
    private fun favOpen() {
        findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.GONE
        findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(themeColor1)
        findViewById<ImageButton>(R.id.favMotTab).setColorFilter(getColor(R.color.white))
        findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


        findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
        findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
        findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
        findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
        findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
        findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
        findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))


        // The same ViewModel instance as in onCreate; this call adds another observer on
        // allMotivation.
        motivationViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)
        motivationViewModel.allMotivation.observe(this) { words ->
            // Show the saved favourites, or switch to the ideas tab when there are none.
            words?.let {

                var arrayList = arrayListOf<DataMotivation>()
                var arrayMapper = arrayListOf<Map<DataMotivation, String>>()
                var m: Map<DataMotivation, String> = mapOf()

                for (b in it) {
                    arrayList.add(b)
                    m = mapOf(b to b.motivationUID)
                    arrayMapper.add(m)

                }

                // With no favourites, ideasTabGo switches the view to ideas and starts the "All"
                // fetch. The next two lines still set the now-hidden favourites container to its
                // empty state.
                if (it.isEmpty()) {
                    ideasTabGo()
                    findViewById<ConstraintLayout>(R.id.motTriggerConSC).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvFavMot).visibility = View.GONE

                } else {
                    findViewById<ConstraintLayout>(R.id.motTriggerConSC).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvFavMot).visibility = View.VISIBLE
                    adapterMot.setMotivation(arrayList, arrayMapper)
                    adapterMot.notifyDataSetChanged()
                    rvFav.adapter = adapterMot
                }
                // This runs after ideasTabGo has started its fetch, so the loader may go away
                // before the ideas arrive.
                findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.GONE


            }


        }


    }

    /**
     * Loads the ideas grid for cat, which is "All" or a category string. motivationViewModel is
     * fetched again here so it can be passed into each new MotivationFSAdapter along with favList.
     */
    private fun ideas(context: Context, cat: String) {

        motivationViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)
        fetchMotivationData(object : CallList {
            override fun onCallList(value: ArrayList<ModelMotivation>) {

                // This runs once per fetch, so the adapter and layout manager are rebuilt for each
                // tab opened. value and favList are handed over as the live lists, not as copies
                // made here.
                adapterFSMot = MotivationFSAdapter(this@Motivation, value, favList, motivationViewModel, this@Motivation)
                rvLM2 = GridLayoutManager(this@Motivation, 2, GridLayoutManager.VERTICAL, false)
                rvIdeas.apply {
                    // on below line we are setting
                    // layout manager and adapter to our adapter class.
                    layoutManager = rvLM2
                    setHasFixedSize(true)
                    isNestedScrollingEnabled = false
                    adapter = adapterFSMot

                }
                // The loader is hidden only from this callback, which also comes with an empty
                // list when the category has no documents or the query fails.
                findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.GONE
            }

        }, cat)

    }

    /**
     * Does the same as the ideas tab click. favOpen calls it when no favourites are saved, so the
     * first screen is never an empty favourites grid.
     */
    private fun ideasTabGo() {
        findViewById<ConstraintLayout>(R.id.loaderBG_Mot).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvMotIdeasCon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rvMotFaveCon).visibility = View.GONE
        ideas(this, "All")

        findViewById<ImageButton>(R.id.favMotTab).setColorFilter(themeColor1)
        findViewById<CardView>(R.id.favMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(themeColor1)
        findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))

        findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))


        findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.white))
        findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
        findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
        findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
        findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
        findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
        findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

    }

    /**
     * Observes the user rows. For each row it stores userType in premium, asks FirebaseServices to
     * fetch ads into the dashboard ad views, and shows or hides the premium card. With several
     * rows, the last one decides; with an empty list, nothing changes.
     */
    private fun UserDetail() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this) { words ->
            // Load ads and show the premium card depending on the user type.
            words?.let {
                for (b in it) {
                    premium = b.userType
                    val adView = findViewById<AdView>(R.id.adView_Dash)
                    // A new FirebaseServices is made for each row; fetchAds gets the user type,
                    // the ad placeholder, the border view, the AdView and this activity.
                    val firebaseServices = FirebaseServices()
                    firebaseServices.fetchAds(b.userType, findViewById<ConstraintLayout>(R.id.adPlaceholderDash), findViewById<View>(R.id.borderDash), adView, this)
                    if (premium == 1) {
                        val premiumMainMot = findViewById<CardView>(R.id.premiumMainMot)
                        premiumMainMot.visibility = View.GONE
                    } else if (premium == 0){
                        val premiumMainMot = findViewById<CardView>(R.id.premiumMainMot)
                        premiumMainMot.visibility = View.VISIBLE
                    }

                }
            }


        }
    }


    /**
     * Applies the user's saved colours and then opens the first tab. Each row in each emission
     * runs setTheme and favOpen in turn, so with two rows favOpen runs twice per emission.
     */
    private fun getCustom() {
        val userDataViewModel: UserAppDataViewModel =
            ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // Called once from onCreate; the observer lives until the activity is destroyed.
        userDataViewModel.allGetter.observe(this) { words ->
            // Apply the user's colour theme.
            words?.let {
                for (f in it) {
                    // color1 to color5 are colour resource IDs. getColor throws
                    // Resources.NotFoundException for an ID that does not exist.
                    setTheme(
                        getColor(f.color1),
                        getColor(f.color2),
                        getColor(f.color3),
                        getColor(f.color4),
                        getColor(f.color5)
                    )
                    if (themeColor1 == 0) {
                        themeColor1 = getColor(R.color.colorAccent5)
                    }
                    // color3 becomes the selected-tab colour that every later tab click and
                    // favOpen use.
                    themeColor1 = getColor(f.color3)
                    themeColor2 = getColor(f.color1)

                    // This runs for every settings row on every emission.
                    favOpen()
                }
            }
        }
    }

    /**
     * Assigns the colours by role: one is the bottom bar background and the FAB icon tint, three
     * tints the bar's icons and labels, four fills the FAB and its ripple, and five colours the
     * system navigation bar.
     */
    private fun setTheme(one: Int, two: Int, three: Int, four: Int, five: Int) {
        // navigationBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        bottomNavigationView.setBackgroundColor(one)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(three)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(three)
        window.navigationBarColor = five
        findViewById<FloatingActionButton>(R.id.addMot).setColorFilter(getColor(R.color.white))
        findViewById<FloatingActionButton>(R.id.addMot).backgroundTintList =
            ColorStateList.valueOf(four)
        findViewById<FloatingActionButton>(R.id.addMot).setRippleColor(ColorStateList.valueOf(four))
        // setFABColor runs last and replaces the FAB image with a plus icon tinted in colour one.
        setFABColor(
            findViewById<FloatingActionButton>(R.id.addMot),
            one,
            R.drawable.plus
        )
    }

    /**
     * Puts a tinted copy of a drawable resource on the FAB. The copy comes from the constant
     * state, and mutate keeps the colour filter off other drawables loaded from the same resource.
     * With MULTIPLY, each channel is multiplied by the colour, so a white pixel becomes the colour
     * itself and a black pixel stays black.
     */
    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int) {
        // constantState!! throws if the loaded drawable has no constant state.
        val myFabSrc: Drawable = getResources().getDrawable(drawable)
        // create a clone
        val tintedDrawable = myFabSrc.constantState!!.newDrawable()
        //set the new color
        tintedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        //set modified bitmap to the button
        button.setImageDrawable(tintedDrawable)
    }

    private fun fetchMotivationData2(callList: CallList, cat: String) {
        var value: ArrayList<ModelMotivation> = arrayListOf()
        value.clear()
        FirebaseServices().firestore.collection("Motivation")
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    for (document in task.result!!) {
                        val documentID = document.id
                        FirebaseServices().firestore.collection("Motivation").document(documentID)
                            .get()
                            .addOnSuccessListener {
                                val motivation = it.toObject(ModelMotivation::class.java)
                                if (cat == "All")
                                {
                                    // A document that no longer exists gives a null motivation. With
                                    // "All", motivation!! throws; the filtered branch skips it, since
                                    // null never equals cat.
                                    value.add(motivation!!)
                                    mapper = mapOf(motivation to motivation.motivationUID!!)
                                    mapperlist.add(mapper)
                                }else if (motivation?.cat == cat){
                                    value.add(motivation!!)
                                    mapper = mapOf(motivation to motivation.motivationUID!!)
                                    mapperlist.add(mapper)
                                }
                                callList.onCallList(value)


                            }

                            .addOnFailureListener {
                            }
                    }
                }
            }
    }

    // declare an interface
    interface CallList{
        /**
         * fetchMotivationData calls this once per fetch, also with an empty list.
         * fetchMotivationData2 calls it many times per fetch, always with the same list instance,
         * which grows between calls.
         */
        fun onCallList(value: ArrayList<ModelMotivation>)
    }

    /**
     * Fetches ideas for one category and reports them through callList. "All" reads the whole
     * collection; any other value is an exact whereEqualTo match on the cat field. Each call makes
     * its own value list, so two fetches running at once never share one.
     */
    private fun fetchMotivationData(callList: CallList, cat: String) {
        var value: ArrayList<ModelMotivation> = arrayListOf()
        value.clear()
        if (cat == "All"){
            FirebaseServices().firestore.collection("Motivation")
                .get()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        for (document in task.result!!.documents) {
                            // Each document needs a motivationUID field: if it is null, the !!
                            // below throws inside the listener, and callList is not reached for
                            // that fetch.
                            val motivation = document.toObject(ModelMotivation::class.java)!!
                            value.add(motivation)
                            mapper = mapOf(motivation to motivation.motivationUID!!)
                            mapperlist.add(mapper)

                        }
                    }
                    // The callback fires once, after the loop: with no matching documents, or a
                    // failed query, it gets the empty list, so the caller still hides its loader.
                    callList.onCallList(value)
                }
        }else{

            // The filter is an exact, case-sensitive match, so a cat value with different spelling
            // or case returns no documents and an empty list.
            FirebaseServices().firestore.collection("Motivation").whereEqualTo("cat", cat)
                .get()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        for (document in task.result!!.documents) {
                            val motivation = document.toObject(ModelMotivation::class.java)!!
                            value.add(motivation)
                            mapper = mapOf(motivation to motivation.motivationUID!!)
                            mapperlist.add(mapper)


                        }
                    }
                    callList.onCallList(value)
                }
        }

    }


}

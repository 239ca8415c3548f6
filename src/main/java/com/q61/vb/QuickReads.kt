/*
 * Shows a two-column staggered grid of Quick Reads items loaded from the Firestore "QuickReads"
 * collection, with a bottom navigation bar that opens the other main screens. onCreate sets up the
 * bar, starts two Room-backed LiveData observers and then starts the Firestore read. getCustom's
 * observer recolours the bar and stores the resolved colours in themeColor and themeColor1. The
 * adapter reads those two fields at the moment it is built in the fetch callback, so it gets
 * whatever colours have arrived by then. UserDetail's observer uses the stored user type to load
 * ads and to show or hide the premium card.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.QuickReadsPack.ModelQuickReads
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class QuickReads : AppCompatActivity() {
    /**
     * Resolved colour values taken from color4 and color5 in getCustom; both stay 0 until that
     * observer delivers at least one row.
     */
    private var themeColor = 0
    private var themeColor1 = 0
    /**
     * Copied from userType of each observed row, so the last row wins; 1 hides the premium card, 0
     * shows it, and any other value leaves its visibility unchanged.
     */
    private var premium = 0

    private val activeUser = FirebaseAuth.getInstance()
    val uid = activeUser.uid


    /**
     * "dd" yields the two-digit day of the month, taken once when the activity object is
     * constructed.
     */
    private val dateFormat = SimpleDateFormat("dd")
    private val currentDateT = dateFormat.format(Date())

    private lateinit var bottomNavigationView: BottomNavigationView

    //Recyclerview
    private lateinit var rvIdeas: RecyclerView

    private lateinit var userViewModel: UserViewModel
    private lateinit var db: UserRoomDB

    private lateinit var adapterFSQR: QuickReadsFSAdapter


    private lateinit var rvLM2: StaggeredGridLayoutManager

    /**
     * Each branch starts its screen and finishes this one; returning false tells
     * BottomNavigationView not to show the tapped item as selected.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_D -> {
                    val intentD = Intent(this, Daily::class.java)
                    startActivity(intentD)
                    finish()

                }


                R.id.nav_P -> {
                    val intentP = Intent(this, Planner::class.java)
                    startActivity(intentP)
                    finish()

                }

                R.id.nav_VB -> {
                    val intentVB = Intent(this, VisionBoard::class.java)
                    startActivity(intentVB)
                    finish()


                }

                R.id.nav_SC -> {
                    val intentSC = Intent(this, Account::class.java)
                    intentSC.putExtra("profBack", "q")
                    startActivity(intentSC)
                    finish()


                }

            }
            false
        }

    /**
     * Makes one get() on the collection and converts each document with toObject. On failure the
     * callback is never invoked, so no adapter is set and the grid stays empty.
     */
    private fun fetchQRData(callList : CallList) {
        val list = arrayListOf<ModelQuickReads>()
        list.clear()
        Log.i("QRCheck", "wtf")
        val quickReadsCollection = FirebaseServices().firestore.collection("QuickReads")
        quickReadsCollection.get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The documents are taken from this one read, in document-id order.
                    for (documentSnapshot in task.result!!) {
                                val listItem = documentSnapshot.toObject(ModelQuickReads::class.java)!!
                                list.add(listItem)
                                // The callback runs inside the loop with the same growing list, so
                                // three documents give three calls with sizes 1, 2 and 3.
                                callList.onCallList(list)
                    }
                }
            }
            .addOnFailureListener {

            }
    }

    val path =
        File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    /**
     * super.onBackPressed() finishes this activity before Account is started.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, Account::class.java)
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_quick_reads)

        val bgDash: LinearLayout = findViewById(R.id.ritMainCon)
        val colorCode = getColor(R.color.white)

        bgDash.background = ColorDrawable(colorCode)

        db = UserRoomDB.getInstance(applicationContext)

        //setting up the BottomNav
        bottomNavigationView = findViewById(R.id.nav_view)
        // Marks nav_SC checked, the entry that leads to Account.
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val menu = bottomNavigationView.menu
        val menuItem = menu.findItem(R.id.nav_SC)
        menuItem.isChecked = true
        // The colour observer reaches setTheme, which uses bottomNavigationView, so the bar is
        // assigned before this call.
        getCustom()
        UserDetail()

        //creating RV
        rvIdeas = findViewById(R.id.rvIdeasRit)
        // Two columns that scroll vertically.
        rvLM2 = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvIdeas.layoutManager = rvLM2
        rvIdeas.setHasFixedSize(true)
        rvIdeas.isNestedScrollingEnabled = false
        // Every callback builds a fresh adapter over the current list and the current theme
        // colours, replacing the previous one.
        fetchQRData(object : CallList {
            override fun onCallList(value: ArrayList<ModelQuickReads>) {
                adapterFSQR = QuickReadsFSAdapter(
                    this@QuickReads, value, this@QuickReads, themeColor, themeColor1
                )
                rvIdeas.adapter = adapterFSQR
                adapterFSQR.notifyDataSetChanged()
            }
        })
    }


    //Premium activity Opener
    fun premiumOn(view: View) {
        // Takes a View so it can serve as a layout onClick handler; the "activity" extra is set to
        // "r".
        val intent = Intent(this, Premium::class.java)
        intent.putExtra("activity", "r")
        startActivity(intent)
    }

    /**
     * For every observed user row, passes userType and the ad views to fetchAds, then sets the
     * premium card's visibility from that type.
     */
    private fun UserDetail() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, androidx.lifecycle.Observer
        { userList ->
            userList?.let {
                for (spec in it) {
                    val specUserType = spec.userType
                    premium = specUserType
                    val mAdView: AdView = findViewById(R.id.adView_Dash)
                    FirebaseServices().fetchAds(specUserType, findViewById(R.id.adPlaceholderDash), findViewById(R.id.borderDash), mAdView, this)
                    if (premium == 1) {
                        val premiumCardInner: CardView = findViewById(R.id.premiumMainRit)
                        premiumCardInner.visibility = View.GONE
                    }
                    else if(premium==0){
                        val premiumCardInner: CardView = findViewById(R.id.premiumMainRit)
                        premiumCardInner.visibility = View.VISIBLE
                    }

                }
            }
        })
    }


    /**
     * Stored color1 to color5 values are treated as colour resource ids and resolved with getColor
     * before use. Each row applies the bar colours and then overwrites themeColor and themeColor1.
     */
    private fun getCustom() {
        val userAppDataViewModel =
            ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        userAppDataViewModel.allGetter.observe(this, androidx.lifecycle.Observer { userAppDataList ->
            userAppDataList?.let {
                for (spec in it) {
                    val color1 = spec.color1
                    val color2 = spec.color2
                    val color3 = spec.color3
                    val color4 = spec.color4
                    val color5 = spec.color5

                    setTheme(
                        this.getColor(color1),
                        this.getColor(color2),
                        this.getColor(color3),
                        this.getColor(color4),
                        this.getColor(color5)
                    )
                    if (themeColor == 0) {

                        themeColor = this.getColor(R.color.colorAccent5)

                    }

                    val fontRaleway: Typeface? =
                        ResourcesCompat.getFont(this, R.font.raleway_semibold)

                    themeColor = this.getColor(color4)
                    themeColor1 = this.getColor(color5)

                }
            }
        })


    }

    /**
     * color1 fills the bar, color3 tints its icons and labels, and color5 sets the system
     * navigation bar. The window flag is needed for navigationBarColor to take effect.
     */
    private fun setTheme(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int) {
        //status Bar Color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //nav bar color
        bottomNavigationView.setBackgroundColor(color1)
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(color3)
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(color3)
        window.navigationBarColor = color5

    }

    /**
     * Receives the list built in fetchQRData, once for each document read.
     */
    interface CallList{
        fun onCallList(value: ArrayList<ModelQuickReads>)
    }


}

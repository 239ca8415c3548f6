/*
 * Shows the account screen: a bottom navigation bar for switching to the other main screens, plus
 * rows that open web pages, the backup screen, the customize screen, the premium screen, a data
 * dialog or a share sheet. onCreate wires every listener and stores the "profBack" extra in
 * backer. onBackPressed uses backer to pick the screen to return to, and it is passed on to the
 * premium and backup screens. On each start and resume, two view models are observed: user info
 * switches the premium label, and app data feeds setTheme to recolor the bars and icons. setTheme
 * touches bottomNavigationView, so it depends on onCreate having assigned that lateinit field
 * first.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Customize.Customize
import com.q61.vb.Starter.DialogData
import java.io.ByteArrayOutputStream
import java.io.File

class Account : AppCompatActivity() {

    val path = File (Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    private val activeUser = FirebaseAuth.getInstance()
    /**
     * Read once when the activity object is constructed; FirebaseAuth gives null here if no user
     * is signed in at that moment.
     */
    val uid = activeUser.uid
    private lateinit var userViewModel: UserViewModel

    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Each handled item starts its screen and finishes this one, so the account screen does not
     * stay on the back stack. nav_SC, this screen's own item, has no branch, so tapping it does
     * nothing. Returning false tells the view not to mark the tapped item as selected; in the
     * handled cases this activity is finishing anyway.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem):Boolean {
            when (item.itemId) {
                R.id.nav_VB -> {
                    val intent = Intent(this@Account, VisionBoard::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_P -> {
                    val intent = Intent(this@Account, Planner::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.nav_D -> {
                    val intent = Intent(this@Account, Daily::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            return false
        }
    }

    /**
     * Filled from the "profBack" extra in onCreate. getStringExtra gives null when the extra is
     * absent, and onBackPressed treats that like an unknown code.
     */
    private var backer: String? = ""

    /**
     * Return codes from the "profBack" extra: "vb", "d", "p", "m", "r", "q". Null or any other
     * value falls back to VisionBoard.
     */
    override fun onBackPressed() {
        if(backer == "vb") {
            startActivity(Intent(this, VisionBoard::class.java))
        } else if ((backer == "d")) {
            startActivity(Intent(this, Daily::class.java))
        } else if ((backer == "p")) {
            startActivity(Intent(this, Planner::class.java))
        } else if ((backer == "m")) {
            startActivity(Intent(this, Motivation::class.java))
        } else if ((backer == "r")) {
            startActivity(Intent(this, Rituals::class.java))
        } else if ((backer == "q")) {
            startActivity(Intent(this, QuickReads::class.java))
        } else {
            startActivity(Intent(this, VisionBoard::class.java))
        }
        // Finishing after starting the target replaces this screen instead of leaving it under the
        // new one.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_profile)

        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Marks this screen's own item as checked so the bar shows where the user is.
        val menuItem: MenuItem = bottomNavigationView.menu.findItem(R.id.nav_SC)
        menuItem.isChecked = true

        val mainView = findViewById<LinearLayout>(R.id.mainConAcct)
        mainView.background = ColorDrawable(getColor(R.color.lightBG2))

        // The click listeners below read this field when a click happens, not when they are
        // created, so they all see the value stored here.
        backer = intent.getStringExtra("profBack")
        val goPremium = findViewById<CardView>(R.id.premiumMainACCT)
        goPremium.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val premiumIntent = Intent(this@Account,  Premium::class.java)
                premiumIntent.putExtra("activity", "a")
                // backer is forwarded only when non-null, so Premium receives no "profBack" extra
                // when this screen got none.
                if (backer != null){premiumIntent.putExtra("profBack", backer)}
                startActivity(premiumIntent)
                finish()
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        })

        val privacyCon = findViewById<ConstraintLayout>(R.id.privacyCon)
        privacyCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Each of the four link rows resolves its address from a string resource at click
                // time and hands it to whatever app handles ACTION_VIEW for that URI. The same
                // four links are also reachable through goTerms, goPrivacy, goReview and
                // goSupport.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacylink)))
                startActivity(browserIntent)
            }
        })
        val termsCon = findViewById<ConstraintLayout>(R.id.termsCon)
        termsCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termslink)))
                startActivity(browserIntent)
            }
        })
        val reviewCon = findViewById<ConstraintLayout>(R.id.reviewCon)
        reviewCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applink)))
                startActivity(browserIntent)
            }
        })
        val supportCon = findViewById<ConstraintLayout>(R.id.supportCon)
        supportCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.supportlink)))
                startActivity(browserIntent)
            }
        })
        val brCon = findViewById<ConstraintLayout>(R.id.brCon)
        brCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val brIntent  = Intent(this@Account, GoogleDrive::class.java)
                // Unlike the premium row, this row puts backer even when it is null. This screen
                // is not finished, so going back from the backup screen returns here.
                brIntent.putExtra("profBack", backer)
                startActivity(brIntent)
            }
        })

        val customCon = findViewById<ConstraintLayout>(R.id.customCon)
        customCon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val customIntent  = Intent(this@Account, Customize::class.java)
                // Customize opens on top without finishing this screen. onResume then observes the
                // app data again, so changed colors are applied on return.
                customIntent.putExtra("activity", "m")
                startActivity(customIntent)
            }
        })

    }


    override fun onStart() {
        super.onStart()
        // Runs on both start and resume, so the premium label and colors are applied on first show
        // and again after returning from Customize or the backup screen.
        UserDetail()
        getCustom()
    }
    override fun onResume() {
        super.onResume()
        UserDetail()
        getCustom()
    }

    /**
     * The goX methods take a View and return Unit, which is the signature the android:onClick
     * layout attribute requires. Several of them mirror the click listeners set in onCreate, and
     * none of them finish this screen.
     */
    fun goMotivation(v: View) {
        startActivity(Intent(this, Motivation::class.java))
    }
    fun goRitual(v: View) {
        startActivity(Intent(this, Rituals::class.java))
    }
    fun goIdeas(v: View) {
        startActivity(Intent(this, GoalIdeas::class.java))
    }
    fun goReads(v: View) {
        startActivity(Intent(this, QuickReads::class.java))
    }
    fun goTerms(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.termslink))))
    }
    fun goPrivacy(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.privacylink))))
    }
    fun goReview(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.applink))))
    }
    fun goSupport(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.supportlink))))
    }
    fun goShare(v: View) {
        shareApp()
    }
    fun goData(v: View) {
        val newDataDialog = DialogData()
        newDataDialog.show(supportFragmentManager, "newtask")
        newDataDialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    fun goBR(v: View) {
        // Same as the backup row's listener: backer is passed on unchanged, null included.
        startActivity(Intent(this@Account, GoogleDrive::class.java).putExtra("profBack", backer))
    }

    fun goCustom(v: View) {
        startActivity(Intent(this@Account, Customize::class.java).putExtra("activity", "m"))
    }




    private fun UserDetail() {
        // ViewModelProvider returns the same UserViewModel instance for this activity on every
        // call, so repeated calls reuse one instance.
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this){
            it?.let {
                for (item in it){
                    // The label is only ever set, never reset. Once any entry has userType 1, the
                    // label shows the subscribed text for the life of this view, even if later
                    // data has no such entry. A null or empty list leaves the layout's default
                    // text.
                    if(item.userType == 1){
                        findViewById<TextView>(R.id.premiumText1ACCT).text = getString(R.string.premium_subscribed)
                    }
                }
            }
        }
    }

    private fun getCustom() {
        val userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        userAppDataViewModel.allGetter.observe(this) {
            it?.let {
                // setTheme runs once per row, so with several rows the last row's colors are the
                // ones that remain; an empty list leaves the current colors. The color fields are
                // color resource IDs, which getColor turns into ARGB values.
                for (item in it) {
                    setTheme(
                        getColor(item.color1),
                        getColor(item.color2),
                        getColor(item.color3),
                        getColor(item.color4),
                        getColor(item.color5)
                    )
                }
            }
        }
    }


    private fun setTheme(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int) {
        // The window must draw the system bar backgrounds for the navigationBarColor set below to
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //MAIN
        bottomNavigationView.setBackgroundColor(color1)
        //ICONS, ARROWS, TEXTS
        bottomNavigationView.itemIconTintList = ColorStateList.valueOf(color3)
        // ColorStateList.valueOf gives one color for every state, so checked and unchecked items
        // show the same color3.
        bottomNavigationView.itemTextColor = ColorStateList.valueOf(color3)
        //BACKGROUND
        window.navigationBarColor = color5
        //INSIDE MENU
        findViewById<ImageButton>(R.id.brIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.termsIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.privacyIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.supportIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.reviewIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.customIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.dataIcon).setColorFilter(color4)
        findViewById<ImageButton>(R.id.shareIcon).setColorFilter(color4)

    }


    /**
     * Called from goShare. Each call writes a new copy of the banner into the shared image store,
     * then sends it with a fixed subject and message.
     */
    fun shareApp() {
        val bm = BitmapFactory.decodeResource(getResources(), R.drawable.banner_share)
        val bytes = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 80 , bytes)
        // Saves the banner into the shared image store and returns a content URI string. That URI
        // lets the receiving app read the image. When the store takes no copy there is nothing to
        // share.
        val path = MediaStore.Images.Media.insertImage(contentResolver, bm, "banner-image", null) ?: return
        val imageUri = Uri.parse(path)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/html"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "App Share")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I want to share this inspiring app I use for my goals & dreams. \n\nRyze & Shine is an inspiring Vision board, life planner & motivation tool like no other! \nCheck it out now: https://play.google.com/store/apps/details?id=com.q61.vb")
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        // createChooser shows the app picker on every share instead of reusing a remembered
        // default app.
        startActivity(Intent.createChooser(shareIntent, "Share the app"))
    }





    companion object {
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val REQUEST_CODE_SIGN_IN = 101
        private const val REQUEST_CODE_OPEN_DOCUMENT = 201
        private const val PICK_IMAGE_REQUEST_CODE = 2
    }
}

/*
 * Shows a full-screen, portrait-only screen where the user must tick a data agreement checkbox
 * before going on to StartGuide. onCreate sets up the window, shows one of twelve loader images,
 * and hides the agree card and continue button when the screen is opened in view-only mode. Click
 * handlers open the terms and privacy links, show DialogData, or check the box in dpGo. Back
 * returns to MainActivity.
 */
package com.q61.vb.Starter

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Defaults
import com.q61.vb.GoalsViewModel
import com.q61.vb.MainActivity
import com.q61.vb.R
import com.q61.vb.StartGuide
import com.q61.vb.UserAppDataViewModel
import com.q61.vb.UserViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DataTerms : AppCompatActivity() {

    var type = 0

    val auth = FirebaseAuth.getInstance()

    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())

    var root = Environment.getExternalStorageDirectory()
    var folder = File(root.absolutePath + "/vb")

    private var goalsViewModel: GoalsViewModel? = null
    private var userAppDataViewModel: UserAppDataViewModel? = null
    private var userViewModel: UserViewModel? = null

    private var loader: ConstraintLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_terms)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        hideSystemUI()

        loader = findViewById(R.id.loaderConMA)
        // Picks a number from 1 to 12 inclusive; Defaults().getLoader turns it into the resource
        // id that getDrawable loads.
        val lNo = (1..12).random()
        val image = ContextCompat.getDrawable(this, Defaults().getLoader(this, lNo))
        findViewById<ImageView>(R.id.loaderImageMain).setImageDrawable(image)
        // If the box is already checked here, it gets the normal sText colour, the counterpart of
        // the warning colour set in dpGo.
        if (findViewById<CheckBox>(R.id.tcCheck).isChecked) {
            findViewById<CheckBox>(R.id.tcCheck).setTextColor(getColor(R.color.sText))
            findViewById<CheckBox>(R.id.tcCheck).buttonTintList = getColorStateList(R.color.sText)
        }
        // An "activity" extra of 1 opens the screen view-only: hiding the card and button means
        // dpGo cannot be triggered. A missing extra defaults to 0 and keeps both visible.
        if (intent.getIntExtra("activity", 0) == 1) {
            findViewById<CardView>(R.id.newtcCon).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.dpGo).visibility = View.GONE
        }

    }

    fun goTerms(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termslink))))
    }
    fun goPrivacy(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacylink))))
    }

    fun goMoreData(view: View) {
        val dialog = DialogData()
        // show() commits a fragment transaction, and the tag "newtask" identifies the dialog in
        // supportFragmentManager.
        dialog.show(supportFragmentManager, "newtask")
        dialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    //CHECK IF DATA AGREE IS TICKED
    fun dpGo(view: View) {
        if (findViewById<CheckBox>(R.id.tcCheck).isChecked) {

            // This activity is not finished, so it stays on the back stack under StartGuide.
            startActivity(Intent(this, StartGuide::class.java))

        } else {
            // Scrolls the agreement section to the top and recolours the checkbox with the warning
            // colour. Nothing here resets that colour once the box is ticked.
            findViewById<ScrollView>(R.id.dpScroll).smoothScrollTo(0, findViewById<View>(R.id.newToC).top)
            findViewById<CheckBox>(R.id.tcCheck).setTextColor(getColor(R.color.colorWarning))
            findViewById<CheckBox>(R.id.tcCheck).buttonTintList = getColorStateList(R.color.colorWarning)
            Toast.makeText(this,"Please read & agree to the Terms of " +
                    "Service & Privacy Policy before proceeding", Toast.LENGTH_LONG).show()

        }
    }

    override fun onBackPressed() {
        // The default back handling finishes this activity first, then MainActivity is started as
        // a new screen.
        super.onBackPressed()
        startActivity(Intent(this,MainActivity::class.java))
    }

    fun hideSystemUI() {
        val decorView = window.decorView
        // Hides the status and navigation bars while content is laid out behind them. With plain
        // IMMERSIVE, a user swipe brings the bars back, and they stay until this runs again.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}

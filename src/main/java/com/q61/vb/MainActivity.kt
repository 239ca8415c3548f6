/*
 * Entry screen that either skips straight to the vision board or shows a splash with sign-in.
 * Analytics collection is turned off first. An asynchronous connectivity check then decides the
 * route. Online with a Firebase user, it opens VisionBoard and finishes. Otherwise it builds the
 * splash: a looping video with a random loader image. gsignIn repeats the check and routes to
 * VisionBoard or DataTerms. It uses loader, which only setLayout assigns.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Starter.DataTerms
import com.q61.vb.Utils.InternetCheck
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity() {

    private lateinit var loader: ConstraintLayout

    var type = 0

    /**
     * Obtained when the activity object is constructed; currentUser is read at each check, not
     * cached.
     */
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once at construction as day, unpadded month and four-digit year, separated by
     * slashes.
     */
    val currentDate = sdf.format(Date())
    var root = Environment.getExternalStorageDirectory()
    var folder = File(root.absolutePath + "/vb")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
        // Only an explicit true counts as online; false or null falls to the offline branch.
        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet == true) {
                if (auth.currentUser != null) {
                    val i = Intent(this@MainActivity, VisionBoard::class.java)
                    startActivity(i)
                    // Finishing removes the splash from the back stack, so back from VisionBoard
                    // does not return here.
                    finish()
                } else {
                    setLayout()
                }
            } else {
                Toast.makeText(this@MainActivity, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
                // Offline still builds the splash, so the user can retry through gsignIn once
                // connected.
                setLayout()
            }
        })
    }

    fun setLayout() {

        // Orientation and window flags are set before setContentView so the splash is laid out
        // portrait and fullscreen from the start.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        hideSystemUI()

        setContentView(R.layout.activity_main)

        loader = findViewById(R.id.loaderConMA)

        // Inclusive range, so one of twelve loader drawables is picked through Defaults.getLoader.
        val rand = (1 .. 12).random()

        // Builds an android.resource URI pointing at the raw splash video in this package.
        val path = "android.resource://" + packageName + "/" + R.raw.splash
        val img = findViewById<ImageView>(R.id.loaderImageMain)
        img.setImageDrawable(ContextCompat.getDrawable(this, Defaults().getLoader(this, rand)))

        val videoView = findViewById<VideoView>(R.id.videoView)
        val uri = Uri.parse(path)
        videoView.setVideoURI(uri)
        // Looping is switched on once the player is prepared, so the splash video repeats until
        // the activity leaves.
        videoView.setOnPreparedListener { mp -> mp.isLooping = true }
        videoView.start()
    }

    fun gsignIn(view: View) {
        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet == true) {
                if (auth.currentUser != null) {
                    hideSystemUI()

                    val rand = (1 .. 12).random()
                    val img = findViewById<ImageView>(R.id.loaderImageMain)
                    img.setImageDrawable(ContextCompat.getDrawable(this@MainActivity, Defaults().getLoader(this@MainActivity, rand)))

                    loader.visibility = View.VISIBLE
                    // Unlike the onCreate path, this does not finish, so the splash with its
                    // visible loader stays on the back stack.
                    startActivity(Intent(this@MainActivity, VisionBoard::class.java))
                } else {
                    // A missing Firebase user is sent to DataTerms instead.
                    startActivity(Intent(this@MainActivity, DataTerms::class.java))
                }
            } else {
                Toast.makeText(this@MainActivity, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity; the home intent then sends the user to the
        // launcher instead of any earlier screen.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
        finish()
    }

    fun hideSystemUI() {
        val decorView = window.decorView
        // Hides the status and navigation bars and lets content draw behind them. Because the flag
        // is IMMERSIVE rather than sticky, a swipe brings the bars back until these flags are
        // applied again.
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }



}

package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class IntroFinal : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed before the layout is inflated, so the screen is only laid out in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.intro_final)
        val constraint : ConstraintLayout = findViewById(R.id.mainConD)
        constraint.background = ColorDrawable(getColor(R.color.white))
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        hideSystemUI()
    }

    /**
     * With plain immersive, a swipe brings the bars back and they stay until these flags are set
     * again. That happens only in onCreate.
     */
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    /**
     * Takes a View and stays public so a layout onClick attribute can call it. The same holds for
     * visualize.
     */
    fun goVB(view : View)
    {
        var intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)

    }

    fun visualize(view : View)
    {
        val visualizinDial = DialogVisualize.newInstance(getColor(R.color.colorAccent5))
        visualizinDial.show(supportFragmentManager, "newtask")
        visualizinDial.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }
}

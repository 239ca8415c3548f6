package com.q61.vb

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

class AddAchievementClickListener(private val observer: GoalsObserver) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Passes "vb" and the theme colour, and reuses the add-goal tag "newtask".
        val bottomSheet = AddAchievement.newInstance("vb", observer.board.themeColor)
        bottomSheet.show(observer.board.supportFragmentManager, "newtask")
        // If activity is null just after show(), no background change is made.
        bottomSheet.activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

    }

}

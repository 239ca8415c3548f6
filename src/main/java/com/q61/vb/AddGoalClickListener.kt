package com.q61.vb

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

class AddGoalClickListener(private val observer: GoalsObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Passes "vb" and the board's theme colour, and is shown under the tag "newtask".
        val bottomSheet = AddGoal.newInstance("vb", observer.board.themeColor)
        bottomSheet.show(observer.board.supportFragmentManager, "newtask")
        // If activity is still null right after show(), the window background is left
        // unchanged.
        bottomSheet.activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

    }

}

/*
 * Handles a click by starting the IntroVisionBoard activity, using the observer's board activity
 * as the launching context.
 */
package com.q61.vb

import android.content.Intent
import android.view.View

import com.q61.vb.Intro.IntroVisionBoard

class AchievementsIntroClickListener(private val observer: GoalsObserver) : View.OnClickListener {

    override fun onClick(v: View?) {

        val i = Intent(observer.board, IntroVisionBoard::class.java)
        observer.board.startActivity(i)
    }

}

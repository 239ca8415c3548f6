/*
 * Starts the IntroVisionBoard activity on click, launched from the board activity held by the
 * given GoalsObserver.
 */
package com.q61.vb

import android.content.Intent
import android.view.View

import com.q61.vb.Intro.IntroVisionBoard

class GoalsIntroClickListener(private val observer: GoalsObserver) : View.OnClickListener{

    override fun onClick(v: View?) {

        val i = Intent(observer.board, IntroVisionBoard::class.java)
        observer.board.startActivity(i)
    }

}

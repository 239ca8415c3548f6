/*
 * Shows the editor popup for the ViewGoal screen, choosing the menu by goalType and sending each
 * choice to a dialog on ViewGoal. A goal gets the wishmenunew menu with delete and completed; an
 * achievement gets galmenu with delete only. Both popups hang off editorBVW.
 */
package com.q61.vb

import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

internal class GoalMenuClickListener(val viewGoal: ViewGoal) : View.OnClickListener {
    override fun onClick(v: View?) {

        // goalType is compared as an exact string, so any value other than goal or achievement
        // makes the click do nothing.
        if (viewGoal.goalType == "goal"){

            val taskButton = viewGoal.editorBVW
            val taskPopup = PopupMenu(viewGoal, taskButton)
            val taskMenuInflater: MenuInflater = taskPopup.menuInflater
            taskMenuInflater.inflate(R.menu.wishmenunew,taskPopup.menu)
            // Both entries only open a dialog, leaving the removal or completion to ViewGoal;
            // every id returns true to mark the click handled.
            taskPopup.setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {

                    R.id.delete -> {

                        viewGoal.showRemoveDialog()



                        true
                    }

                    R.id.completed -> {
                        viewGoal.showAccomplishedDialog()
                        true
                    }

                    else -> true
                }
            }

            taskPopup.show()

        } else if (viewGoal.goalType =="achievement") {


            val taskButton = viewGoal.editorBVW
            val taskPopup = PopupMenu(viewGoal, taskButton)
            val taskMenuInflater: MenuInflater = taskPopup.menuInflater
            taskMenuInflater.inflate(R.menu.galmenu,taskPopup.menu)
            // Only delete is acted on here; any other galmenu id falls to else and does nothing.
            taskPopup.setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {

                    R.id.delete -> {

                        viewGoal.showRemoveDialog()



                        true
                    }

                    else -> true
                }
            }

            taskPopup.show()


        }



    }


}

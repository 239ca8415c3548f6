/*
 * Shows a popup menu for changing the image on the ViewGoal screen and passes the choice back to
 * that screen. Choosing gallery calls getWishlaaPhotoVW and choosing phone calls imageUploadVW;
 * the picking and upload work is left to ViewGoal.
 */
package com.q61.vb

import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu

internal class ChangeImageClickListener (val viewGoal:ViewGoal): View.OnClickListener {
    override fun onClick(v: View?) {
        // The popup is anchored to the changeImageButton looked up in viewGoal, not to the clicked
        // view v, so v is never used.
        val taskButton = viewGoal.findViewById<ImageButton>(R.id.changeImageButton)
        val taskPopup = PopupMenu(viewGoal, taskButton)
        val taskMenuInflater: MenuInflater = taskPopup.menuInflater
        taskMenuInflater.inflate(R.menu.gallerymenu,taskPopup.menu)
        // Every item, unknown ids included, returns true so the click counts as handled; a null
        // item would throw at item!!.
        taskPopup.setOnMenuItemClickListener { item: MenuItem? ->
            when (item!!.itemId) {

                R.id.gallery -> {

                    viewGoal.getWishlaaPhotoVW()



                    true
                }

                R.id.phone -> {
                    viewGoal.imageUploadVW()


                    true
                }

                else -> true
            }
        }

        taskPopup.show()

    }
}

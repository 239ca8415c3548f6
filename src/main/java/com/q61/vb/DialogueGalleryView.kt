/*
 * Shows one stored picture in a dialog, with a popup menu for deleting it and a button for closing
 * it. A caller creates the fragment through newInstance, which packs the uid, image file name and
 * goal id into the arguments bundle. onCreateDialog reads these back, decodes the file from the
 * app's external Pictures/vb folder and hands the bitmap to Glide. The menu's delete item passes
 * the uid to deleteGal, which cancels the same dialog the close button cancels.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import java.io.File

class DialogueGalleryView: DialogFragment() {
    var newTaskDialogListener: NewTaskDialogListener? = null
    interface NewTaskDialogListener{

    }

    companion object{
        /**
         * Arguments go into a bundle so the framework can rebuild the fragment with them, and the
         * keys must match the ones read in onCreateDialog.
         */
        fun newInstance(uid: String, image: String, goalUID: String): DialogueGalleryView{
            val view = DialogueGalleryView()

            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("image", image)
            bundle.putString("goalUID", goalUID)
            view.arguments = bundle
            return view
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val uid = arguments?.getString("uid")
        val image = arguments?.getString("image")
        val goalUID = arguments?.getString("goalUID")
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)

        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.activity_gallery_view, null)

        val galImage = dialogView.findViewById<ImageView>(R.id.viewMotImage)
        val galMenu = dialogView.findViewById<ImageButton>(R.id.viewMotMenu)
        val galClose = dialogView.findViewById<ImageButton>(R.id.galClose)

        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The file path is the app's external Pictures directory, then a vb subfolder, then the
        // stored name, so image "a.jpg" resolves to .../Pictures/vb/a.jpg.
        val directory = File(dir!!,"vb")
        // The bitmap is decoded on the calling thread, and Glide only scales it to fit the view.
        Glide.with(this)
            .load(BitmapFactory.decodeFile(File(directory.path + "/" + image).path))
            .fitCenter()
            .into(galImage!!)

        builder.setView(dialogView)
        // The dialog is created before the listeners are attached so that both the delete path and
        // the close button can cancel this one instance.
        val dialog = builder.create()

        if(galMenu != null){
            galMenu.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    val p = PopupMenu(context, galMenu)
                    p.menuInflater.inflate(R.menu.galmenu, p.menu)
                    p.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener{
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            // Only the delete item has an action, but every item click is reported
                            // as handled by returning true.
                            when(item.itemId){
                                R.id.delete -> {
                                    deleteGal(uid!!, dialog)
                                }
                            }
                            return true
                        }
                    })
                    p.show()
                }
            })
        }

        if(galClose != null){
            galClose.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    dialog?.cancel()
                }
            })
        }
        return dialog
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // If the host activity does not implement NewTaskDialogListener, the cast fails and
            // the listener stays null.
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The hosting activity does not implement our event listener interface.
        }
    }

    /**
     * Builds its own GalleryViewModel from the activity's application and requests removal for the
     * uid, then closes the dialog.
     */
    fun deleteGal(uid: String, dialog: AlertDialog){
        val galleryViewModel = GalleryViewModel(requireActivity().application)
        galleryViewModel.deleteGalleryAll(uid)
        dialog.cancel()
    }
}

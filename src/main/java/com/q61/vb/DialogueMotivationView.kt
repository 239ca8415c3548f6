/*
 * Shows one motivation entry in a custom alert dialog and wires its buttons to favourite,
 * unfavourite, edit, delete and share actions. The dialog is built from the arguments that
 * newInstance packs. The "type" argument picks the mode: type 1 loads the image string through
 * Glide and shows the favourite toggles, while type 0 decodes a file from the "vb" subfolder of
 * the app's external pictures directory and shows an edit/delete menu. Database changes go through
 * a MotivationViewModel created on the activity's application. motDownloader writes a bitmap as a
 * webp file in that folder and records the new file name against the uid.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.q61.vb.Utils.Share
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

class DialogueMotivationView : DialogFragment() {

    // Use this instance of the interface to deliver action events
    var newTaskDialogListener: NewTaskDialogListener? = null

    /**
     * Every argument is read with a safe call and is expected to come from newInstance, which sets
     * all six keys.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val externalFilesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // This folder is passed to motivationFaver when the user favourites, and it is the same
        // "vb" subfolder that type 0 reads images from.
        val folder = File(externalFilesDir!!, "vb")

        val uid: String? = arguments?.getString("uid")
        val image: String? = arguments?.getString("image")
        val title: String? =  arguments?.getString("title")
        // Bundle.getInt returns 0 for a missing key, so a bundle without "type" falls into the
        // type 0 branch; type is null only when there are no arguments at all.
        val type: Int? = arguments?.getInt("type")
        val cat: String? = arguments?.getString("cat")
        val sel: Boolean? = arguments?.getBoolean("sel")

        val activityOwner = activity as Context

        val builder: AlertDialog.Builder = AlertDialog.Builder(activityOwner, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater
        val myView = inflater.inflate(R.layout.activity_motivation_view, null)
        var motImage: ImageView? = myView.findViewById(R.id.viewMotImage)
        val motMenu: ImageButton? = myView.findViewById(R.id.viewMotMenu)
        val actionCon: ConstraintLayout? = myView.findViewById(R.id.actionCon)
        val favMotivation: ImageButton? = myView.findViewById(R.id.favMotivation)
        val favMotivation2: ImageButton? = myView.findViewById(R.id.favMotivation2)
        val motText: TextView? = myView.findViewById(R.id.viewmotText)
        val shareMot: ImageButton? = myView.findViewById(R.id.shareMot)

        // Type 1 loads the image by its address, type 0 from the local picture folder
        if (type == 1) {
            // LiveData delivers to this observer after the dialog starts, so a stored record with
            // this uid overrides a false sel below. The observer only ever switches the buttons to
            // the favourited state and never back.
            ViewModelProvider(this).get(MotivationViewModel::class.java).allMotivation.observe(this, androidx.lifecycle.Observer {
                it?.forEach()
                {
                if (it.motivationUID == uid)
                {
                    favMotivation?.visibility = View.GONE
                    favMotivation2?.visibility = View.VISIBLE
                }
                }
            })

            motMenu?.visibility = View.GONE
            actionCon?.visibility = View.VISIBLE
            if (image!= null)
            {
                // Both "none" and an empty string mean there is no image, and the ImageView then
                // keeps whatever the layout gives it.
                if (image != "none" && image != "") {
                    Glide.with(this)
                            .load(image)
                            .fitCenter()
                            .into(motImage!!)
                }
            }
            // The initial favourite state comes from the caller's sel flag.
            if (sel!!)
            {
                favMotivation?.visibility = View.GONE
                favMotivation2?.visibility = View.VISIBLE
            }
            else
            {
                favMotivation?.visibility = View.VISIBLE
                favMotivation2?.visibility = View.GONE
            }

        }

        else if (type == 0) {

            // Here image is a file name relative to folder; for example, "abc.webp" resolves to
            // <pictures>/vb/abc.webp. It is decoded to a Bitmap before being handed to Glide.
            if (image != null && image != "none" && image != "") {
                val externalFilesDir: File? = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

                val folder: File = File(externalFilesDir!!, "vb")

                Glide.with(this)
                    .load(BitmapFactory.decodeFile(File("${folder.path}/$image").path))
                    .fitCenter()
                    .into(motImage!!)

            } else if (image=="none" || image == null || image == "") {
                // With no stored file, Defaults chooses the picture from the category string.
                val defaults: Defaults = Defaults()

                defaults.setMotImageByCategory(requireContext(), cat, motImage)
            }
            // Type 0 shows only the overflow menu and hides the action row. Any type other than 0
            // or 1 leaves both as the layout defines them.
            motMenu?.visibility = View.VISIBLE
            actionCon?.visibility = View.GONE
        }
        if (motText != null )
        {
            motText.text = title!!
        }

        builder.setView(myView)

        val dialog: AlertDialog = builder.create()

        // Favouriting swaps the buttons and inserts a DataMotivation built from the arguments. It
        // then starts the image save task with the same uid, image string and folder.
        favMotivation?.setOnClickListener {
            favMotivation.visibility = View.GONE
            favMotivation2?.visibility = View.VISIBLE

            val motivation: DataMotivation = DataMotivation(image!!, title!!, "", uid!!, 0, 0, cat!!)

            MotivationViewModel(requireActivity().application).insertMotivation(motivation)

            motivationFaver(uid, image, folder)

        }

        // Unfavouriting swaps the buttons back, then closes the dialog and removes the records for
        // this uid through deleteMotivation.
        favMotivation2?.setOnClickListener {
            favMotivation?.visibility = View.VISIBLE
            favMotivation2.visibility = View.GONE
            deleteMotivation(uid!!, dialog)
        }

        // The popup menu uses the wishmenu resource. Returning true marks every item click as
        // handled, including items other than edit and delete.
        motMenu?.setOnClickListener {
            val popup = PopupMenu (context, motMenu)
            val inflater = popup.menuInflater
            val menu = popup.menu

            inflater.inflate(R.menu.wishmenu, menu)

            popup.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.edit) {
                    editMotivation(image!!, title, cat!!, uid!!)
                }
                if (item.itemId == R.id.delete) {
                    deleteMotivation(uid!!, dialog)
                }
                true
            }
            popup.show()
        }

        // Only type 0 treats image as a local file name; every other type shares it through
        // shareMotURL.
        shareMot!!.setOnClickListener {
            if (type == 0 )
            {
                shareMot(title!!, image!!)
            }
            else
            {
                shareMotURL(title!!, image!!)
            }

        }


        return dialog
    }

    /**
     * A host activity that does not implement the interface leaves newTaskDialogListener null. The
     * interface declares no methods, so nothing in this class calls it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // Instantiate the NewTaskDialogListener so we can send events to the host
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface; no listener is set
        }
    }

    interface NewTaskDialogListener

    /**
     * The image string is given both to the task's constructor and to execute.
     */
    private fun motivationFaver(uid: String, motivationImage: String, folder: File)
    {

        DownloadAndSaveImageTaskMFS(this, uid, motivationImage, folder).execute(motivationImage)
    }

    //DELETE MOTIVATION---------------------------------------------------------------------------

    internal fun deleteMotivation(uid:String, dialog: AlertDialog) {
        // The dialog is cancelled before the delete is requested. deleteMotivationAll receives
        // only the uid.
        dialog.cancel()
        MotivationViewModel(requireActivity().application).deleteMotivationAll(uid)
    }

    /**
     * Opens EditMotivation with the same four extra keys used for the arguments; title may be
     * null.
     */
    internal fun editMotivation(image: String, title: String?, cat: String, uid: String)
    {
        val intent = Intent(context, EditMotivation::class.java)
        intent.putExtra("image", image)
        intent.putExtra("title", title)
        intent.putExtra("cat", cat)
        intent.putExtra("uid", uid)
        startActivity(intent)

    }

    companion object {

        /**
         * The bundle keys set here must match the ones onCreateDialog reads, and type should be 0
         * or 1 to select a display mode.
         */
        fun newInstance(uid: String, image: String, title: String, type: Int, cat: String, sel: Boolean): DialogueMotivationView {
            val fragment = DialogueMotivationView()
            val args = Bundle()
            args.putString("uid", uid)
            args.putString("image", image)
            args.putString("title", title)
            args.putInt("type", type)
            args.putString("cat", cat)
            args.putBoolean("sel", sel)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The folder is created on demand. Each call writes a new file named with a random UUID plus
     * ".webp" at quality 100, so repeated saves never overwrite each other. The stored name is
     * what type 0 later resolves against folder.
     */
    fun motDownloader(imageToSave: Bitmap, uid: String, context: DialogueMotivationView, folder: File)
    {
        if (!folder.exists()) { //If there is no folder it will be created.
            folder.mkdirs()
        }

        val fileName = "${UUID.randomUUID()}.webp"

        val file: File = File(folder, fileName)
        try {
            val fos: OutputStream = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        MotivationViewModel(requireActivity().application).updateMotivationImage(fileName, uid)
    }

    /**
     * Draws the title onto a bitmap through Share, passing the title's length, the title, an empty
     * string and the image. The result is then compressed to JPEG at quality 90.
     */
    fun shareMot(name: String, image: String)
    {
        val share = Share()
        val b = share.drawTextToBitmap(requireContext(), name.length, name, "", image)

        val bytes = ByteArrayOutputStream()
        b!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // insertImage adds a copy to the shared gallery and returns its content URI as a string.
        // It returns null when the insert fails, and then there is nothing to share.
        val path: String = MediaStore.Images.Media.insertImage(requireContext().contentResolver, b, "MotivationImage", null) ?: return
        val uri: Uri = Uri.parse(path)

        val content: String = "Sharing the Love! \n\n" + name + " \n\n" + "Ryze & Shine is an inspiring Vision board, life planner & motivation tool. " +
                "\nCheck it out now: " + "https://play.google.com/store/apps/details?id=com.q61.vb"

        // The chooser receives the subject, the promotional text and the gallery URI as the stream
        // attachment.
        val sendIntent: Intent = Intent("android.intent.action.SEND")
        sendIntent.type = ("text/html")
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Motivation")
        sendIntent.putExtra("android.intent.extra.TEXT", content)
        sendIntent.putExtra("android.intent.extra.STREAM", uri)
        startActivity(Intent.createChooser(sendIntent, "Check out My Goal"))
    }

    /**
     * Fetching the remote image and sharing it are left to LoadBitmap, which gets the URL, the
     * context and the title.
     */
    fun shareMotURL(name: String, image: String)
    {
        LoadBitmap(image, requireContext(), name).execute()
    }

}

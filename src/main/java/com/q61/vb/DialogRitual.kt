/*
 * Shows one ritual's details in an alert dialog built from the dialog_ritualb layout, with the
 * ritual picked by the "key" argument. When "type" is 0, the data comes from the Firestore
 * "Rituals" collection and the edit button and card are hidden. For any other type, it comes from
 * the rituals list in RitualsViewModel. A popup menu on the edit button either opens EditRitual or
 * cancels the dialog and deletes the ritual along with its alarms. Instances must come from
 * newInstance, because onCreateDialog reads every value through requireArguments.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.io.File

class DialogRitual : DialogFragment() {

    private lateinit var ritualViewModel: RitualsViewModel

    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser

    companion object {
        /**
         * Packs the four values under the keys that onCreateDialog reads back. Building the dialog
         * with the bare constructor leaves arguments null, so requireArguments throws when the
         * dialog is created.
         */
        fun newInstance(key: String, type: Int, color: Int, color1: Int) : DialogRitual {
            val dialogIt = DialogRitual()
            val args = Bundle()
            args.putString("key", key)
            args.putInt("type", type) //0 - firebase, otherwise view model
            args.putInt("color", color)
            args.putInt("color1", color1)
            dialogIt.arguments = args
            return dialogIt
        }

    }

    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // the host activity need not implement the listener
        }
    }

    /**
     * It declares no members, so a host activity only marks itself by implementing it.
     */
    interface NewTaskDialogListener


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val key = requireArguments().getString("key")
        val type = requireArguments().getInt("type")
        val color = requireArguments().getInt("color")
        val color1 = requireArguments().getInt("color1")


        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater

        val view = inflater.inflate(R.layout.dialog_ritualb, null)

        val riImage = view.findViewById<ImageView>(R.id.riImage)
        val riName = view.findViewById<TextView>(R.id.checkBox3)
        val riTime = view.findViewById<TextView>(R.id.ritualTime)
        val riDesc = view.findViewById<TextView>(R.id.ritualDesc2)
        val riRep = view.findViewById<TextView>(R.id.comCount)
        val riDays = view.findViewById<TextView>(R.id.ritualDays2)
        val card = view.findViewById<CardView>(R.id.cardView5)

        // On the Firestore path both the edit button and the card are hidden, so the popup menu
        // cannot be opened from a type 0 dialog.
        if (type == 0) {
            // key!! throws if the bundle has no "key" string; the same assertion guards the other
            // branch.
            fetchRitualsData(key!!, riImage, riName, riDesc, riRep, riDays, riTime)
            view.findViewById<ImageButton>(R.id.editorRit).visibility = View.GONE
            view.findViewById<CardView>(R.id.cardView5).visibility = View.GONE
        }

        else {
            fetchRitual(key!!, riImage, riName, riDesc, riRep, riDays, riTime)
        }


        builder.setView(view)



        val dialog = builder.create()

        // The colours are applied after create(). The card colour is set even when the card was
        // hidden above.
        riName.setTextColor(color1)
        card.setCardBackgroundColor(color)
        riRep.setTextColor(this.requireContext().getColor(R.color.white))

        val options = view.findViewById<ImageButton>(R.id.editorRit)
        options.setOnClickListener {
            val popupMenu = PopupMenu(context, options)
            popupMenu.menuInflater.inflate(R.menu.wishmenu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener {
                when(it.itemId) {
                    // key was already asserted non-null above, so toString() passes the ritual id
                    // unchanged.
                    R.id.edit -> editRitual(key.toString())
                    // The dialog is handed over so deleteRitual can close it before the ritual is
                    // removed.
                    R.id.delete -> deleteRitual(key.toString(), dialog)
                }
                true
            }

            popupMenu.show()
        }

        return dialog



    }


    private fun fetchRitual(
        ritualUID: String,
        riImage: ImageView,
        riName: TextView,
        riDesc: TextView,
        riRep: TextView,
        riDays: TextView,
        riTime: TextView
    ) {
        // ViewModelProvider(this) scopes the view model to this fragment, so it lives as long as
        // the dialog does.
        ritualViewModel = ViewModelProvider(this)[RitualsViewModel::class.java]

        // The observer runs again on every emission of allRituals and rescans the whole list. The
        // matching entry's views are refilled each time, and entries with other ids are skipped.
        ritualViewModel.allRituals.observe(this) { list ->
            list?.let {
                for (i in it) {
                    if (i.ritualUID == ritualUID) {
                        riName.text = i.ritualName
                        if (i.ritualDescription != "")
                            riDesc.text = i.ritualDescription
                        else riDesc.visibility = View.GONE

                        if (i.time != "")
                            // A stored time is formatted by Defaults().setTime; an empty string
                            // shows the "time not set" text instead.
                            riTime.text = Defaults().setTime(i.time)
                        else riTime.text = getString(R.string.timeNotSet)

                        riRep.text = i.count.toString()

                        if (i.days != "")
                            // With a stored "15", getDays gives [Monday, Friday]; toString()
                            // yields "[Monday, Friday]" and removing the brackets leaves "Monday,
                            // Friday".
                            riDays.text = getDays(i.days).toString().replace("[", "").replace("]", "")
                        else riDays.visibility = View.GONE

                        // A non-empty imagePath is read as a file name inside the "vb" folder
                        // under the app's external pictures directory. It is decoded to a bitmap
                        // that Glide then shows.
                        if (i.imagePath != "") {
                            val picturesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            val fileN = File(picturesDir!!, "vb")

                            // images are stored in the "vb" folder of the app's pictures directory
                            val photoPath = "${fileN.path}/${i.imagePath}"

                            // BitmapFactory.decodeFile returns null when the file is missing or
                            // cannot be decoded.
                            val bitmap = BitmapFactory.decodeFile(File(photoPath).path)

                            Glide.with(requireContext())
                                .load(bitmap)
                                .fitCenter()
                                .into(riImage)
                        } else {
                            // With no image path, the picture falls back to the one Defaults picks
                            // for the ritual's category.
                            Defaults().setImageByCategory(requireContext(), i.cat, riImage)
                        }
                    } else continue
                }
            }
        }

    }


    private fun fetchRitualsData(
        ritualUID: String,
        imageView: ImageView,
        riName: TextView,
        riDesc: TextView,
        riRep: TextView,
        riDays: TextView,
        riTime: TextView
    ) {
        val ritList = ArrayList<String>()

        ritList.clear()

        // The whole collection is listed first. Only when a listed document's id equals the ritual
        // id is that document fetched again by id and mapped to ModelRituals.
        FirebaseServices().firestore.collection("Rituals")
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    for (document in task.result) {
                        // Only the listed document with this ritual's id is read; an empty
                        // collection or a failed query leaves the views as inflated.
                        if (document.id != ritualUID) continue
                        FirebaseServices().firestore.collection("Rituals").document(ritualUID).get()
                            .addOnSuccessListener { documentSnapshot ->


                                val mRitual = documentSnapshot.toObject(ModelRituals::class.java)!!

                                riName.text = mRitual.ritualName
                                if (mRitual.ritualDescription != "") riDesc.text = mRitual.ritualDescription
                                else riDesc.visibility = View.GONE

                                // The time and days rules match fetchRitual; an empty time shows
                                // "time not set", and empty days hide the days view.
                                if (mRitual.time != "") riTime.text = Defaults().setTime(mRitual.time!!)
                                else riTime.text = getString(R.string.timeNotSet)

                                if (mRitual.days != "") riDays.text = getDays(mRitual.days!!).toString().replace("[", "").replace("]", "")
                                else riDays.visibility = View.GONE

                                // Unlike fetchRitual, the stored imagePath is passed to Glide as
                                // it stands, not joined onto the pictures folder.
                                if (mRitual.imagePath != "") {

                                    val picturesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                                    File(picturesDir!!, "vb")

                                    Glide.with(requireContext())
                                        .load(mRitual.imagePath)
                                        .fitCenter()
                                        .into(imageView)
                                } else {
                                    Defaults().setImageByCategory(requireContext(), mRitual.cat, imageView)
                                }

                            }
                            .addOnFailureListener { }
                    }
                }
            }
    }

    fun editRitual(uid: String) {
        // Only the ritual id travels in the "key" extra, and the dialog stays open behind
        // EditRitual.
        startActivity(Intent(context, EditRitual::class.java).putExtra("key", uid))
    }

    fun deleteRitual(uid: String, dialog: AlertDialog) {
        // The dialog is cancelled first and the deletion follows.
        dialog.cancel()
        // This view model is built directly with the application, not taken from
        // ViewModelProvider, so it is a separate instance from the one fetchRitual observes.
        val ritualViewModel = RitualsViewModel(requireActivity().application)
        // Alarms are looked up by the ritual id. When getById returns null, no alarm removal is
        // attempted, and the ritual is still deleted.
        AlarmReceiver().getById(uid, requireContext())?.let { AlarmScheduler.removeAlarmsForReminder(requireContext(), it) }
        ritualViewModel.deleteRitualAll(uid)
    }



    /**
     * Maps each character, in input order, with '1' to '7' giving Monday to Sunday. Other
     * characters are skipped and repeats are kept, so "137" gives Monday, Wednesday, Sunday, and
     * an empty string gives an empty list.
     */
    fun getDays(s: String): ArrayList<String> {
        val dayNames = ArrayList<String>()
        for (i in s) {
            when(i.toString()) {
                "1" -> dayNames.add("Monday")
                "2" -> dayNames.add("Tuesday")
                "3" -> dayNames.add("Wednesday")
                "4" -> dayNames.add("Thursday")
                "5" -> dayNames.add("Friday")
                "6" -> dayNames.add("Saturday")
                "7" -> dayNames.add("Sunday")
            }
        }

        return dayNames
    }


}

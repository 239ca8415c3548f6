/*
 * Shows one routine, looked up by the "key" argument, in an alert dialog, with a popup menu to
 * edit or delete it. newInstance stores the key, and onCreateDialog inflates the layout and hands
 * the views to fetchRoutine, which fills them each time the view model's step list emits. The step
 * that matches is kept in routine, so deleteRoutine can cancel its alarms before asking for the
 * delete.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.MenuInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Steps.DialogueRoutineEdit
import java.io.File

class DialogRoutine : DialogFragment() {


    val auth : FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser : FirebaseUser? = auth.currentUser

    private lateinit var routineViewModel: StepsViewModel
    /**
     * Stays null until the observer finds a step whose stepUID equals the key; while null,
     * deleteRoutine cancels no alarms.
     */
    private var routine: DataSteps? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The key must come from newInstance; if it is missing, the !! throws as the dialog is
        // created.
        val key : String = requireArguments().getString("key")!!
        val builder = AlertDialog.Builder(activity as Context, R.style.CustomAlertDialog)
        val layoutInflater = requireActivity().layoutInflater
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_routine, null)
        val image : ImageView = dialogView.findViewById(R.id.riImage)
        val title : TextView = dialogView.findViewById(R.id.checkBox3)
        val desc : TextView = dialogView.findViewById(R.id.ritualDesc2)
        val count : TextView = dialogView.findViewById(R.id.comCount)
        val days : TextView = dialogView.findViewById(R.id.ritualDays2)
        val page : ImageButton =dialogView.findViewById(R.id.editorRit)
        val time : TextView =dialogView.findViewById(R.id.routineTime)

        // Only registers an observer, so the views are filled later, once the step list emits, not
        // before this call returns.
        fetchRoutine(key, image, title, desc, count, days, time)

        builder.setView(dialogView)
        // Built before the menu listener is set so that the delete item can dismiss this exact
        // dialog.
        val dialog : AlertDialog = builder.create()

        page.setOnClickListener {

            val popup = PopupMenu(context, page)
            val inflater : MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.wishmenu, popup.menu)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.edit -> {

                        edit(key)

                    }R.id.delete -> {

                        deleteRoutine(key, dialog)

                    }
                }
                // Reports every item click as handled, including ids that match neither branch.
                true
            }
            popup.show()

        }

        return dialog

    }



    private fun fetchRoutine(
        key: String,
        image: ImageView,
        title: TextView,
        desc: TextView,
        count: TextView,
        days: TextView,
        time: TextView) {


        // ViewModelProvider(this) scopes the view model to this fragment.
        routineViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)

        // Each emission rescans the whole list; if several steps share the key, the last one wins
        // for both routine and the views.
        routineViewModel.allSteps.observe(this, Observer { allSteps ->
            if (allSteps != null) {
                for (step in allSteps) {
                    if (step.stepUID.equals(key)) {
                        routine = step
                        title.text = step.stepName
                        desc.text = step.stepDescription
                        count.text = step.count.toString()
                        // An empty cat or the placeholder "Select a time" counts as no time set.
                        if (step.cat.equals("") || step.cat.equals("Select a time")) {

                            time.text = getString(R.string.timeNotSet)

                        } else {

                            time.text = Defaults().setTime(step.cat)
                        }

                        // The list's toString gives "[Monday, Friday]" for days "15", and
                        // stripping the brackets leaves "Monday, Friday".
                        val routineDays : String =
                            getDays(
                                step.days
                            ).toString().replace("[", "")
                                .replace("]", "")

                        days.text = routineDays

                        if (step.imagePath != null && !step.imagePath.equals("")) {

                            // Images live in the app's external pictures folder under "vb", and
                            // imagePath is the file name inside it.
                            val pictures: File = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                            val dir = File(pictures, "vb")

                            Glide.with(requireContext())
                                    .load(BitmapFactory.decodeFile(File("${dir.path}/${step.imagePath}").path))
                                    .fitCenter()
                                    .into(image)

                        } else {

                            // With no stored image, the fixed category "Epic" picks the fallback
                            // picture.
                            Defaults().setImageByCategory(requireContext(), "Epic", image)

                        }

                    }
                }
            }
        })

    }


    /**
     * The routine's alarms are cancelled, and the dialog closes right after the delete request,
     * without waiting for its result.
     */
    internal fun deleteRoutine(uid: String, dialog: AlertDialog) {

        routine?.let { AlarmSchedulerRoutine.removeAlarmsForReminder(requireContext(), it) }
        // Builds a StepsViewModel straight from the application instead of through
        // ViewModelProvider, and uses it only for this delete call.
        val repository =  StepsViewModel(requireActivity().application)

        repository.deleteStep(uid)

        dialog.dismiss()

    }

    // Maps day digits "1".."7" to the names Monday..Sunday
    private fun getDays(Days: String): ArrayList<String> {

        val d = ArrayList<String>()

        // Each character is checked on its own, so order and repeats carry through: "731" gives
        // Sunday, Wednesday, Monday, and characters outside 1..7 are skipped.
        for (day in Days) {
            if (day.toString().equals("1")){
                d.add("Monday")
            }
            if (day.toString().equals("2")){
                d.add("Tuesday")
            }
            if (day.toString().equals("3")){
                d.add("Wednesday")
            }
            if (day.toString().equals("4")){
                d.add("Thursday")
            }
            if (day.toString().equals("5")){
                d.add("Friday")
            }
            if (day.toString().equals("6")){
                d.add("Saturday")
            }
            if (day.toString().equals("7")){
                d.add("Sunday")
            }
        }



        return d


    }

    interface NewTaskDialogListener {

    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The cast throws ClassCastException when the host does not implement the interface;
            // the catch leaves newTaskDialogListener null.
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
            // the host activity does not implement the listener
        }
    }

    var newTaskDialogListener: NewTaskDialogListener? = null



    fun edit(uid: String) {
        // Opens the edit dialog on the activity's fragment manager under the tag "newtask", while
        // this dialog stays open.
        val dialogFragment = DialogueRoutineEdit.newInstance(uid)
        dialogFragment.show(requireActivity().supportFragmentManager, "newtask")

        // The safe calls make this line do nothing when the new fragment has no activity or window
        // yet.
        dialogFragment?.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    companion object {
        /**
         * The only place the "key" argument is set, which onCreateDialog needs.
         */
        fun newInstance(key : String) : DialogRoutine {
            val fragment = DialogRoutine()
            val args = Bundle()
            args.putString("key", key)
            fragment.setArguments(args)
            return fragment
        }
    }
}

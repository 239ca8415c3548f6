/*
 * Edits an existing routine step in an alert dialog and reports the result to the host activity.
 * The caller builds the fragment through newInstance with a step uid. The dialog fills its text
 * fields, day checkboxes and time label from the step list observed on a StepsViewModel. Save
 * sends the edited values through the listener that the host activity supplies in onAttach, and
 * Cancel passes only the dialog. Days travel as a list-style string of the digits 1 (Monday) to 7
 * (Sunday), and the time travels as the label text, or an empty string when none was chosen.
 */
package com.q61.vb.Steps

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.q61.vb.R
import com.q61.vb.StepsViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DialogueRoutineEdit : DialogFragment() {
    private lateinit var routineViewModel: StepsViewModel;

    /* Static Function to create new instance */
    companion object {
        /**
         * The uid goes under the "uid" key, which onCreateDialog reads with requireArguments and
         * !!. A fragment created without these arguments throws when its dialog is built.
         */
        fun newInstance(uid: String): DialogueRoutineEdit {
            return DialogueRoutineEdit().apply {
                arguments = Bundle().apply {
                    putString("uid", uid)
                }
            }
        }
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        // Throws IllegalStateException when there is no arguments bundle, and NullPointerException
        // when the "uid" key is absent.
        val uid = requireArguments().getString("uid")!!
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity as Context, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater;
        val view: View = inflater.inflate(R.layout.dialogue_routine_edit, null);
        val title = view.findViewById<EditText>(R.id.infoAdd);
        val desc = view.findViewById<EditText>(R.id.stepNote);
        // Days of Week Array
        val daysRVGCon = view.findViewById<ConstraintLayout>(R.id.daysRVGCon);
        val monday = view.findViewById<CheckBox>(R.id.monday);
        val tuesday = view.findViewById<CheckBox>(R.id.tuesday);
        val wednesday = view.findViewById<CheckBox>(R.id.wednesday);
        val thursday = view.findViewById<CheckBox>(R.id.thursday);
        val friday = view.findViewById<CheckBox>(R.id.friday);
        val saturday = view.findViewById<CheckBox>(R.id.saturday);
        val sunday = view.findViewById<CheckBox>(R.id.sunday);
        val selectTime = view.findViewById<TextView>(R.id.selectTime);
        var time = ""


        // Fetch routine data from room and set values to view
        fetchRoutine(uid, title, desc, monday, tuesday, wednesday, thursday, friday, saturday, sunday, selectTime);
        daysRVGCon.visibility = View.VISIBLE

        /* Time Picker for TextView */
        selectTime.setOnClickListener {
            // timeTapped writes the picked time into this same label, and the Save handler reads
            // it back from there.
            timeTapped(selectTime)
        }



        builder.setView(view);
        // Button Interactions
        // When tapped save changes
        builder.setPositiveButton(R.string.save) { _, _ ->
            if (selectTime.text.toString() != "Select a time" && selectTime.text.toString() != "") {
                // A picked or stored time such as "14:30" is sent exactly as the label shows it.
                time = selectTime.text.toString()
                // The routine argument is always the constant 1, and the days come from getDays at
                // the moment Save is tapped.
                newTaskDialogListener?.onDialogPositiveClickER(
                    this@DialogueRoutineEdit,
                    title.text.toString(),
                    1,
                    getDays(monday, tuesday, wednesday, thursday, friday, saturday, sunday),
                    desc.text.toString(),
                    uid,
                    time
                )
            } else {
                // The label is blank or shows the literal "Select a time", so the listener
                // receives an empty time. Title, days, note and uid are sent the same way as in
                // the other branch.
                time = ""
                newTaskDialogListener?.onDialogPositiveClickER(
                    this@DialogueRoutineEdit,
                    title.text.toString(),
                    1,
                    getDays(monday, tuesday, wednesday, thursday, friday, saturday, sunday),
                    desc.text.toString(),
                    uid,
                    time
                )
            }

        }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                newTaskDialogListener?.onDialogNegativeClickER(this@DialogueRoutineEdit);
            }


        return builder.create()
    }

    interface NewTaskDialogListener {
        fun onDialogPositiveClickER(
            dialog: DialogFragment,
            step: String,
            routine: Int,
            days: String,
            note: String,
            uid: String,
            time: String
        )

        fun onDialogNegativeClickER(dialog: DialogFragment);
    }

    /**
     * Both buttons call through a safe call, so while this is null they close the dialog without
     * notifying anyone.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // If the host does not implement NewTaskDialogListener, the cast exception is
            // swallowed and the field stays null.
            newTaskDialogListener = activity as NewTaskDialogListener;
        } catch (e: ClassCastException) {
        }
    }

    // Fetch Routine information
    private fun fetchRoutine(
        key: String,
        title: EditText,
        desc: EditText,
        monday: CheckBox,
        tuesday: CheckBox,
        wednesday: CheckBox,
        thursday: CheckBox,
        friday: CheckBox,
        saturday: CheckBox,
        sunday: CheckBox,
        time: TextView
    ) {
        // ViewModelProvider(this) scopes the ViewModel to this fragment rather than to the
        // activity.
        routineViewModel =
            ViewModelProvider(this).get(StepsViewModel::class.java)
        // The observer is bound to the fragment's lifecycle. Each emission of the full step list
        // runs the search again and rewrites the matching fields.
        routineViewModel.allSteps.observe(this, Observer { allSteps ->
            allSteps?.let {
                for (step in allSteps) {
                    if (step.stepUID == key) {
                        title.setText(step.stepName)
                        desc.setText(step.stepDescription)
                        // The step's time is kept in cat. An empty value or the placeholder text
                        // both show the placeholder.
                        if (step.cat == "" || step.cat == getString(R.string.selectTime)) {
                            time.text = getString(R.string.selectTime)
                        } else {
                            time.text = step.cat
                        }


                        /* Days of the week checked */
                        for (numbers in step.days) {
                            // Each character of days is compared on its own. For "[1, 3]" the
                            // brackets, comma and spaces match nothing, so only Monday and
                            // Wednesday are checked. Boxes are only ever set to true here, never
                            // cleared.
                            if (numbers.toString() == "1") {
                                monday.isChecked = true
                            }
                            if (numbers.toString() == "2") {
                                tuesday.isChecked = true
                            }
                            if (numbers.toString() == "3") {
                                wednesday.isChecked = true
                            }
                            if (numbers.toString() == "4") {
                                thursday.isChecked = true
                            }
                            if (numbers.toString() == "5") {
                                friday.isChecked = true
                            }
                            if (numbers.toString() == "6") {
                                saturday.isChecked = true
                            }
                            if (numbers.toString() == "7") {
                                sunday.isChecked = true
                            }
                        }
                    }
                }

            }
        })
    }


    // Returns the checked days as a list string, e.g. "[1, 3]"
    fun getDays(
        monday: CheckBox,
        tuesday: CheckBox,
        wednesday: CheckBox,
        thursday: CheckBox,
        friday: CheckBox,
        saturday: CheckBox,
        sunday: CheckBox
    ): String {
        // Codes are added in fixed Monday-to-Sunday order, so the output is always ascending. With
        // no box checked the result is "[]".
        val selectDays = ArrayList<String>()
        if (monday.isChecked && !selectDays.contains("1")) {
            selectDays.add("1")
        }
        if (tuesday.isChecked && !selectDays.contains("2")) {
            selectDays.add("2")
        }
        if (wednesday.isChecked && !selectDays.contains("3")) {
            selectDays.add("3")
        }
        if (thursday.isChecked && !selectDays.contains("4")) {
            selectDays.add("4")
        }
        if (friday.isChecked && !selectDays.contains("5")) {
            selectDays.add("5")
        }
        if (saturday.isChecked && !selectDays.contains("6")) {
            selectDays.add("6")
        }
        if (sunday.isChecked && !selectDays.contains("7")) {
            selectDays.add("7")
        }
        // ArrayList.toString gives the bracketed, comma-and-space form that fetchRoutine parses
        // one character at a time. Only single-digit codes survive that round trip.
        return selectDays.toString()
    }

    // Shows a time picker and writes the chosen time into the TextView
    private fun timeTapped(selectTime: TextView) {
        // The picker opens at the current hour and minute, not at the time already shown in the
        // label.
        val mcurrentTime = Calendar.getInstance()
        val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
        val minute = mcurrentTime.get(Calendar.MINUTE)
        // The false argument opens the picker in 12-hour mode, while the label is formatted
        // separately below.
        val timePickerDialog = TimePickerDialog(
            context,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    val tpdInput = Calendar.getInstance()
                    tpdInput.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    tpdInput.set(Calendar.MINUTE, minute)
                    // "kk" gives a zero-padded hour from 01 to 24. For example, 9:05 becomes
                    // "09:05" and midnight becomes "24:00".
                    val sdf = SimpleDateFormat("kk:mm", Locale.getDefault())
                    selectTime.text = sdf.format(tpdInput.time)
                }
            },
            hour,
            minute,
            false
        )
        timePickerDialog.show()
    }
}

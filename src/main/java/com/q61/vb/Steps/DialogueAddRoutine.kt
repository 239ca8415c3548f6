package com.q61.vb.Steps

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.q61.vb.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dialogue presented to the user when they try to add a routine step to the step list.
 * The user is asked for the step name, the days of the week it repeats on and an
 * optional time. They are also asked for a note with the step.
 */

class DialogueAddRoutine : DialogFragment() {
    /**
     * Set in onAttach from the host activity. It stays null when the host does not implement the
     * listener, and then save and cancel reach no one.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    // Factory for new instances of the dialogue.
    companion object {
        fun newInstance(title: Int): DialogueAddRoutine {
            val frag = DialogueAddRoutine()
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }

    // Method that defines the view and behaviour of the dialogue.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.dialogue_add_routine, null)
        val infoAdd = layout.findViewById<EditText>(R.id.infoAdd)
        val stepNote = layout.findViewById<EditText>(R.id.stepNote)

        // For the days of the week checkboxes.
        val monday = layout.findViewById<CheckBox>(R.id.monday)
        val tuesday = layout.findViewById<CheckBox>(R.id.tuesday)
        val wednesday = layout.findViewById<CheckBox>(R.id.wednesday)
        val thursday = layout.findViewById<CheckBox>(R.id.thursday)
        val friday = layout.findViewById<CheckBox>(R.id.friday)
        val saturday = layout.findViewById<CheckBox>(R.id.saturday)
        val sunday = layout.findViewById<CheckBox>(R.id.sunday)
        val selectTime = layout.findViewById<TextView>(R.id.selectTime)

        selectTime.setOnClickListener(object : View.OnClickListener {
            // Method triggered when the user taps on the time picker.
            override fun onClick(v: View) {
                // The label also holds the result: the picked time is written into its text and
                // read back when the user taps save.
                timeTapped(selectTime)
            }
        })

        // Stays empty unless a time was picked before save. The placeholder "Select a time" or an
        // empty label both count as no time, so "" is sent.
        var time = ""

        builder.setView(layout)
                // Add action buttons
                .setPositiveButton(R.string.save,
                        object : DialogInterface.OnClickListener {
                            // Method triggered on the user tapping save on the dialogue.
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // Get the time from the time picker.
                                time =
                                        if (selectTime.getText().toString() != "Select a time" && selectTime.getText().toString() != "") {
                                            selectTime.getText().toString()
                                        } else {
                                            ""
                                        }

                                // A blank name only shows a toast. The dialogue still closes, as
                                // it does for any AlertDialog button, and nothing reaches the
                                // listener. Text made only of spaces counts as a name. A valid
                                // step is sent with routine flag 1.
                                if (infoAdd.getText().toString() == "") {
                                    // Make the user add a description.
                                    Toast.makeText(context, getString(R.string.toastStep), Toast.LENGTH_SHORT).show()
                                } else {
                                    // All is well so send the data back.
                                    newTaskDialogListener?.onDialogPositiveClickAR(this@DialogueAddRoutine, infoAdd.getText().toString(),1, getDays(monday, tuesday, wednesday, thursday, friday, saturday, sunday), stepNote.getText().toString(), time)
                                }

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        object : DialogInterface.OnClickListener {
                            // Method triggered when the user chooses to cancel.
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // Pass back the cancel request and dismiss the dialogue.
                                newTaskDialogListener?.onDialogNegativeClickAR(this@DialogueAddRoutine)
                            }
                        })
        return builder.create()
    }

    // Method to tie this fragment to its parent activity.
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The cast to a nullable type still throws ClassCastException when the host does not
            // implement the interface. That exception is caught, so the listener stays null.
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
        }

    }

    // Interface definition so a parent activity can interact with this fragment.
    interface NewTaskDialogListener {
        /**
         * days is the bracketed list built by getDays. time is "kk:mm" text or "" when no time was
         * picked.
         */
        fun onDialogPositiveClickAR(
            dialog: DialogFragment,
            step: String,
            routine: Int,
            days: String,
            note: String,
            time: String
        )

        fun onDialogNegativeClickAR(dialog: DialogFragment)
    }

    // Method to build a string of the day numbers (1 = Monday to 7 = Sunday) whose checkboxes are checked.
    fun getDays(
        monday: CheckBox,
        tuesday: CheckBox,
        wednesday: CheckBox,
        thursday: CheckBox,
        friday: CheckBox,
        saturday: CheckBox,
        sunday: CheckBox
    ): String {
        // Create an empty array to store the checked items.
        var selectedItems = mutableListOf<String>()
        // Check each checkbox and look for ones that are checked. Then add them to the array.
        if (monday.isChecked && selectedItems.contains("1") == false) {
            // Days are tested from Monday to Sunday, so the numbers come out in ascending order
            // and each appears once. The result uses List.toString format: Monday, Wednesday and
            // Friday give "[1, 3, 5]", and no checked days give "[]".
            selectedItems.add("1")
        }
        if (tuesday.isChecked && selectedItems.contains("2") == false) {
            selectedItems.add("2")
        }
        if (wednesday.isChecked && selectedItems.contains("3") == false) {
            selectedItems.add("3")
        }
        if (thursday.isChecked && selectedItems.contains("4") == false) {
            selectedItems.add("4")
        }
        if (friday.isChecked && selectedItems.contains("5") == false) {
            selectedItems.add("5")
        }
        if (saturday.isChecked && selectedItems.contains("6") == false) {
            selectedItems.add("6")
        }
        if (sunday.isChecked && selectedItems.contains("7") == false) {
            selectedItems.add("7")
        }
        // Return a string of all the checked values.
        return selectedItems.toString()
    }

    // Method to handle the time picker.
    private fun timeTapped(selectTime: TextView) {
        val cal = Calendar.getInstance()
        // The picker opens at the current hour and minute in 12-hour mode, even though the saved
        // text is 24-hour.
        var hour = cal.get(Calendar.HOUR_OF_DAY)
        var minute = cal.get(Calendar.MINUTE)

        // Create a time picker dialogue.
        val tpd = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker, hour: Int, minute: Int) {
                // "kk" is the hour from 1 to 24, so 13:05 gives "13:05" and 00:05 gives "24:05".
                // The digits follow the default locale.
                val time = SimpleDateFormat("kk:mm", Locale.getDefault())
                // Only the hour and minute of this calendar reach the formatted text. Its date and
                // seconds are ignored.
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                selectTime.setText(time.format(cal.time))
            }
        }, hour, minute, false)
        // Show the time picker to the user.
        tpd.show()

    }

}

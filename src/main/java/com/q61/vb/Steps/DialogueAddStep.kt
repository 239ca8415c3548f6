package com.q61.vb.Steps

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.q61.vb.R

/**
 * Dialogue presented to the user when they try to add a general step to the step list.
 * The user is asked to type for the step name but they can also add a note.
 */

class DialogueAddStep : DialogFragment() {
    /**
     * Set in onAttach from the host activity. It stays null when the host does not implement the
     * listener, and then save and cancel send nothing.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null
    // Factory for new instances of the dialogue.
    companion object {
        fun newInstance(title: Int): DialogueAddStep {
            val frag = DialogueAddStep()
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }
    // Method that defines the view and behaviour of the dialogue.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity, R.style.CustomAlertDialogA)
        val inflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.dialogue_step, null)
        val infoAdd = layout.findViewById<EditText>(R.id.infoAdd)
        val stepNote = layout.findViewById<EditText>(R.id.stepNote)
        builder.setView(layout)
        // Add action buttons
            .setPositiveButton(R.string.save,
                object : DialogInterface.OnClickListener {
                    // Method triggered on the user tapping save on the dialogue.
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        // A blank name only shows a toast. The dialogue still closes and nothing
                        // is sent. Otherwise routine flag 0 and empty days mark a one-off step
                        // with no repeat days.
                        if (infoAdd.getText().toString() == "") {
                            // Make the user add a description.
                            Toast.makeText(context, getString(R.string.toastStep), Toast.LENGTH_SHORT).show()
                        } else {
                            // Send the dialogue fragment back to the parent activity with
                            // all the relevant data.
                            newTaskDialogListener?.onDialogPositiveClickAS(this@DialogueAddStep, infoAdd.getText().toString(), 0, "", stepNote.getText().toString())
                        }
                    }
                })
            .setNegativeButton(android.R.string.cancel,
                object : DialogInterface.OnClickListener {
                    // Method triggered when the user chooses to cancel.
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        // Pass back the cancel request and dismiss the dialogue.
                        newTaskDialogListener?.onDialogNegativeClickAS(this@DialogueAddStep)
                    }
                })
        return builder.create()
    }
    // Method to tie this fragment to its parent activity.
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // A host that does not implement the interface throws ClassCastException here. It is
            // caught and the listener stays null.
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
        }
    }
    // Interface definition so a parent activity can interact with this fragment.
    interface NewTaskDialogListener {
        /**
         * This callback has no time parameter, so a general step carries no time.
         */
        fun onDialogPositiveClickAS(
            dialog: DialogFragment,
            step: String,
            routine: Int,
            days: String,
            note: String
        )
        fun onDialogNegativeClickAS(dialog: DialogFragment)
    }
}

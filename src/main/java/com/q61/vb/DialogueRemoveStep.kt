/*
 * Shows a confirmation dialog for removing an item, titled according to a type string, and hands
 * the item's uid back when the user confirms. newInstance stores uid and type in the fragment
 * arguments, and onCreateDialog reads them back to build the title and buttons. onAttach takes the
 * hosting activity as the listener if it implements NewTaskDialogListener. Both buttons report to
 * that listener only when it is set; otherwise they just dismiss the dialog.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class DialogueRemoveStep : DialogFragment() {


    /**
     * Assigned only in onAttach, so it is null until the fragment is attached.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    interface NewTaskDialogListener {
        fun onDialogPositiveClickRS(dialog: DialogFragment, uid: String)
        fun onDialogNegativeClickRS(dialog: DialogFragment)
    }

    companion object {

        /**
         * Fragment arguments are kept when the fragment is recreated, so onCreateDialog can read
         * uid and type back from them.
         */
        fun newInstance(uid: String, type: String): DialogueRemoveStep {
            val frag = DialogueRemoveStep()
            val args = Bundle()
            args.putString("uid", uid)
            args.putString("type", type)

            frag.arguments = args
            return frag
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val uid = requireArguments().getString("uid")
        val type = requireArguments().getString("type")


        val builder = AlertDialog.Builder(
            this.activity, R.style.CustomAlertDialog
        )

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialogue_remove_step, null)
        val titleRemove = view.findViewById<TextView>(R.id.titleRemove)
        builder.setView(view)

        // Default title, which the when below always replaces; a missing type (null) or an unknown
        // one ends in the else branch.
        titleRemove!!.text = requireContext().getString(R.string.removestep)

        // Matching is exact and case-sensitive. For example, "goal" shows removegoal, while "Goal"
        // falls through to the confirmation text.
        when {
            type == "step" -> {
                titleRemove.text = requireContext().getString(R.string.removestep)
            }
            type == "stepplan" -> {
                titleRemove.text = requireContext().getString(R.string.removestepplan)
            }
            type == "stepdaily" -> {
                titleRemove.text = requireContext().getString(R.string.removestepdaily)
            }
            type == "routine" -> {
                titleRemove.text = requireContext().getString(R.string.removeroutine)
            }
            type == "goal" -> {
                titleRemove.text = requireContext().getString(R.string.removegoal)
            }
            type == "ach" -> {
                titleRemove.text = requireContext().getString(R.string.removeach)
            }
            type == "ritual" -> {
                titleRemove.text = requireContext().getString(R.string.removeritual)
            }
            type == "motivation" -> {
                titleRemove.text = requireContext().getString(R.string.removemotivation)
            }
            else -> titleRemove.text = this.getString(R.string.confirmation)
        }

        builder.setPositiveButton(R.string.confirm) { _, _ ->
            if (newTaskDialogListener != null) {
                // If the arguments hold no "uid" key, uid is null and this throws on click rather
                // than when the dialog is built.
                newTaskDialogListener!!.onDialogPositiveClickRS(this, uid!!)
            }
        }
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            if (newTaskDialogListener != null) {
                newTaskDialogListener!!.onDialogNegativeClickRS(this)
            }
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * This runs before onCreateDialog, so a listener found here is in place before either button
     * can be clicked.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface; the listener stays unset

        }
    }
}

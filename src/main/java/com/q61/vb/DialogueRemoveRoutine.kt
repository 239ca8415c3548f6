package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Confirmation dialog for removing a routine. The host activity gets the answer through
 * NewTaskDialogListener.
 */
class DialogueRemoveRoutine : DialogFragment() {

    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. */
    interface NewTaskDialogListener {
        fun onDialogPositiveClickRR(dialog: DialogFragment, uid: String)
        fun onDialogNegativeClickRR(dialog: DialogFragment)
    }

    // Use this instance of the interface to deliver action events
    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // requireArguments throws if the arguments were never set, so create this dialog through
        // newInstance.
        val uid: String? = requireArguments().getString("uid")

        val activityOwner = activity as Context

        val builder: AlertDialog.Builder = AlertDialog.Builder(activityOwner, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater
        val myView = inflater.inflate(R.layout.dialogue_remove_routine, null)

        builder.apply {
            setView(myView)
            // The uid read above goes back to the host so it knows which routine to remove. If the
            // "uid" key is missing, the !! throws when the user confirms.
            setPositiveButton(R.string.confirm,
                    DialogInterface.OnClickListener { dialog, id ->
                        // Send the positive button event back to the host activity
                        newTaskDialogListener?.
                        onDialogPositiveClickRR(this@DialogueRemoveRoutine, uid!!)
                    })
            setNegativeButton(android.R.string.cancel,
                    DialogInterface.OnClickListener { dialog, id ->
                        // Send the negative button event back to the host activity
                        newTaskDialogListener?.
                        onDialogNegativeClickRR(this@DialogueRemoveRoutine)
                    })
        }

        return builder.create()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // A host that doesn't implement the interface leaves the listener null. Both buttons then
        // only close the dialog.
        try {
            // Instantiate the NewTaskDialogListener so we can send events to the host
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface; no listener is set
        }
    }

    companion object {
        /**
         * Only the "uid" argument is set, and onCreateDialog reads it back under the same key.
         */
        fun newInstance(uid: String): DialogueRemoveRoutine {
            val routine = DialogueRemoveRoutine()
            val args = Bundle()
            args.putString("uid", uid)
            routine.arguments = args
            return routine
        }
    }

}

/*
 * Shows the dialog_data layout in an AlertDialog styled with CustomAlertDialog, which its
 * dataClose button dismisses. On attach, it keeps the host activity as a NewTaskDialogListener
 * when the host implements that empty interface. Otherwise the field stays null.
 */
package com.q61.vb.Starter

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.q61.vb.R

class DialogData : DialogFragment() {
    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater

        val dView = inflater.inflate(R.layout.dialog_data, null)

        val close = dView.findViewById<ImageButton>(R.id.dataClose)

        builder.setView(dView)

        val alertDialog = builder.create()

        close.setOnClickListener {
            alertDialog.dismiss()
        }

        return alertDialog
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The cast throws ClassCastException for hosts that don't implement the interface.
            // Catching it lets the dialog still open, with the listener left null.
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e : ClassCastException) {
            // The hosting activity does not implement the listener interface
        }

    }

    interface NewTaskDialogListener {
    }

}

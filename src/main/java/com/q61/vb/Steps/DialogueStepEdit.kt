/*
 * Edits a step's name and description in a dialog keyed by the "uid" argument. The fields are
 * filled from the observed step list. The save icon writes the changes through a newly built
 * StepsViewModel and closes the dialog. The menu under the x button deletes the step. Results go
 * straight to the ViewModel rather than through the listener, whose interface declares no methods.
 */
package com.q61.vb.Steps

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.q61.vb.R
import com.q61.vb.StepsViewModel

class DialogueStepEdit : DialogFragment() {
    private lateinit var routineViewModel: StepsViewModel


    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        // This relies on the same contract as the routine editor: newInstance must have stored the
        // uid.
        val uid = requireArguments().getString("uid")!!
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity as Context, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater;
        val view: View = inflater.inflate(R.layout.dialogue_step_edit, null);
        val title = view.findViewById<EditText>(R.id.infoAdd)
        val desc = view.findViewById<EditText>(R.id.stepNote)

        val xbutton = view.findViewById<ImageButton>(R.id.x)
        val icSave = view.findViewById<ImageButton>(R.id.subitStepEdit)

        // Fetch step data from room and set values to view
        fetchStep(uid, title, desc);
        builder.setView(view);

        // The dialog is created before the click handlers are attached, so the delete and save
        // handlers can close it.
        val dialog = builder.create()

        /* Three Button */
        xbutton.setOnClickListener { //Creating the instance of PopupMenu
            // Each tap builds a new popup. Only the delete item acts, but the listener returns
            // true for every item, marking each one as handled.
            val popup = PopupMenu(context, xbutton)
            //Inflating the Popup using xml file
            popup.menuInflater.inflate(R.menu.galmenu, popup.menu)

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.delete) {
                    stepDelete(uid, dialog)
                }
                true
            }
            popup.show() //showing popup menu
        }

        // findViewById returns null if the layout has no subitStepEdit view, and then there is no
        // save action.
        if (icSave != null) {
            icSave.setOnClickListener {
                // This is a separate instance built directly from the application, not the
                // provider-scoped one used in fetchStep.
                val stepsViewModel = StepsViewModel(requireActivity().application)
                stepsViewModel.updateStepInfo(
                    title.text.toString(),
                    desc.text.toString(),
                    uid
                )
                // Cancelling closes the dialog right after the update call returns.
                dialog.cancel()
            }
        }
        return dialog
    }

    interface NewTaskDialogListener {

    }

    var newTaskDialogListener: NewTaskDialogListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener;
        } catch (e: ClassCastException) {
        }
    }



    private fun fetchStep(key: String, title: EditText, desc: EditText) {
        routineViewModel =
            ViewModelProvider(this).get(StepsViewModel::class.java)
        // The fields are rewritten on every emission of the step list, just as in the routine
        // editor.
        routineViewModel.allSteps.observe(this, Observer { allSteps ->
            allSteps?.let {
                for (step in allSteps) {
                    if (step.stepUID == key) {
                        title.setText(step.stepName)
                        desc.setText(step.stepDescription)
                    }
                }
            }
        })
    }
    /**
     * Deletes by uid, then dismisses whichever AlertDialog is passed in.
     */
    fun stepDelete(uid: String, dialog: AlertDialog) {
        //Database
        val stepsViewModel = StepsViewModel(requireActivity().application)
        stepsViewModel.deleteStep(uid)
        dialog.dismiss()
    }

    /* Static Function to create new instance */
    companion object {
        fun newInstance(uid: String): DialogueStepEdit {
            return DialogueStepEdit().apply {
                arguments = Bundle().apply {
                    putString("uid", uid)
                }
            }
        }
    }

}

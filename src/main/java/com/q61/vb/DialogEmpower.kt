/*
 * Shows a dialog of shortcut cards: newInstance stores a color in the fragment arguments, and
 * onCreateDialog reads it back to tint the main card, then wires four cards to start their own
 * activities. Because requireArguments throws when no arguments are set, the fragment must be made
 * through newInstance. Before the dialog is built, onAttach checks whether the host activity
 * implements NewTaskDialogListener.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class DialogEmpower : DialogFragment() {
    var newTaskDialogListener: NewTaskDialogListener? = null
    /**
     * Both values are read once, when the fragment object is built, so currentUser does not follow
     * sign-ins or sign-outs that happen later.
     */
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    private var ritualViewModel: RitualsViewModel? = null

    companion object {
        /**
         * The color is kept in the arguments bundle under "color", not in a field, because
         * fragment arguments survive when the system recreates the fragment.
         */
        fun newInstance(color: Int): DialogEmpower {
            val newTaskDialog = DialogEmpower()
            val bundle = Bundle()
            bundle.putInt("color", color)
            newTaskDialog.arguments = bundle
            return newTaskDialog
        }
    }

    /**
     * The interface has no members, so a host activity only has to declare it for the cast in
     * onAttach to succeed.
     */
    interface NewTaskDialogListener

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        //Define vars for correct theme
        val colorPassed = requireArguments().getInt("color")

        //Start building the alert dialog
        val newAlertDialog = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        // Get the layout inflater
        val inflater = requireActivity().layoutInflater
        //inflate with "null" as root as we have no parent view
        @SuppressLint("InflateParams") val customAlertDialogView = inflater.inflate(R.layout.dialog_empower, null)

        //Register the button presses
        val motiveCard: CardView = customAlertDialogView.findViewById(R.id.motivationCard)
        val ideasCard: CardView = customAlertDialogView.findViewById(R.id.ideasCard)
        val ritualCard: CardView = customAlertDialogView.findViewById(R.id.ritualCard)
        val readCard: CardView = customAlertDialogView.findViewById(R.id.readCard)
        val mainCard: CardView = customAlertDialogView.findViewById(R.id.mainCard)

        //Apply myCustom layout
        newAlertDialog.setView(customAlertDialogView)

        //Build the Dialog
        val d = newAlertDialog.create()

        //Change the main card color to match color passed
        mainCard.setCardBackgroundColor(colorPassed)

        // None of these listeners dismiss d, so the dialog stays behind each launched activity.
        motiveCard.setOnClickListener {
            val intent = Intent(context, Motivation::class.java)
            requireContext().startActivity(intent)
        }
        ideasCard.setOnClickListener {
            val intent = Intent(context, GoalIdeas::class.java)
            requireContext().startActivity(intent)
        }
        ritualCard.setOnClickListener {
            val intent = Intent(context, Rituals::class.java)
            requireContext().startActivity(intent)
        }
        readCard.setOnClickListener {
            val intent = Intent(context, QuickReads::class.java)
            requireContext().startActivity(intent)
        }

        // Listeners set after create still work, because they are attached to the same view
        // instances the dialog shows.
        return d

    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // onAttach runs before onCreateDialog, so the listener is already set or left null by the
        // time the cards are wired.
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The listener stays null if the activity does not implement it
        }
    }
}

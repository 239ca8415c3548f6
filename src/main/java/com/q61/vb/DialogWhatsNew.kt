/*
 * Shows a paged dialog with dot indicators whose pages come from WNPager, in one of two modes
 * chosen by the "key" argument. With key 4 it calls updateIntro(5) at once and shows a close
 * button. With any other key it hides the close button and blocks back presses, cancel and outside
 * touches. In that mode it closes only after the consent checkbox is ticked and the go button is
 * pressed. On consent it calls updateIntro(5) and stores an agreement text that embeds a random
 * UUID and the date captured when the fragment was constructed.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.welvera.wishlaa.StartFragments.WNPager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class DialogWhatsNew : DialogFragment() {

    /**
     * The day is padded to two digits and the month is not. currentDate is fixed once, when the
     * fragment object is built, not when consent is given.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())


    /**
     * Set by onAttach only when the host activity implements the empty interface.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    companion object {
        fun newInstance(key: Int): DialogWhatsNew {
            val dwn = DialogWhatsNew()
            val args = Bundle()
            args.putInt("key", key)
            dwn.arguments = args
            return dwn
        }
    }

    interface NewTaskDialogListener {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // getInt yields 0 when the key is absent, which falls into the consent branch.
        val key = requireArguments().getInt("key")
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        var inflater = requireActivity().layoutInflater
        var view = inflater.inflate(R.layout.dialog_whatsnew, null)
        var wnPagerCon = view.findViewById<ViewPager>(R.id.wnPagerCon)
        var tabDots = view.findViewById<TabLayout>(R.id.tabDots)
        var go = view.findViewById<FloatingActionButton>(R.id.dpGo)
        var tcCheck = view.findViewById<CheckBox>(R.id.tcCheck)
        var close = view.findViewById<ImageButton>(R.id.close)
        var newtc = view.findViewById<ConstraintLayout>(R.id.newtcCon)
        var privacy = view.findViewById<TextView>(R.id.goPrivacyPolicy)
        var terms = view.findViewById<TextView>(R.id.terms)
        var pagerAdapter = WNPager(childFragmentManager)
        builder.setView(view)
        val dialog = builder.create()
        close.setOnClickListener { dialog.dismiss() }
        // Keeps one page on each side of the current one alive. tabDots picks up the adapter set
        // afterwards because setupWithViewPager with autoRefresh true watches for adapter changes.
        wnPagerCon.offscreenPageLimit = 1
        tabDots.setupWithViewPager(wnPagerCon, true)
        wnPagerCon.adapter = pagerAdapter
        if (key == 4) {
            UserViewModel(requireActivity().application).updateIntro(5)
            newtc.visibility = View.GONE
            close.visibility = View.VISIBLE
        } else {
            // Returning true for the back key consumes it, so back presses cannot close the
            // dialog; other keys are not consumed.
            dialog.setOnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
            close.visibility = View.GONE
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            go.setOnClickListener {
                // A new random UUID is generated on each successful tap. It goes into the
                // agreement text together with the stored currentDate.
                if (tcCheck.isChecked) {
                    UserViewModel(requireActivity().application).updateIntro(5)
                    val uuid = UUID.randomUUID().toString()
                    UserAppDataViewModel(requireActivity().application).updateAgreement("This user with assigned uid:$uuid, has read agreed and consented to the Terms and conditions, Privacy Policy and Data usage descriptions of Ryze &amp; Shine application on $currentDate")
                    dialog.dismiss()
                } else {
                    // Without the tick, the checkbox text and box take the warning color and a
                    // toast asks for agreement, while the dialog stays open.
                    tcCheck.setTextColor(requireContext().getColor(R.color.colorWarning))
                    tcCheck.setButtonTintList(requireContext().getColorStateList(R.color.colorWarning))
                    Toast.makeText(requireContext(), "Please read & agree to the Terms of Service & Privacy Policy before proceeding", Toast.LENGTH_LONG).show()
                }
            }
            terms.setOnClickListener {
                // Link targets come from string resources and open through ACTION_VIEW in whatever
                // app handles the URI.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termslink)))
                startActivity(i)
            }
            privacy.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacylink)))
                startActivity(i)
            }
        }
        return dialog
    }

    /**
     * A failed cast is swallowed, so hosts without the interface leave the listener null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as DialogWhatsNew.NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
        }
    }

}

/*
 * Shows a dialog that celebrates a finished goal and records it as achieved when its card is
 * tapped. newInstance packs the goal's uid, title, category and image name into the arguments.
 * onCreateDialog reads them back and shows the title, colored by category. It shows either the
 * category's default picture or the goal's saved image. A tap on the card obtains the goals and
 * steps ViewModels and hands them to addAch, which opens VisionBoard and writes the completion
 * date and reset values keyed by uid.
 */
package com.q61.vb.Goal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.q61.vb.Defaults
import com.q61.vb.GoalsViewModel
import com.q61.vb.R
import com.q61.vb.StepsViewModel
import com.q61.vb.VisionBoard

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("NAME_SHADOWING")
class DialogueAccomplished : DialogFragment() {
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var stepsViewModel: StepsViewModel
    /**
     * Pads the day to two digits but not the month, and writes a four-digit year.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Fixed when the fragment instance is created, not when the card is tapped.
     */
    val currentDate = sdf.format(Date())
    /**
     * Set in onAttach only if the host activity implements the interface; otherwise it stays null.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null

    /**
     * Expects the four string arguments that newInstance stores; uid is force-unwrapped later, so
     * a missing uid throws only when the card is tapped.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val uid = requireArguments().getString("uid")
        val title = requireArguments().getString("title")
        val image = requireArguments().getString("image")
        val cat = requireArguments().getString("cat")

        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val inflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams") val view: View =
            inflater.inflate(R.layout.dialogue_accomplished, null)
        val catText = view.findViewById<TextView>(R.id.goalTitleDA)
        val cardView = view.findViewById<CardView>(R.id.dialog600)
        val imageView = view.findViewById<ImageView>(R.id.celebrate)
        if (catText != null) {
            catText.text = title
        }

        // ViewModelProvider(this) scopes both ViewModels to this dialog fragment, not to the host
        // activity.
        cardView.setOnClickListener {
            goalsViewModel =
                ViewModelProvider(this@DialogueAccomplished).get(GoalsViewModel::class.java)
            stepsViewModel =
                ViewModelProvider(this@DialogueAccomplished).get(StepsViewModel::class.java)
            addAch(goalsViewModel, stepsViewModel, uid!!, currentDate)
        }
        // An empty image name means the goal has no saved picture, so Defaults picks one from the
        // category. A null name goes to the file branch.
        if (image == "") {
            val defaults = Defaults()
            defaults.setImageByCategory(requireContext(), cat, imageView)
        } else {
            // Saved images live in a "vb" folder under the app's external Pictures directory. The
            // !! throws if getExternalFilesDir returns null, which it does when shared storage is
            // unavailable.
            val file = File(
                (requireContext()).getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb"
            )
            val options: RequestOptions =
                RequestOptions().fitCenter().override(200, 0)

            Glide.with(requireContext())
                .asBitmap()
                .apply(options)
                .load(BitmapFactory.decodeFile(File(file.path + "/" + image).path))
                .into(imageView)
        }
        // catText is passed as nullable but force-unwrapped inside whenever the category matches.
        setCategoryTextColor(cat, catText)

        builder.setView(view)
        return builder.create()

    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The cast throws ClassCastException when the activity does not implement the
            // interface; the catch leaves the listener null.
            newTaskDialogListener = activity as NewTaskDialogListener?
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener
        }
    }

    /**
     * Starts VisionBoard first, then issues the updates. The goal gets the date and the
     * "achievement" value, its step gets the completion date, and its routine value is set to 0,
     * each keyed by the same uid.
     */
    fun addAch(
        goalsViewModel: GoalsViewModel,
        stepsViewModel: StepsViewModel,
        uid: String,
        currentDate: String
    ) {
        val visionBoard = Intent(context, VisionBoard::class.java)
        startActivity(visionBoard)
        goalsViewModel.updateAchievement(currentDate, "achievement", uid)
        stepsViewModel.updateStepComplete(currentDate ,uid)
        stepsViewModel.updateRoutineComplete(0 ,uid)
    }


    companion object {

        fun newInstance(
            uid: String,
            title: String,
            cat: String,
            image: String
        ): DialogueAccomplished {
            val frag = DialogueAccomplished()
            val args = Bundle()
            // Assigning the Bundle before filling it still works because arguments holds the same
            // Bundle object that the putString calls then change.
            frag.arguments = args
            args.putString("title", title)
            args.putString("uid", uid)
            args.putString("cat", cat)
            args.putString("image", image)
            return frag
        }
    }


    /**
     * Declares no members; the fragment only checks whether the host implements it.
     */
    interface NewTaskDialogListener

    /**
     * Each category is compared with its localized string resource in a separate if. A cat such as
     * the Travel string picks color22. A null or unknown cat matches nothing and leaves the text
     * color unchanged.
     */
    private fun setCategoryTextColor(
        cat: String?,
        catText: TextView?
    ) {
        // Skips all coloring when the fragment is not attached to a context, since requireContext
        // would throw.
        if (context != null) {
            if ((cat == requireContext().getString(R.string.chooseacategory))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color1111))
            }
            if ((cat == requireContext().getString(R.string.Travel))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color22))
            }
            if ((cat == requireContext().getString(R.string.Shopping))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color33))
            }
            if ((cat == requireContext().getString(R.string.Selfcare))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color44))
            }
            if ((cat == requireContext().getString(R.string.Pamper))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color55))
            }
            if ((cat == requireContext().getString(R.string.Health))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color66))
            }
            if ((cat == requireContext().getString(R.string.Fitness))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color77))
            }
            if ((cat == requireContext().getString(R.string.LifeGoals))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color88))
            }
            if ((cat == requireContext().getString(R.string.Epic))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color99))
            }
            if ((cat == requireContext().getString(R.string.Business))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color100))
            }
            if ((cat == requireContext().getString(R.string.Career))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color111))
            }
            if ((cat == requireContext().getString(R.string.Money))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color122))
            }
            if ((cat == requireContext().getString(R.string.Hobbies))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color133))
            }
            if ((cat == requireContext().getString(R.string.Enrichment))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color144))
            }
            if ((cat == requireContext().getString(R.string.General))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color19))

            }
            if ((cat == requireContext().getString(R.string.Relationships))) {
                catText!!.setTextColor(requireContext().getColor(R.color.color188))
            }
            // "Intro" is matched as a literal rather than a string resource, so it does not change
            // with the locale.
            if (cat == "Intro") {
                catText!!.setTextColor(requireContext().getColor(R.color.white))
            }

        }
    }



}

/*
 * Builds a dialog that sets up a visualization run and previews its background music. The
 * checkboxes, speed bar and autoplay box are read only when the start card is tapped, and
 * goVisualize packs their values into an Intent for the Visualize activity. A single MediaPlayer
 * held in a field is shared by the spinner, play, pause and start handlers. The spinner, pause and
 * start handlers reset it, and play hands it to startMusic. onDestroy releases the player. The
 * chosen track lives in a local that the click listeners capture.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

class DialogVisualize : DialogFragment() {
    /**
     * Set by onAttach only when the host activity implements the empty interface; otherwise it
     * stays null.
     */
    var newTaskDialogListener: NewTaskDialogListener? = null
    /**
     * Starts from whatever Defaults().mediaPlayer yields. When that is null, onCreateDialog builds
     * a player, so the handlers can use !! on it.
     */
    private var mediaPlayer: MediaPlayer? = Defaults().mediaPlayer

    companion object {
        /**
         * Stores the value under "color". onCreateDialog reads it back through requireArguments,
         * which throws if the fragment was created without an arguments bundle.
         */
        fun newInstance(color: Int): DialogVisualize {
            val dialogVisualize = DialogVisualize()
            val args = Bundle()
            args.putInt("color", color)
            dialogVisualize.arguments = args
            return dialogVisualize
        }
    }

    interface NewTaskDialogListener {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requireArguments().getInt("color")
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        var inflater = requireActivity().layoutInflater
        // Titles in spinner order. The selection listener recognises the no-music choice by
        // comparing its text with musicNone, not by its position.
        var music = arrayListOf(getString(R.string.musicNone), getString(R.string.music1), getString(R.string.music2), getString(R.string.music3), getString(R.string.music4), getString(R.string.music5), getString(R.string.music6), getString(R.string.music7), getString(R.string.music8), getString(R.string.music9), getString(R.string.music10), getString(R.string.music11), getString(R.string.music12), getString(R.string.music13), getString(R.string.music14), getString(R.string.music15), getString(R.string.music16), getString(R.string.music17), getString(R.string.music18))
        var view = inflater.inflate(R.layout.dialog_visualize, null)
        var goalCheck = view.findViewById<CheckBox>(R.id.goalCheck)
        var achCheck = view.findViewById<CheckBox>(R.id.achCheck)
        var motCheck = view.findViewById<CheckBox>(R.id.motCheck)
        var goalImages = view.findViewById<CheckBox>(R.id.goalImages)
        var autoplay = view.findViewById<CheckBox>(R.id.autoplay)
        var speed = view.findViewById<SeekBar>(R.id.speed)
        var spinnerMusic = view.findViewById<Spinner>(R.id.spinnerMusic)
        var startVisualizeCard = view.findViewById<CardView>(R.id.startVisualizeCard)
        var playV = view.findViewById<ImageButton>(R.id.playV)
        var pauseV = view.findViewById<ImageButton>(R.id.pauseV)
        builder.setView(view)
        val dialog = builder.create()
        // Captured by the listeners below. It stays empty until the spinner reports a selection,
        // and the start card passes whatever it holds at tap time.
        var selectedMusic = ""
        var musicOn = false
        // Creates a player tagged for music and media playback only when the field is still null.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                        AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build()
                )
            }
        }
        val spinnerAdapter =
                ArrayAdapter(requireContext(), R.layout.spinner_visualize, music)
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_gallery)
        spinnerMusic.adapter = spinnerAdapter
        // A Spinner also reports its initial selection after layout, so the Play button starts
        // hidden or shown according to the first entry.
        spinnerMusic.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedMusic = parent!!.getItemAtPosition(position).toString()
                // Any change of track stops the preview by resetting the player. The user must
                // press Play again to hear the new choice.
                mediaPlayer!!.reset()
                musicOn = false
                if (selectedMusic == getString(R.string.musicNone)) {
                    pauseV.visibility = View.GONE
                    playV.visibility = View.GONE

                } else {
                    playV.visibility = View.VISIBLE
                    pauseV.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Checked boxes are added in a fixed order with codes 1 to 4. For example, achCheck and
        // goalImages ticked gives [2, 4], and nothing ticked gives an empty list.
        startVisualizeCard.setOnClickListener {
            var intentArray = ArrayList<Int>()
            if (goalCheck.isChecked) intentArray.add(1)
            if (achCheck.isChecked) intentArray.add(2)
            if (motCheck.isChecked) intentArray.add(3)
            if (goalImages.isChecked) intentArray.add(4)
            goVisualize(intentArray, speed, autoplay, selectedMusic, mediaPlayer!!, playV, pauseV)
        }
        pauseV.setOnClickListener {
            pauseV.visibility = View.GONE
            playV.visibility = View.VISIBLE
            musicOn = false
            // Reset rather than pause, so each Play goes back through startMusic (whose
            // setDataSource needs an idle player) instead of resuming.
            mediaPlayer!!.reset()

        }
        // Plays the currently selected title. The player it receives has already been reset by the
        // selection, pause or start handler.
        playV.setOnClickListener {
            pauseV.visibility = View.VISIBLE
            playV.visibility = View.GONE
            musicOn = true
            Defaults().startMusic(selectedMusic, mediaPlayer!!, requireContext())
        }
        return dialog
    }

    /**
     * A failed cast is swallowed, leaving newTaskDialogListener null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as DialogVisualize.NewTaskDialogListener
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
        }
    }

    /**
     * The preview ends with the dialog: its player is released when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Stops any preview and puts the Play button back before launching, so the dialog shows Play
     * on return. The extras carry the section codes, the raw SeekBar progress, the autoplay flag
     * and the music title, which is empty if the spinner never reported a selection.
     */
    fun goVisualize(list: java.util.ArrayList<Int>, speed: SeekBar, autoplay: CheckBox, music: String, mediaPlayer: MediaPlayer, play: ImageButton, pause: ImageButton) {
        mediaPlayer.reset()
        pause.visibility = View.GONE
        play.visibility = View.VISIBLE
        val visualize = Intent(requireContext(), Visualize::class.java).apply {
            putExtra("list", list)
            putExtra("speed", speed.progress)
            putExtra("autoplay", autoplay.isChecked)
            putExtra("music", music)
        }
        requireContext().startActivity(visualize)
    }

}

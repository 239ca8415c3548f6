/*
 * Shows each ModelMotivation entry as a card in a RecyclerView and opens a DialogueMotivationView
 * for a tapped card. onCreateViewHolder inflates a row whose views MotivationFSViewHolder looks up
 * once, and onBindViewHolder fills the title, description and image for the item at a position. On
 * a tap, favList is checked to tell the dialog whether the item is a favourite.
 */
package com.q61.vb

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MotivationFSAdapter(
    val context: Context,
    val list: ArrayList<ModelMotivation>,
    private var favList: ArrayList<String>,
    val motivationViewModel : MotivationViewModel,
    val activity : Motivation,

    ) : RecyclerView.Adapter<MotivationFSAdapter.MotivationFSViewHolder>() {

    private var onClickListener: OnClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var result = 0
    val auth = FirebaseAuth.getInstance()
    /**
     * Captured once at construction, so it is null if nobody was signed in at that moment.
     */
    val currentUser = auth.currentUser

    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once at construction as day, unpadded month and four-digit year, so it stays fixed
     * if the adapter outlives the day.
     */
    val currentDate = sdf.format(Date())

    var weekDay = ""
    var imageURLs = ""

    val path =
        File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MotivationFSViewHolder {
        val view: View = inflater.inflate(R.layout.motivation_ideas_points, parent, false)
        return MotivationFSViewHolder(view)
    }

    override fun onBindViewHolder(holder: MotivationFSViewHolder, position: Int) {
        if (list.isNotEmpty()) {
            val motivation = list[position]

            // Both null and empty descriptions hide the text view so the row takes no space for
            // it. The else branch resets visibility because a recycled holder may still be GONE
            // from an earlier row.
            if (motivation.motivationDescription == "" || motivation.motivationDescription == null)
                holder.desc.visibility = View.GONE
            else
                holder.desc.visibility = View.VISIBLE

            holder.title.text = motivation.motivationName
            holder.desc.text = motivation.motivationDescription

            Picasso.get().load((motivation.imagePath)).into(holder.img)

            // With a path, Glide loads it fitted to an override width of 200. Without one, a
            // bundled drawable is shown instead.
            if (motivation.imagePath != null) {
                val requestOptions = RequestOptions()
                requestOptions.fitCenter()
                requestOptions.override(200, 0)

                Glide.with(context)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(motivation.imagePath)
                    .into(holder.img)


            } else {

                holder.img.setImageResource(R.drawable.tester)

            }



            // The !! casts below throw if motivationUID, motivationName or cat is null, so each
            // tapped item needs all three.
            holder.cards.setOnClickListener {
                // Read at tap time: favList follows the stored favourites.
                val selected = favList.contains(motivation.motivationUID)

                // A missing image goes on as "none", which the dialog shows as no image.
                val dialogues: DialogueMotivationView = DialogueMotivationView.newInstance(motivation.motivationUID!!, motivation.imagePath ?: "none",motivation.motivationName!!, 1, motivation.cat!!,selected)
                dialogues.show(activity.supportFragmentManager, "newtask")
                val thisActivity = dialogues.activity
                // The safe calls leave the window unchanged whenever the dialog has no activity
                // yet at this point.
                thisActivity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



            }


        }
    }


    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    /**
     * Looks the views up once per inflated row so that every later bind reuses them.
     */
    class MotivationFSViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var img: ImageView = itemView.findViewById(R.id.motIdeasImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var title: TextView = itemView.findViewById(R.id.motIdeasName)
        internal var desc: TextView = itemView.findViewById(R.id.motivationDesc)

    }

}

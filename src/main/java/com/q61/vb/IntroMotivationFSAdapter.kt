/*
 * Binds a list of ModelMotivation items into card rows that show a title, an optional description
 * and an image, and opens a DialogueMotivationView when a card is tapped. Each bind reads the item
 * at its position and hides the description when it is null or empty. It then checks whether the
 * item's motivationUID is in favList and loads the image from imagePath, or a bundled drawable
 * when there is none. The tap handler captures that item and its favourite flag and shows the
 * dialog through the host activity's fragment manager.
 */
package com.q61.vb

import android.annotation.SuppressLint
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

@Suppress("UNREACHABLE_CODE")
class IntroMotivationFSAdapter (
        val context: Context,
        val list: ArrayList<ModelMotivation>,
        private var favList : ArrayList<String>,
        val motivationViewModel: MotivationViewModel,
        val activity: IntroMotivation)
    : RecyclerView.Adapter<IntroMotivationFSAdapter.MotivationFSViewHolder>(){
    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    private var onClickListener: OnClickListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    var result = 0
    @SuppressLint("SimpleDateFormat")
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    /**
     * The pattern gives a two-digit day and an unpadded month; currentDate is formatted once, when
     * the adapter is built, and keeps that value for the adapter's lifetime.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate: String = sdf.format(Date())
    var weekDay = ""

    var imageURLs = ""
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    override fun getItemCount(): Int {

        return list.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MotivationFSViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params come from it.
        val view = inflater.inflate(R.layout.motivation_ideas_points, parent, false)

        return MotivationFSViewHolder(view)

    }
    override fun onBindViewHolder(holder: MotivationFSViewHolder, pos: Int) {
        if (list.isEmpty())
        {
        }
        else
        {
            val model = list[pos]
            val selected: Boolean

            // Rows are recycled, so the VISIBLE branch is needed to show the description again on
            // a row that was last bound to an item without one.
            if(model.motivationDescription == "" || model.motivationDescription == null)
            {
                holder.desc.visibility = View.GONE
            }
            else
            {
                holder.desc.visibility = View.VISIBLE
            }
            // The flag is captured by the click handler below, so the dialog gets the favourite
            // state as it stood when this row was last bound.
            selected = favList.contains(model.motivationUID)

            holder.title.text = model.motivationName
            holder.desc.text = model.motivationDescription

            Picasso.get().load(model.imagePath).into(holder.img)

            if (model.imagePath != null)
            {
                // asBitmap makes Glide decode a single bitmap, so an animated source shows as a
                // still frame.
                val options = RequestOptions()
                        .fitCenter()
                        .override(200,0)
                Glide.with(context)
                        .asBitmap()
                        .apply(options)
                        .load(model.imagePath)
                        .into(holder.img)
            }
            else
            {
                // Setting the fallback here also replaces whatever image the recycled row showed
                // for its previous item.
                holder.img.setImageResource(R.drawable.tester)
            }
            holder.cards.setOnClickListener {
                // Each !! throws NullPointerException on tap if its field is null. An item with no
                // image path, shown with the fallback image, hands on "none", the app's mark for
                // no picture.
                val wishID = model.motivationUID!!
                val img = model.imagePath ?: "none"
                val wishTarget = model.motivationName!!
                val wishfrag = DialogueMotivationView.newInstance(wishID, img, wishTarget, 1, model.cat!!, selected)
                wishfrag.show(activity.supportFragmentManager, "newtask")

                // show() commits a fragment transaction that runs later, so the fragment may not
                // be attached yet and this check then skips the change; when attached, the
                // transparent background goes on the host activity's window.
                if (wishfrag.activity != null && wishfrag.activity?.window != null)
                {
                    wishfrag.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            }
        }
    }

    @Suppress("UNREACHABLE_CODE")
    fun setOnClickListener(onClickListener: OnClickListener)
    {
        this.onClickListener = onClickListener
    }

    /**
     * Looks up the row's four views once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    class MotivationFSViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        internal var img: ImageView = itemView.findViewById(R.id.motIdeasImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var title: TextView = itemView.findViewById(R.id.motIdeasName)
        internal var desc: TextView = itemView.findViewById(R.id.motivationDesc)
    }
}

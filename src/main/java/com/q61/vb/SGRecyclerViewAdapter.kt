/*
 * Shows gallery images as cards and reports the image URL of a tapped card to an
 * ImagePickCallback. onCreateViewHolder inflates each card, and onBindViewHolder loads the item's
 * URL through Picasso or shows a bundled drawable when the URL is null, then attaches the click
 * handler.
 */
package com.q61.vb

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Gallery.ModelGallery
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date

/**
 * getItemCount and onBindViewHolder read list directly, so changes to it appear only after the
 * adapter is notified.
 */
class SGRecyclerViewAdapter(val context: Context, val list: ArrayList<ModelGallery>, var callback:ImagePickCallback ): RecyclerView.Adapter<SGRecyclerViewAdapter.WishViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth:FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * This is read once, when the adapter is built, so a later sign-in or sign-out is not
     * reflected here.
     */
    val currentUser:FirebaseUser? = auth.currentUser
    private var onClickListener: OnClickListener? = null

    val sdf= SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())

    var result:Int = 0
    var weekDay:String = ""

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the card's layout params.
        val view = inflater.inflate(R.layout.gallerycardview,parent,false)
        return WishViewHolder(view)
    }

    override fun onBindViewHolder(holder: WishViewHolder, position: Int) {
        if (list.isEmpty()){
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }else {
            val item = list[position]
            if (item.imageURL != null){
                // centerCrop fills the 300x300 square and trims the overflow, and onlyScaleDown
                // keeps smaller images from being enlarged.
                Picasso.get().load(item.imageURL).resize(300, 300).centerCrop().onlyScaleDown().into(holder.img)
            }else{
                holder.img.setImageResource(R.drawable.tester)
            }
            // Tapping a card hands the chosen image URL back to the caller
            holder.cards.setOnClickListener {
                // imageURLs holds the last tapped URL; a card without one (the placeholder) reports
                // nothing.
                imageURLs = item.imageURL ?: return@setOnClickListener
                callback.getResult(imageURLs)
            }

        }
    }

    var imageURLs:String = ""

    interface ImagePickCallback{
        fun getResult(result:String)
    }

    /**
     * Looks up the image and card views once per inflated view, so rebinding does not search the
     * layout again.
     */
    class WishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards :CardView = itemView.findViewById(R.id.cards)
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener{
        fun onClick(cardPosition:Int)
    }

}

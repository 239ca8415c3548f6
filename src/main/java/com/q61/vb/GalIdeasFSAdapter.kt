/*
 * A RecyclerView adapter that shows each ModelGallery's imageURL as one image cell from gal_grid,
 * loaded through Glide. The list is shared by reference, so getItemCount follows whatever the list
 * holds at the time. A click callback taking the card position can be stored through
 * setOnClickListener.
 */
package com.q61.vb

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Gallery.ModelGallery

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GalIdeasFSAdapter (
    val context: Context,
    val list: ArrayList<ModelGallery>,
    val activity: ViewGoalIdea
) : RecyclerView.Adapter<GalIdeasFSAdapter.GalIdeasVH>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The signed-in user is read once, when the adapter is built, and may be null.
     */
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser

    /**
     * The pattern gives a two-digit day, an unpadded month and a four-digit year.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate: String = sdf.format(Date())

    private var onClickListener: OnClickListener? = null
    var imageURLs: String = ""

    class GalIdeasVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var image: ImageView = itemView.findViewById(R.id.wishImage)
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to setOnClickListener.
     */
    fun interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalIdeasVH {
        val view: View = inflater.inflate(R.layout.gal_grid, parent, false)
        return GalIdeasVH(view)
    }

    override fun onBindViewHolder(holder: GalIdeasVH, position: Int) {
        if (list.isNotEmpty()) {

            val gallery = list[position]

            // fitCenter scales the bitmap to fit inside the requested size while keeping its
            // aspect ratio.
            val options: RequestOptions = RequestOptions()
                .fitCenter()
                .override(200, 0)

            // When a recycled holder is bound again, into() on the same ImageView cancels the
            // request still pending for its previous item.
            Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(gallery.imageURL).into(holder.image)
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    @Suppress("unused")
    var result: Int = 0

    @Suppress("unused")
    var weekDay = ""

    @Suppress("unused")
    val path =
        File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")


}

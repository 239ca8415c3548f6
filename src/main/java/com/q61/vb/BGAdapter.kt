/*
 * Shows gallery backgrounds as image cards in a RecyclerView for the Customize screen, and on a
 * tap hands the tapped image address to DownloadBGImage. setBG must run before the list is laid
 * out, because model is lateinit and getItemCount reads it; reading it earlier throws
 * UninitializedPropertyAccessException. setBG also stores premium, chosen and the color, then
 * refreshes every card. Each card loads its image with Picasso, center-cropped to 400 by 400 and
 * only ever scaled down, or shows a placeholder when the address is null.
 */
package com.q61.vb

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Customize.Customize
import com.q61.vb.Gallery.ModelGallery
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date

class BGAdapter(val context: Context, val activity: Customize) :
    RecyclerView.Adapter<BGAdapter.WishViewHolder>() {

    lateinit var model : ArrayList<ModelGallery>
    private val inflater: LayoutInflater
    private var onClickListener: OnClickListener? = null
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    var premium = 0
    var color = 0
    var result = 0
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    var weekDay = ""
    var imageURLs = ""
    var chosen = ""

    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * model holds the caller's list itself, not a copy, so later changes to that list appear only
     * after another notify call.
     */
    internal fun setBG(
        itemData: ArrayList<ModelGallery>,
        premium: Int,
        chosen: String,
        c: Int
    ) {
        model = itemData
        this.premium = premium
        this.chosen = chosen
        color = c
        notifyDataSetChanged()
    }

    class WishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WishViewHolder {
        val view = inflater.inflate(R.layout.gallerycardviewbg, parent, false)
        return WishViewHolder(view)
    }

    override fun onBindViewHolder(holder: WishViewHolder, position: Int) {
        val item = model[position]
        if (item.imageURL != null) {
            // onlyScaleDown keeps an image smaller than 400 by 400 from being enlarged, while a
            // larger one is reduced and center-cropped to that box.
            Picasso.get().load(item.imageURL).resize(400, 400).centerCrop().onlyScaleDown()
                .into(holder.img)
        } else {
            holder.img.setImageResource(R.drawable.tester)
        }

        holder.cards.setOnClickListener {

            // A card without an image address shows the placeholder image, and a tap on it does
            // nothing.
            imageURLs = item.imageURL ?: return@setOnClickListener
            downloadBG(imageURLs, context)
        }

    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    private fun downloadBG(
        imageURLs: String,
        context: Context
    ) {
        // Each tap starts a new DownloadBGImage run for the given address, built with the
        // Customize activity the adapter was given.
        DownloadBGImage(activity).execute(imageURLs)

    }

    /**
     * The inflater is created once from the adapter's context and reused for every card in
     * onCreateViewHolder.
     */
    init {
        inflater = LayoutInflater.from(context)
    }
}

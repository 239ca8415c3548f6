/*
 * Shows gallery rows as a grid of image cards. setGoals swaps in the row list and forces a full
 * rebind. onBindViewHolder loads each row's image file with Picasso from the vb folder under the
 * app's external pictures directory. A tap on the card opens DialogueGalleryView for that row
 * through the activity's supportFragmentManager.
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

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.io.File

class GalleryRecyclerviewAdapter internal constructor(
    val context: Context,
    val activity: ViewGoal
) :
    RecyclerView.Adapter<GalleryRecyclerviewAdapter.GalleryViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model: ArrayList<GalleryData> = ArrayList()
    private var mapperlist: ArrayList<Map<GalleryData,String>>? = null


    /**
     * Resolved once per adapter; root must be non-null or construction throws.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    val folder = File(root!!, "vb")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val itemView = inflater.inflate(R.layout.gal_grid, parent, false)
        return GalleryViewHolder(itemView)
    }


    /**
     * Keeps the caller's list reference itself, then notifyDataSetChanged rebinds every visible
     * row.
     */
    internal fun setGoals(goalsdata: ArrayList<GalleryData>, mapperlist: ArrayList<Map<GalleryData,String>>) {
        this.model = goalsdata
        this.mapperlist=mapperlist
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }


    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
            val gal: GalleryData = model[position]
        if (gal.imagePath!=""){
            // Width becomes 400 px while height 0 follows the aspect ratio, and onlyScaleDown
            // leaves smaller images at their own size.
            Picasso.get().load(File(folder.path+"/"+gal.imagePath)).resize(400,0).centerCrop().onlyScaleDown().into(holder.img)
        }
        holder.cards.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                holder.loaderGrid.visibility= View.VISIBLE
                // The dialog receives the row's uid, image path and goal uid.
                val dialogue  = DialogueGalleryView.newInstance(gal.galUID, gal.imagePath, gal.goalUID)
                dialogue.show(activity.supportFragmentManager, "newtask")
                holder.loaderGrid.visibility= View.GONE
                // Reached through the fragment's activity, which may still be null right after
                // show because the dialog is not yet attached, so the safe calls then skip the
                // change.
                dialogue.activity?.window
                    ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        })
    }

    class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var img : ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards :CardView = itemView.findViewById(R.id.cards)
        internal var loaderGrid :ConstraintLayout = itemView.findViewById(R.id.loaderGrid)
    }
}

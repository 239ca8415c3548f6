/*
 * RecyclerView adapter that shows DataMotivation items as cards with a name and an image. Data
 * arrives through setMotivation, which swaps in a new list and redraws every row. onBindViewHolder
 * loads each image file from the "vb" folder under the app's external pictures directory with
 * Picasso, or falls back to a category-based default through Defaults. A click on a card opens a
 * DialogueMotivationView on the hosting Motivation activity's fragment manager.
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
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File

class MotivationAdapter(val context: Context, val activity: Motivation): RecyclerView.Adapter<MotivationAdapter.VBViewHolder>(){
    private val inflater: LayoutInflater
    private var mapperlist: ArrayList<Map<DataMotivation, String>>?=null
    private var model: ArrayList<DataMotivation> = ArrayList()

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so the !! makes
     * adapter construction throw in that case.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    val folder = File(root, "vb")
    val path = File(Environment.getExternalStorageDirectory(), "/vb/")

    init {
        inflater= LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MotivationAdapter.VBViewHolder {
        val view = inflater.inflate(R.layout.motivation_fav_points, parent, false)
        return MotivationAdapter.VBViewHolder(view)
    }

    /**
     * Keeps the caller's list object rather than a copy, and notifyDataSetChanged rebinds all rows
     * instead of animating individual changes.
     */
    internal fun setMotivation(goalsdata: ArrayList<DataMotivation>, mapperlist: ArrayList<Map<DataMotivation, String>>) {
        this.model = goalsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: MotivationAdapter.VBViewHolder, position: Int) {

        val current = model.get(position)

        holder.title.text = current.motivationName

        // Three cases: a real file name loads that file from folder, "none" picks a default image
        // by category, and null or empty leaves the ImageView as it is.
        if (current.imagePath != null && current.imagePath != "" && current.imagePath != "none") {
            val finalPath = File(folder.path + "/" + current.imagePath)
            // resize(400, 0) scales to 400 px wide and keeps the aspect ratio, e.g. 1200x800
            // becomes 400x267; onlyScaleDown leaves images narrower than 400 px at their size.
            Picasso.get().load(finalPath).resize(400, 0).centerCrop().onlyScaleDown().into(holder.img)
        } else if (current.imagePath == "none") {

            Defaults().setMotImageByCategory(context, current.cat, holder.img)
        }

        holder.cards.setOnClickListener {
            // The listener captures the item bound at this position, so the dialog gets that
            // item's UID, image path, name and category.
            val dialogAct = DialogueMotivationView.newInstance(current.motivationUID, current.imagePath, current.motivationName, 0, current.cat, false)
            dialogAct.show(activity.supportFragmentManager,"newtask")
            val window = dialogAct.activity?.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.motFavName)
        internal var img: ImageView = itemView.findViewById(R.id.motFavImage)
        internal var cards: androidx.cardview.widget.CardView= itemView.findViewById(R.id.cards)
    }
}

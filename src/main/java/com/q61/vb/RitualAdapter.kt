/*
 * Binds DataRituals rows to cards that show the ritual's name, its count in a colored badge, and
 * an image. Data and the two colors arrive together through setRituals. Images are read from files
 * under a "vb" folder in the app's external pictures directory, or chosen per category by Defaults
 * when a ritual has no image path. Tapping a card opens a DialogRitual for that ritual's UID. Two
 * helpers delete a ritual through RitualsViewModel and start EditRitual with the ritual key.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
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
import com.squareup.picasso.Picasso
import java.io.File

class RitualAdapter(val context: Context, val activity: Rituals): RecyclerView.Adapter<RitualAdapter.VBViewHolder>() {

    private val inflater : LayoutInflater = LayoutInflater.from(context)

    private var model = ArrayList<DataRituals>()
    private var mapperlist : ArrayList<Map<DataRituals, String>> ? = null
    private var color : Int = 0
    private var color1 : Int = 0
    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the !! then makes
     * the constructor throw NullPointerException.
     */
    val root: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    /**
     * Only the path is built here; the directory is not created. imagePath values are file names
     * resolved against it.
     */
    val folder = File(root, "vb")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(R.layout.ritual_fav_points, parent, false)
        return VBViewHolder(view)
    }
    /**
     * The list is kept by reference, so later changes to rituals show up on the next rebind.
     */
    internal fun setRituals(rituals: ArrayList<DataRituals>, mapperlist: ArrayList<Map<DataRituals, String>>, color: Int, color1: Int) {
        this.model = rituals
        this.mapperlist = mapperlist
        // The rebind that notifyDataSetChanged requests runs on a later layout pass, so rows still
        // see the colors set on the next two lines.
        notifyDataSetChanged()
        this.color = color
        this.color1 = color1
    }

    override fun getItemCount(): Int {
        return model.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val ritual = model[position]
        val days: String = getDays(ritual.days).toString().replace("[", "").replace("]", "")

        holder.title.text = ritual.ritualName
        // The count text is always white, for contrast against the badge, which is filled with
        // color.
        holder.count.text = ritual.count.toString()
        holder.count.setTextColor(context.getColor(R.color.white))
        holder.countCard.setCardBackgroundColor(color)
        holder.title.setTextColor(color1)

        holder.cards.setOnClickListener {
            // The dialog receives the ritual UID, the constant 1 and both colors, so it can load
            // and style the same ritual on its own.
            val dialog = DialogRitual.newInstance(ritual.ritualUID, 1, color, color1)
            dialog.show(activity.supportFragmentManager, "newtask")
            dialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // A non-empty imagePath is joined to the folder path, as in folder/abc.jpg. An empty one
        // falls back to the category default image.
        if (ritual.imagePath != "") {
            Picasso.get().load(File(folder.path + "/" + ritual.imagePath)).resize(400, 0).centerCrop().onlyScaleDown()
                .into(holder.img)
        }
        else {
            Defaults().setImageByCategory(context, ritual.cat, holder.img)
        }

    }

    /**
     * Maps each digit character to a weekday, 1 to Monday through 7 to Sunday, in string order.
     * For example "135" gives Monday, Wednesday, Friday. Other characters are skipped and repeated
     * digits repeat the name.
     */
    private fun getDays(days: String): ArrayList<String> {

        var list = ArrayList<String>()

        for (i in days){

            if(i.toString() == "1") { list.add("Monday") }
            if(i.toString() == "2") { list.add("Tuesday") }
            if(i.toString() == "3") { list.add("Wednesday") }
            if(i.toString() == "4") { list.add("Thursday") }
            if(i.toString() == "5") { list.add("Friday") }
            if(i.toString() == "6") { list.add("Saturday") }
            if(i.toString() == "7") { list.add("Sunday") }
        }
        return list
    }

    fun deleteRitual(uid: String) {
        // Builds a RitualsViewModel from the application context on each call and passes it the
        // UID to delete.
        RitualsViewModel(context.applicationContext as Application).deleteRitualAll(uid)
    }

    fun editRitual(key: String) {
        // EditRitual receives the ritual's identifier under the extra name "key".
        var intent = Intent(context, EditRitual::class.java)
        intent.putExtra("key", key)
        context.startActivity(intent)
    }

    /**
     * Caches the row's title, image, card, count text and count badge.
     */
    class VBViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.ritName)
        internal var img: ImageView = itemView.findViewById(R.id.ritImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var count: TextView = itemView.findViewById(R.id.ritCount)
        internal var countCard: CardView = itemView.findViewById(R.id.ritCountCard)

    }

}

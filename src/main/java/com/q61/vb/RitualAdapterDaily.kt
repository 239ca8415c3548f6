/*
 * Shows a list of daily rituals as cards, each with a name, an optional time, a picture and a pair
 * of check and uncheck buttons. The caller hands in the list and two colours through setRituals.
 * Each bind compares the ritual's stored completion stamp with today's date, and each tap writes a
 * new stamp and count through RitualsViewModel. Tapping a card opens DialogRitual with the same
 * colours. Tapping a button does not edit the list directly, so the new state shows only after the
 * caller passes in a fresh list.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class RitualAdapterDaily(val context: Context, val activity:Daily):RecyclerView.Adapter< RitualAdapterDaily.VBViewHolder>(){
    private val inflater= LayoutInflater.from(context)
    private var model = ArrayList<DataRituals>()
    private var color: Int = 0
    private var color1: Int = 0
    /**
     * Stored by setRituals but not read anywhere in this class.
     */
    private var mapperlist:ArrayList<Map<DataRituals,String>>?=null
    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the !! makes
     * construction throw in that case.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    /**
     * Custom ritual images are looked up by file name inside this folder.
     */
    val folder = File(root, "vb")
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted on each read, so a list kept open past midnight compares against the new day. The
     * month is not zero-padded, so stored dates must use the same pattern to match.
     */
    val currentDate: String get() = sdf.format(Date())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view=inflater.inflate(R.layout.rituals_daily_horizontalb, parent,false)
        return VBViewHolder(view)
    }

    /**
     * Replaces the list by reference, so later changes the caller makes to goalsdata show up here.
     * The colours are stored after the refresh is requested and are read when rows bind.
     */
    internal fun setRituals(goalsdata: ArrayList<DataRituals>, mapperlist:ArrayList<Map<DataRituals,String>>, color: Int, color1: Int) {
        this.model = goalsdata
        this.mapperlist=mapperlist
        notifyDataSetChanged()
        this.color=color
        this.color1=color1
    }
    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val rituals = model[position]
        holder.title.text = rituals.ritualName
        // Binding a ritual whose completion date is not today clears its stamp in storage, so
        // rituals restart each day.
        if (rituals.completed != "" && rituals.completed != currentDate) {
            // The count is passed through unchanged, so only the date stamp is cleared.
            RitualsViewModel(context.applicationContext as Application).updateRitualStateChange("", rituals.count, rituals.ritualUID)
        }
        if (rituals.time != "") {
            holder.time.text = Defaults().setTime(rituals.time)
            holder.time.visibility = View.VISIBLE
            holder.timeIcon.visibility = View.VISIBLE
        } else {
            holder.time.visibility = View.GONE
            holder.timeIcon.visibility = View.GONE
        }
        // The third branch covers every stamp that is neither empty nor today, so a stale stamp
        // also shows the uncheck button, matching the reset above.
        if (rituals.completed == "") {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        } else if (rituals.completed == currentDate) {
            holder.checkrit.visibility = View.VISIBLE
            holder.uncheckrit.visibility = View.GONE
        } else if (rituals.completed != "" && rituals.completed != currentDate) {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        }
        holder.uncheckrit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Uses the count captured at bind time, so with count 3 a tap stores today's stamp
                // and 4, and a tap on the check button then stores an empty stamp and 3.
                val i: Int = rituals.count + 1
                RitualsViewModel(context.applicationContext as Application).updateRitualStateChange(currentDate, i, rituals.ritualUID)
            }
        })
        holder.checkrit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val i: Int = rituals.count - 1
                RitualsViewModel(context.applicationContext as Application).updateRitualStateChange("", i, rituals.ritualUID)
            }
        })
        if (rituals.imagePath != "") {
            // resize(300, 0) fixes the width at 300 and lets the height follow the image's aspect
            // ratio. onlyScaleDown leaves smaller images at their own size.
            Picasso.get().load(File(folder.path + "/" + rituals.imagePath))
                .resize(300, 0).centerCrop()
                .onlyScaleDown().into(holder.img)
        } else {
            // A ritual without its own picture shows an image chosen from its category.
            Defaults().setImageByCategory(context,rituals.cat,holder.img)
        }
        holder.cards.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val ritual = DialogRitual.newInstance(rituals.ritualUID, 1, color, color1)
                ritual.show(activity.supportFragmentManager, "newtask")
                ritual.activity?.window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            }
        })  //CLICK ON RITUAL TO START DIALOG
        // Both buttons are tinted with the second colour, while the dialog receives both colours.
        holder.checkrit.setColorFilter(color1)
        holder.uncheckrit.setColorFilter(color1)
    }

    /**
     * Looks up each view once when the holder is created, so rebinding only changes their
     * contents.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.ritNameD)
        internal var time: TextView = itemView.findViewById(R.id.ritTime)
        internal var timeIcon: ImageButton = itemView.findViewById(R.id.ritTimeIcon)
        internal var img: ImageView = itemView.findViewById(R.id.imgRitD)
        internal var cards: CardView = itemView.findViewById(R.id.cardsToday)
        internal var checkrit: ImageButton = itemView.findViewById(R.id.ritcheckBox)
        internal var uncheckrit: ImageButton = itemView.findViewById(R.id.rituncheckBox)
    }
}

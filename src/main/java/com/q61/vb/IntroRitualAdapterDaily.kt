/*
 * Shows the current list of daily rituals as rows with a name, an optional time, a completion
 * toggle and an image. setRituals swaps in the data and forces a full rebind. Each bind first
 * resets a completion stamp from an earlier day through RitualsViewModel, then picks which toggle
 * button to show by comparing that stamp with currentDate. The toggle buttons write the new stamp
 * and count back through a fresh RitualsViewModel. Images come from the app's external pictures
 * "vb" folder, with a category default when a ritual has no file.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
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

class IntroRitualAdapterDaily (val context:Context,val activity: IntroDaily) : RecyclerView.Adapter<IntroRitualAdapterDaily.VBViewHolder>() {
    /**
     * Assigned only in setRituals; being lateinit, reading it before that call throws.
     */
    private lateinit var mapperlist: ArrayList<Map<DataRituals, String>>
    private val inflater:LayoutInflater = LayoutInflater.from(context)
    private var model =  ArrayList<DataRituals>()
    /**
     * getExternalFilesDir returns null when external storage is unavailable, and the !! then makes
     * construction throw.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    val folder = File(root, "vb")
    /**
     * Day is padded to two digits but month is not, and the resulting string is compared as text
     * with DataRituals.completed, so stored stamps must use this exact pattern.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Computed once when the adapter is built, so an adapter kept past midnight keeps comparing
     * against the previous day.
     */
    val currentDate = sdf.format(Date())
    class VBViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        internal var title : TextView = itemView.findViewById(R.id.ritNameD)
        internal var time : TextView = itemView.findViewById(R.id.ritTime)
        internal var timeIcon : ImageButton = itemView.findViewById(R.id.ritTimeIcon)
        internal var img : ImageView = itemView.findViewById(R.id.imgRitD)
        internal var cards: CardView = itemView.findViewById(R.id.cardsToday)
        internal var checkrit : ImageButton = itemView.findViewById(R.id.ritcheckBox)
        internal var uncheckrit : ImageButton = itemView.findViewById(R.id.rituncheckBox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val itemview = inflater.inflate(R.layout.rituals_daily_horizontalb, parent, false)
        return VBViewHolder(itemview)
    }

    /**
     * Holds the given list itself rather than a copy, and notifyDataSetChanged rebinds every row.
     */
    internal fun setRituals(goalsdata: ArrayList<DataRituals>, mapperlist:ArrayList<Map<DataRituals, String>>) {
        this.model = goalsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val rituals: DataRituals = model[position]
        holder.title.text = rituals.ritualName
        // A stamp from any other day is cleared to "" while the count is kept; the bound object
        // still holds the old stamp, so the third branch below shows the unchecked button.
        if(rituals.completed != "" && rituals.completed != currentDate) {
            RitualsViewModel(context.applicationContext as Application).updateRitualStateChange("", rituals.count, rituals.ritualUID)
        }
        // Both branches set visibility, since a holder recycled from a ritual without a time
        // would otherwise keep them hidden.
        if(rituals.time != "") {
            holder.time.text = Defaults().setTime(rituals.time)
            holder.time.visibility = View.VISIBLE
            holder.timeIcon.visibility = View.VISIBLE
        } else {
            holder.time.visibility = View.GONE
            holder.timeIcon.visibility = View.GONE
        }

        if(rituals.completed == "") {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        } else if (rituals.completed == currentDate) {
            holder.checkrit.visibility = View.VISIBLE
            holder.uncheckrit.visibility = View.GONE
        }else if (rituals.completed != "" && rituals.completed != currentDate) {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        }


        // Clicks toggle today's completion state
        holder.uncheckrit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Count comes from the bound object, e.g. 4 becomes 5 and completed becomes
                // currentDate.
                val count : Int = rituals.count + 1
                RitualsViewModel(context.applicationContext as Application).updateRitualStateChange(currentDate,count,rituals.ritualUID)

            }
        })

        holder.checkrit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unchecking clears the stamp and lowers the count, e.g. 5 back to 4.
                val count : Int = rituals.count - 1
                RitualsViewModel(context.applicationContext as Application).updateRitualStateChange("",count,rituals.ritualUID)

            }
        })

        // imagePath is a bare file name joined to the "vb" folder; width 300 with height 0 keeps
        // the aspect ratio, and onlyScaleDown leaves smaller images unenlarged.
        if(rituals.imagePath != "")
            Picasso.get().load(File(folder.path+"/"+rituals.imagePath)).resize(300, 0).centerCrop().onlyScaleDown().into(holder.img)

        else
            Defaults().setImageByCategory(context,rituals.cat,holder.img)
    }


}

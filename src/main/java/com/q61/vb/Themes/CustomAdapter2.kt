/*
 * Shows a list of color resource ids as tappable swatches and saves the tapped color. A caller
 * first passes the ids and a preview card to setTheme, which refreshes every row. Each bound
 * swatch is painted with its color. A tap repaints the preview card and hands the id to
 * updateColor, which calls updateColor3 and then updateTheme(0) on view models built from the
 * application.
 */
package com.q61.vb.Themes

import android.app.Application
import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.R
import com.q61.vb.UserAppDataViewModel
import java.io.File
import java.util.ArrayList

class CustomAdapter2 internal constructor(context: Context, activity: Custom) :
    RecyclerView.Adapter<CustomAdapter2.ThemeViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model: ArrayList<Int> = arrayListOf()
    var order = ""
    private var chosen: CardView? = null
    private var selected = ""
    var color1 = 0
    var premium = 0
    val path = File(Environment.getExternalStorageDirectory(), "/vb")
    val context: Context = context
    val activity: Custom = activity
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val view = inflater.inflate(R.layout.custom_item, parent, false)
        return ThemeViewHolder(view)
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row because any item may have
     * changed.
     */
    internal fun setTheme(itemData: ArrayList<Int>, chosen: CardView, order: String ) {
        model = itemData
        this.chosen = chosen
        this.order = order
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }
    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val item = model[position]
        // Each item is a color resource id resolved through the context; an id that is not a color
        // makes getColor throw.
        holder.color.setCardBackgroundColor(context.getColor(item))
        // The listener captures this row's id, so a recycled holder gets a new listener for its
        // new item on each bind.
        holder.color.setOnClickListener {
            chosen?.setCardBackgroundColor(context.getColor(item))
            updateColor(item)
        }
    }
     fun updateColor(color: Int){
         // A new view model is built on each tap, and the cast needs applicationContext to be an
         // Application.
         val userAppDataViewModel =  UserAppDataViewModel(context.applicationContext as Application)
         userAppDataViewModel.updateColor3(color)
         UserAppDataViewModel(activity.application).updateTheme(0)
    }

    class ThemeViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var color: CardView = itemView.findViewById(R.id.themeMainCon)
    }

}

/*
 * Presents color resource ids as a list of clickable swatches and records the one tapped. setTheme
 * provides the ids, a card and an order string, then refreshes every row. Binding fills each
 * swatch with its resolved color. A click sends the id to updateColor, which calls updateColor5
 * and then updateTheme(0) on view models built from the application; the stored card is not
 * repainted.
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

class CustomAdapter4 internal constructor(context: Context, activity: Custom) :
    RecyclerView.Adapter<CustomAdapter4.ThemeViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model: ArrayList<Int> = arrayListOf()
    var order = ""
    private var chosen: CardView? = null
    private var selected = ""
    var color1 = 0
    var premium = 0
    val path = File(Environment.getExternalStorageDirectory(), "/vb")
    val activity: Custom = activity
    val context: Context = context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val view = inflater.inflate(R.layout.custom_item, parent, false)
        return ThemeViewHolder(view)
    }

    /**
     * The list is kept by reference, not copied; notifyDataSetChanged rebinds all visible rows.
     */
    internal fun setTheme(itemData: ArrayList<Int>, chosen: CardView, order: String) {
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
        // getColor turns the stored resource id into a color value and throws if the id names no
        // color.
        holder.color.setCardBackgroundColor(context.getColor(item))
        // The listener captures this row's id and is replaced on every bind, so reused holders
        // save their current item.
        holder.color.setOnClickListener {
            updateColor(order, item)
        }
    }

    fun updateColor(order: String, color: Int) {
        // Each click builds a new view model; the cast requires applicationContext to be an
        // Application.
        val userAppDataViewModel = UserAppDataViewModel(context.applicationContext as Application)
        userAppDataViewModel.updateColor5(color)
        UserAppDataViewModel(activity.application).updateTheme(0)
    }

    class ThemeViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var color: CardView = itemView.findViewById(R.id.themeMainCon)
    }

}

/*
 * Binds a list of colour resource ids to swatch cards for the second custom colour slot, and
 * tapping a swatch saves that id as colour 2. Custom fills the list through setTheme. Until then
 * getItemCount returns zero.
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

class CustomAdapter1(val context: Context, val activity: Custom) : RecyclerView.Adapter<CustomAdapter1.ThemeViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var model: ArrayList<Int> = ArrayList()
    private var chosen: CardView? = null
    var order: String = ""
    var color1 : Int = 0
    val path : File = File(Environment.getExternalStorageDirectory(), "/vb")
    var premium: Int = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(inflater.inflate(R.layout.custom_item, parent, false))
    }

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
        // The item is a resource id; context.getColor resolves it before painting the card.
        holder.color.setCardBackgroundColor(context.getColor(item))
        holder.color.setOnClickListener {

                updateColor(item)




        }


    }

    /**
     * Each tap creates two UserAppDataViewModel instances by constructor: one from the application
     * context cast to Application stores colour 2, and one from the activity's application calls
     * updateTheme(0).
     */
    private fun updateColor(color: Int) {

        val userAppDataViewModel = UserAppDataViewModel(context.applicationContext as Application)
        userAppDataViewModel.updateColor2(color)
        UserAppDataViewModel(activity.application).updateTheme(0)

    }


    class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var color: CardView = itemView.findViewById(R.id.themeMainCon)

    }


}

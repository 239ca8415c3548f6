/*
 * Fills a RecyclerView with theme rows, each showing five colour swatches and a title, and
 * highlights the row whose theme id equals the chosen one. setTheme supplies the list and the
 * chosen, premium and colour values; until it is called the list is empty and no rows show.
 * Tapping a row that may be applied saves that theme's five colours through UserAppDataViewModel
 * and rebinds every row. When premium is 0, rows marked premium instead open the Premium screen.
 */
package com.q61.vb.Themes

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.Customize.Customize
import com.q61.vb.ModelTheme
import com.q61.vb.Premium
import com.q61.vb.R
import com.q61.vb.UserAppDataViewModel
import java.io.File

/**
 * The context resolves colours and strings and starts activities, while the activity's application
 * is handed to the view model when a theme is applied.
 */
class ThemeAdapter(val context: Context, val activity: Customize) :
    RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model = ArrayList<ModelTheme>()
    /**
     * color tints each row's star button, and color1 fills the main card of the highlighted row.
     */
    var color = 0
    var color1= 0
    /**
     * A value of 1 lets every row apply its theme on tap; a value of 0 sends premium rows to the
     * Premium screen.
     */
    var premium= 0
    private var selected = ""
    /**
     * Compared with each item's theme field to decide which row gets the highlight.
     */
    private var chosen= 0
    val path = File(Environment.getExternalStorageDirectory(),"/vb")


    class ThemeViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        internal var color1: CardView = itemView.findViewById(R.id.color1Card)
        internal var color2: CardView = itemView.findViewById(R.id.color2Card)
        internal var color3: CardView = itemView.findViewById(R.id.color3Card)
        internal var color4: CardView = itemView.findViewById(R.id.color4Card)
        internal var color5: CardView = itemView.findViewById(R.id.color5Card)
        internal var con: CardView = itemView.findViewById(R.id.themeMainCon)
        internal var conSub: CardView = itemView.findViewById(R.id.themeSubCon)
        internal var title: TextView = itemView.findViewById(R.id.themeTitle)
        internal var star: ImageButton = itemView.findViewById(R.id.premiumTheme)
        internal var starCard: CardView = itemView.findViewById(R.id.ptCard)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(inflater.inflate(R.layout.theme_item,parent,false))
    }

    /**
     * The given list itself is stored rather than copied, and every row is rebound so the new
     * chosen and colour values take effect at once.
     */
    internal fun setTheme(itemData : ArrayList<ModelTheme>,chosen:Int,premium:Int,color:Int,color1: Int){
        model = itemData
        this.premium =premium
        this.chosen = chosen
        this.color =color
        this.color1 =color1
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val currentItem = model[position]
        // The tint is set on every bind, so a change to color reaches recycled holders too.
        holder.star.setColorFilter(color)
        holder.color1.setCardBackgroundColor(context.getColor(currentItem.color1))
        holder.color2.setCardBackgroundColor(context.getColor(currentItem.color2))
        holder.color3.setCardBackgroundColor(context.getColor(currentItem.color3))
        holder.color4.setCardBackgroundColor(context.getColor(currentItem.color4))
        holder.color5.setCardBackgroundColor(context.getColor(currentItem.color5))

        // A themeName of 0 means the item has no string resource, so the title text is left as it
        // was.
        if (currentItem.themeName != 0) {
            holder.title.text=context.getString(currentItem.themeName)
        }

        // For example, if chosen is 4, only the item whose theme is 4 gets color1, a white inner
        // card and a bold title.
        if(currentItem.theme == chosen){
            holder.con.setCardBackgroundColor(color1)
            holder.conSub.setCardBackgroundColor(context.getColor(R.color.white))
            holder.title.setTypeface(null,Typeface.BOLD)
        } else {
            // Other rows keep the layout's own colour and a plain title, also when recycled from
            // the highlighted one.
            holder.con.setCardBackgroundColor(context.getColor(R.color.gen_card))
            holder.title.setTypeface(null,Typeface.NORMAL)
        }

        // Only the values 1 and 0 are handled here; any other premium value sets no click listener
        // in this bind.
        when(premium){
            1 -> {
                holder.con.setOnClickListener {
                    setColors(currentItem.theme,context)
                    // The card turns white at once as feedback, then the full rebind repaints each
                    // card from the chosen comparison.
                    holder.con.setCardBackgroundColor(context.getColor(R.color.white))
                    notifyDataSetChanged()
                }
                holder.starCard.visibility = View.GONE
            }
            0 -> {
                // The card, star card and star all open Premium with the extra "activity" set to
                // "C", so a tap anywhere on the row leads there.
                if(currentItem.premium == 1){
                    holder.con.setOnClickListener {
                        val i = Intent(context,Premium::class.java)
                        i.putExtra("activity","C")
                        context.startActivity(i)
                    }
                    holder.starCard.visibility = View.VISIBLE
                    holder.starCard.setOnClickListener {
                        val i = Intent(context,Premium::class.java)
                        i.putExtra("activity","C")
                        context.startActivity(i)
                    }
                    holder.star.setOnClickListener {
                        val i = Intent(context,Premium::class.java)
                        i.putExtra("activity","C")
                        context.startActivity(i)
                    }

                } else if (currentItem.premium == 0) {
                    holder.con.setOnClickListener {
                        setColors(currentItem.theme,context)
                        holder.con.setCardBackgroundColor(context.getColor(R.color.white))
                        notifyDataSetChanged()
                    }
                    holder.starCard.visibility = View.GONE
                }
            }

        }

    }

    /**
     * Builds colour resource names from the theme id, so theme 3 gives t3a through t3e.
     * getIdentifier returns 0 for a name with no matching colour resource.
     */
    private fun setColors(theme: Int,context: Context) {
        val color1 = "t" + theme.toString() + "a"
        val color2 = "t" + theme.toString() + "b"
        val color3 = "t" + theme.toString() + "c"
        val color4 = "t" + theme.toString() + "d"
        val color5 = "t" + theme.toString() + "e"
        val resId1 = context.resources.getIdentifier(color1, "color", context.packageName)
        val resId2 = context.resources.getIdentifier(color2, "color", context.packageName)
        val resId3 = context.resources.getIdentifier(color3, "color", context.packageName)
        val resId4 = context.resources.getIdentifier(color4, "color", context.packageName)
        val resId5 = context.resources.getIdentifier(color5, "color", context.packageName)
        // A new view model is built on each apply, and it receives the five ids together with the
        // theme number.
        UserAppDataViewModel(activity.application).updateAllColors(resId1,resId2,resId3,resId4,resId5,theme)
    }
}

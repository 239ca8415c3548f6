/*
 * Shows the available layouts as cards, highlights the layout in use and handles a tap on a card.
 * setLayout supplies the items, the chosen layout id, the premium flag and the colours, then
 * rebinds every card. Binding colours the chosen card with color2 and the star with color3, and
 * tints each preview image with color2. When premium is 0, a tap on a type 1 item opens the
 * Premium screen. A tap on a type 0 item, or on any item when premium is 1, saves the layout id
 * through UserAppDataViewModel and rebinds the list.
 */
package com.q61.vb.Layouts

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.q61.vb.Customize.Customize
import com.q61.vb.Premium
import com.q61.vb.R
import com.q61.vb.UserAppDataViewModel

import java.io.File

class LayoutAdapter(val context: Context, val activity: Customize) : RecyclerView.Adapter<LayoutAdapter.LayoutViewHolder>() {

    private val inflater: LayoutInflater
    private var model = arrayListOf<ModelLayout>()
    private var selected = ""
    /**
     * Only the values 0 and 1 lead to click handlers being set in onBindViewHolder.
     */
    var premium: Int = 0
    /**
     * Layout id of the current pick, compared with each item's layout field.
     */
    private var chosen: Int = 0
    var color1: Int = 0
    /**
     * color2 fills the chosen card and tints every preview image; color3 tints the premium star.
     */
    var color2: Int = 0
    var color3: Int = 0

    val path = File(Environment.getExternalStorageDirectory(), "/vb")

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayoutViewHolder {
        val view: View = inflater.inflate(R.layout.layout_item, parent, false)

        return LayoutViewHolder(view)
    }

    /**
     * Stores the values and then calls notifyDataSetChanged, so every visible card is bound again
     * with them.
     */
    internal fun setLayout(
        itemData: ArrayList<ModelLayout>,
        chosen: Int,
        premium: Int,
        color1: Int,
        color2: Int,
        color3: Int
    ) {
        this.model = itemData
        this.premium = premium
        this.chosen = chosen
        this.color1 = color1
        this.color2 = color2
        this.color3 = color3
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: LayoutViewHolder, position: Int) {
        val modelLayout = model[position]

        holder.star.setColorFilter(color3)

        // With chosen 2, the item whose layout is 2 gets a color2 card with a white inner card;
        // every other card gets gen_card.
        if (modelLayout.layout == chosen) {
            holder.con.setCardBackgroundColor(color2)
            holder.conSub.setCardBackgroundColor(context.getColor(R.color.white))
        } else {
            // Other cards keep the layout's own colour, also when recycled from the selected one.
            holder.con.setCardBackgroundColor(context.getColor(R.color.gen_card))
        }

        holder.image.setImageDrawable(context.getDrawable(modelLayout.layoutImage))
        holder.image.setColorFilter(color2)

        // The chosen branch sets every listener and the star's visibility again on each bind,
        // because holders are reused between item types.
        if (premium == 0) {
            if (modelLayout.type == 1) {
                // The card, the star and the star's card all open the same Premium screen, each
                // passing "C" under the "activity" key.
                holder.con.setOnClickListener {
                    val premium: Intent = Intent(context, Premium::class.java)
                    premium.putExtra("activity", "C")
                    context.startActivity(premium)
                }
                holder.starCard.visibility = View.VISIBLE
                holder.star.setOnClickListener {
                    val premium: Intent = Intent(context, Premium::class.java)
                    premium.putExtra("activity", "C")
                    context.startActivity(premium)
                }
                holder.starCard.setOnClickListener {
                    val premium: Intent = Intent(context, Premium::class.java)
                    premium.putExtra("activity", "C")
                    context.startActivity(premium)
                }
            } else if (modelLayout.type == 0) {
                holder.con.setOnClickListener {
                    // chosen is not changed here, so the highlight only moves once setLayout is
                    // called with the new id.
                    saveLayout(modelLayout.layout, context)
                    holder.con.setCardBackgroundColor(context.getColor(R.color.white))
                    notifyDataSetChanged()
                }
                // Free items hide the star card, which a reused holder may still show from a
                // premium item.
                holder.starCard.visibility = View.GONE
            }
        } else if (premium == 1) {
            holder.con.setOnClickListener {
                saveLayout(modelLayout.layout, context)
                holder.con.setCardBackgroundColor(context.getColor(R.color.white))
                notifyDataSetChanged()
            }
            holder.starCard.visibility = View.GONE
        }
    }

    /**
     * Each save builds a new UserAppDataViewModel on the activity's application and writes the
     * layout id through updateVBType.
     */
    private fun saveLayout(type: Int, context: Context) {
        val application = activity.application
        val userAppDataViewModel = UserAppDataViewModel(application)
        userAppDataViewModel.updateVBType(type)
    }

    /**
     * Looks up the card views, preview image and star once per inflated view.
     */
    class LayoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var image: ImageView
        internal var star: ImageButton
        internal var starCard: CardView
        internal var con: CardView
        internal var conSub: CardView

        init {
            con = itemView.findViewById(R.id.themeMainCon)
            conSub = itemView.findViewById(R.id.themeSubCon)
            image = itemView.findViewById(R.id.layoutImage)
            star = itemView.findViewById(R.id.premiumTheme)
            starCard = itemView.findViewById(R.id.ptCard)
        }
    }

}

/*
 * Shows a list of ModelQuickReads items as cards with an image, a title and a description; tapping
 * a card opens that item's URL through an ACTION_VIEW intent. Each row's image is loaded by
 * Picasso from imageURL, scaled to 400 pixels wide; an empty or null URL falls back to the bundled
 * tester drawable. The title is tinted with color1 on every bind. Rows are read by position
 * straight from the list passed to the constructor.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.QuickReadsPack.ModelQuickReads
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The list is held by reference, so a caller that changes it must notify the adapter before
 * RecyclerView will show the change.
 */
class QuickReadsFSAdapter(val context: Context, val list: ArrayList<ModelQuickReads>, val activity: QuickReads, val color : Int, val color1 : Int): RecyclerView.Adapter<QuickReadsFSAdapter.QuickReadsFSViewHolder>() {

    private val inflater : LayoutInflater = LayoutInflater.from(context)

    private var onClickListener : OnClickListener ? = null

    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser

    @SuppressLint("SimpleDateFormat")
    val sdf: SimpleDateFormat = SimpleDateFormat("dd/M/yyyy")
    val currentDate: String = sdf.format(Date())
    var weekDay: String = ""

    @SuppressLint("SetTextI18n")
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReadsFSViewHolder {

        val view = inflater.inflate(R.layout.quick_reads_points, parent, false)
        return QuickReadsFSViewHolder(view)

    }

    override fun onBindViewHolder(holder: QuickReadsFSViewHolder, position: Int) {
        if(list.isNotEmpty()) {
            val model = list[position]

            // Kotlin's == is null-safe, so the empty-string test cannot throw when imageURL is
            // null; both cases get the placeholder image.
            if (model.imageURL == "" || model.imageURL == null) {
                holder.img.setImageResource(R.drawable.tester)
            } else {
                // A height of 0 lets Picasso derive the height from the aspect ratio.
                // onlyScaleDown keeps images narrower than 400 pixels at their own size.
                Picasso.get().load(model.imageURL).resize(400, 0).centerCrop().onlyScaleDown()
                    .into(holder.img);
            }

            holder.title.text = model.title
            holder.desc.text = model.description

            // A new listener is set on every bind and captures this row's model. A recycled card
            // therefore opens the current item's URL, not the one it showed before.
            holder.cards.setOnClickListener {
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.URL))
                context.startActivity(intent)
            }
            holder.title.setTextColor(color1)

        }
    }

    fun setOnClickListener(onClickListener : OnClickListener){
        this.onClickListener = onClickListener
    }

    /**
     * Looks up the four child views once per inflated row, so a rebind only has to set their
     * contents.
     */
    class QuickReadsFSViewHolder(itemView : View): RecyclerView.ViewHolder(itemView){
        internal var img: ImageView = itemView.findViewById(R.id.ritIdeasImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var title: TextView = itemView.findViewById(R.id.ritIdeasName)
        internal var desc: TextView = itemView.findViewById(R.id.ritualDesc)
    }

    interface OnClickListener {

        fun onClick(cardPosition : Int)
    }

    var result: Int = 0
    var imageURLs: String = ""

}

/*
 * Shows goal ideas as cards in a RecyclerView, each with a title and an image. Rows are inflated
 * from the goalideas layout, and VBViewHolder looks up their views once. onBindViewHolder fills
 * each row from the matching list entry. It loads the entry's image through Picasso, or falls back
 * to a default image picked by the goal's category. Tapping a card opens a ViewGoalIdea dialog
 * through the hosting activity's fragment manager.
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
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GoalIdeasFSAdapter(
    val context: Context,
    val list: ArrayList<ModelGoalIdeas>,
    private var favList: ArrayList<String>,
    val goalsViewModel: GoalsViewModel,
    val activity: GoalIdeas,
) : RecyclerView.Adapter<GoalIdeasFSAdapter.VBViewHolder>() {

    /**
     * Kept by setOnClickListener; the binding code shown here does not call it.
     */
    private var onClickListener: OnClickListener? = null
    var result = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Read once, when the adapter is built, so a sign-in or sign-out after that is not reflected
     * here.
     */
    val currentUser: FirebaseUser? = auth.currentUser
    /**
     * The pattern pads the day to two digits but leaves the month unpadded, and currentDate is
     * formatted once at construction.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate: String = sdf.format(Date())
    var weekDay = ""
    var imageURLs: String = ""
    /**
     * File(parent, child) places "vb" under the external storage root, even though the child
     * string starts with a slash.
     */
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    /**
     * RecyclerView asks for positions from zero up to one less than this count, each one indexing
     * list directly.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(
            R.layout.goalideas,
            parent,
            false
        )

        return VBViewHolder(view)

    }


    /**
     * Holders are recycled, so each call sets the image on every path: either Picasso loads it or
     * the category default replaces it.
     */
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        // With a non-empty list, RecyclerView only passes positions below getItemCount.
        if (list.isNotEmpty()) {

            val goals: ModelGoalIdeas = list[position]

            if (goals.goalName != null) {
                holder.title.text = goals.goalName
            }

            if (goals.imagePath != null && goals.imagePath != "") {
                // A target height of 0 makes Picasso scale the image to 550 pixels wide and keep
                // its aspect ratio.
                Picasso.get().load(goals.imagePath).resize(
                    550,
                    0
                ).into(holder.img)
            } else {
                Defaults().setImageByCategory(context, goals.goalCat, holder.img)
            }

            holder.cards.setOnClickListener {
                // goalUID must be non-null, or the tap throws a NullPointerException; 1 is passed
                // through to the dialog as given.
                val ideas = ViewGoalIdea.newInstance(goals.goalUID!!, 1)
                ideas.show(activity.supportFragmentManager, "newtask")
                ideas.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }


        }

    }


    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Each view ID is resolved once per inflated row rather than on every bind; loaderGrid is
     * looked up but not used in binding here.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.title)
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var loaderGrid: ConstraintLayout = itemView.findViewById(R.id.loaderGrid)
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }


    /**
     * Each check compares cat with a localized category string, so a match depends on the current
     * locale. A match recolors catText, and "Intro" is the one literal compared, which turns the
     * text white. If nothing matches, the color stays as it was. If a match is found and catText
     * is null, the !! throws.
     */
    private fun setCategoryTextColor(cat: String, catText: TextView?) {

        if (context != null) {
            if (cat == context.getString(R.string.chooseacategory)) {
                catText!!.setTextColor(context.getColor(R.color.color1111))
            }
            if (cat == context.getString(R.string.Travel)) {
                catText!!.setTextColor(context.getColor(R.color.color22))
            }
            if (cat == context.getString(R.string.Shopping)) {
                catText!!.setTextColor(context.getColor(R.color.color33))
            }
            if (cat == context.getString(R.string.Selfcare)) {
                catText!!.setTextColor(context.getColor(R.color.color44))
            }
            if (cat == context.getString(R.string.Pamper)) {
                catText!!.setTextColor(context.getColor(R.color.color55))
            }
            if (cat == context.getString(R.string.Health)) {
                catText!!.setTextColor(context.getColor(R.color.color66))
            }
            if (cat == context.getString(R.string.Fitness)) {
                catText!!.setTextColor(context.getColor(R.color.color77))
            }
            if (cat == context.getString(R.string.LifeGoals)) {
                catText!!.setTextColor(context.getColor(R.color.color88))
            }
            if (cat == context.getString(R.string.Epic)) {
                catText!!.setTextColor(context.getColor(R.color.color99))
            }
            if (cat == context.getString(R.string.Business)) {
                catText!!.setTextColor(context.getColor(R.color.color100))
            }
            if (cat == context.getString(R.string.Career)) {
                catText!!.setTextColor(context.getColor(R.color.color111))
            }
            if (cat == context.getString(R.string.Money)) {
                catText!!.setTextColor(context.getColor(R.color.color122))
            }
            if (cat == context.getString(R.string.Hobbies)) {
                catText!!.setTextColor(context.getColor(R.color.color133))
            }
            if (cat == context.getString(R.string.Enrichment)) {
                catText!!.setTextColor(context.getColor(R.color.color144))
            }
            if (cat == context.getString(R.string.General)) {
                catText!!.setTextColor(context.getColor(R.color.color19))
            }
            if (cat == context.getString(R.string.Relationships)) {
                catText!!.setTextColor(context.getColor(R.color.color188))
            }
            if (cat == "Intro") {
                catText!!.setTextColor(context.getColor(R.color.white))
            }
        }
    }


}

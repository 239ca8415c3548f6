/*
 * Feeds a RecyclerView with goal-idea cards for the intro vision board screen, one card per entry
 * in the supplied list. Each bound card shows the goal name, an image loaded by Picasso from the
 * item's image path or a category default from Defaults, and a title colour chosen from the goal's
 * category. Tapping a card opens a ViewGoalIdea dialog on the host activity's fragment manager,
 * keyed by the goal's UID. Items are read by position at bind time, so any change to the list must
 * be followed by the matching RecyclerView notify call.
 */
package com.q61.vb

import android.annotation.SuppressLint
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
import com.q61.vb.Intro.IntroVisionBoard
import com.squareup.picasso.Picasso

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GoalIdeasIntroFSAdapter(val context: Context, val list: ArrayList<ModelGoalIdeas>, private var favList: ArrayList<String>, val goalsViewModel: GoalsViewModel, val activity : IntroVisionBoard) :
    RecyclerView.Adapter<GoalIdeasIntroFSAdapter.VBViewHolder>() {

    private var onClickListener: OnClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var result:Int = 0
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    /**
     * The pattern pads the day to two digits but not the month, so day 5 of month 3 formats as
     * "05/3/" followed by the four-digit year.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the adapter is built, so it keeps that day's value for the adapter's
     * whole lifetime.
     */
    val currentDate = sdf.format(Date())
    var weekDay = ""
    var imageURLs = ""
    val path = File(Environment.getExternalStorageDirectory().absolutePath , "/vb/")

    class VBViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
    {
        internal var title: TextView = itemView.findViewById(R.id.title)
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var loaderGrid: ConstraintLayout = itemView.findViewById(R.id.loaderGrid)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(R.layout.goal_grid_gradient, parent, false)
        return VBViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        if (list.isNotEmpty()) {
            // Position comes straight from RecyclerView, so the list must match what the adapter
            // last reported through getItemCount.
            val goals = list[position]
            // Holders are recycled, so a null name leaves the text from whichever goal this view
            // last showed.
            if(goals.goalName != null){
                holder.title.text = goals.goalName
            }

            if(goals.imagePath != null && goals.imagePath != ""){
                // A target height of 0 keeps the aspect ratio, so a 1100x800 image is scaled to
                // 550x400.
                Picasso
                    .get()
                    .load(goals.imagePath)
                    .resize(550, 0)
                    .into(holder.img)
            }else{
                // Used for both null and empty paths, so every card gets an image from one of the
                // two sources.
                Defaults().setImageByCategory(context,goals.goalCat,holder.img)
            }

            holder.cards.setOnClickListener {

                // The !! throws at tap time if the goal has no UID.
                val msgFragment = ViewGoalIdea.newInstance(goals.goalUID!!,0)
                msgFragment.show(activity.supportFragmentManager, "newtask")
                // The safe calls skip the background change whenever the fragment has no activity
                // at this moment.
                msgFragment.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            }

            // Runs on every bind, but the colour only changes when the category matches one of the
            // known values.
            setCategoryTextColor(goals.goalCat, holder.title)
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    // Colours the title text according to the goal's category.
    private fun setCategoryTextColor(cat: String?, catText: TextView?) {
        // Every check runs independently rather than as else-if. When nothing matches, the view
        // keeps its previous colour. The !! can only throw when a category matches and the view is
        // null.
        if (context != null) {
            if (cat == context.getString(R.string.chooseacategory)) catText!!.setTextColor(context.getColor(R.color.color1111))
            if (cat == context.getString(R.string.Travel)) catText!!.setTextColor(context.getColor(R.color.color22))
            if (cat == context.getString(R.string.Shopping)) catText!!.setTextColor(context.getColor(R.color.color33))
            if (cat == context.getString(R.string.Selfcare)) catText!!.setTextColor(context.getColor(R.color.color44))
            if (cat == context.getString(R.string.Pamper)) catText!!.setTextColor(context.getColor(R.color.color55))
            if (cat == context.getString(R.string.Health)) catText!!.setTextColor(context.getColor(R.color.color66))
            if (cat == context.getString(R.string.Fitness)) catText!!.setTextColor(context.getColor(R.color.color77))
            if (cat == context.getString(R.string.LifeGoals)) catText!!.setTextColor(context.getColor(R.color.color88))
            if (cat == context.getString(R.string.Epic)) catText!!.setTextColor(context.getColor(R.color.color99))
            if (cat == context.getString(R.string.Business)) catText!!.setTextColor(context.getColor(R.color.color100))
            if (cat == context.getString(R.string.Career)) catText!!.setTextColor(context.getColor(R.color.color111))
            if (cat == context.getString(R.string.Money)) catText!!.setTextColor(context.getColor(R.color.color122))
            if (cat == context.getString(R.string.Hobbies)) catText!!.setTextColor(context.getColor(R.color.color133))
            if (cat == context.getString(R.string.Enrichment)) catText!!.setTextColor(context.getColor(R.color.color144))
            if (cat == context.getString(R.string.General)) catText!!.setTextColor(context.getColor(R.color.color19))
            if (cat == context.getString(R.string.Relationships)) catText!!.setTextColor(context.getColor(R.color.color188))
            // Compared against a literal rather than a string resource, unlike the other
            // categories.
            if (cat == "Intro") catText!!.setTextColor(context.getColor(R.color.white))
        }
    }
}

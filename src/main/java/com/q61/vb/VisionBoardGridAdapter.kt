/*
 * Shows goals as a RecyclerView grid of cards, each with a title, an image and a title colour
 * chosen by category. The VisionBoard activity passes in the goal list and a list of
 * goal-to-string maps through setGoals, which must run before updateGoalPos because mapperlist is
 * lateinit. A touch on a card's drag handle calls activity.startDragging, and moveWish reorders
 * the backing list. updateGoalPos then saves each mapped goal's current index through
 * GoalsViewModel. Tapping a card opens ViewGoal for that goal, and delete removes a goal and its
 * steps through two view models.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * The context is used for inflation, string and colour lookup, image loading, building view models
 * and starting activities, while activity only receives drag starts from the handle listener.
 */
class VisionBoardGridAdapter(

    val context: Context,
    val activity: VisionBoard,

    ) : RecyclerView.Adapter<VisionBoardGridAdapter.VBViewHolder>() {

    /**
     * Each map pairs a GoalsData key with a string that updateGoalPos passes to
     * GoalsViewModel.updateGoalPos; reading it before setGoals throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapperlist: ArrayList<MutableMap<GoalsData, String>>

    private val inflater = LayoutInflater.from(context)
    /**
     * Backing list for positions and count; moveWish changes it in place, so positions later read
     * by updateGoalPos reflect drags.
     */
    private var model = ArrayList<GoalsData>()

    /**
     * These point at a vb folder under the shared external storage root, which differs from the
     * app-specific pictures folder that onBindViewHolder reads images from.
     */
    var root = Environment.getExternalStorageDirectory()
    var folder = File(root.absolutePath + "/vb")




    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VBViewHolder {

        val itemView = inflater.inflate(R.layout.goal_single_gradient, parent, false)
        val viewHolder = VBViewHolder(itemView)

        // The listener is attached once per created holder rather than per bind, and it captures
        // that holder so the activity drags the card the holder currently shows.
        viewHolder.itemView.findViewById<ImageButton>(R.id.dragWish)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Only the initial press starts a drag; returning true for every event
                    // consumes the whole gesture on the handle, so it never reaches the card's
                    // click listener.
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        activity.startDragging(viewHolder)
                    }
                    return true
                }
            })

        return viewHolder

    }


    /**
     * notifyDataSetChanged redraws every card, because no diff against the previous list is
     * computed.
     */
    internal fun setGoals(goalsdata: ArrayList<GoalsData>, mapperlist: ArrayList<MutableMap<GoalsData, String>> ) {
        model = goalsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return  model.size
    }

    /**
     * Removes the item and inserts it at the target index, both in the same list, so for [A,B,C,D]
     * moving 1 to 3 gives [A,C,D] and then [A,C,D,B]. Nothing is notified here, so the caller must
     * tell the adapter about the move.
     */
    fun moveWish(from: Int, to: Int) {
        val data = model[from]
        model.removeAt(from)
        if (to < from) {
            model.add(to, data)
        } else {
            model.add(to, data)
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values on
     * cached references.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView =  itemView.findViewById(R.id.title)
        internal var img: ImageView =  itemView.findViewById(R.id.wishImage)
        internal var cards: CardView =  itemView.findViewById(R.id.cards)
        internal var loaderGrid: ConstraintLayout = itemView.findViewById(R.id.loaderGrid)
        internal var drag: ImageButton = itemView.findViewById(R.id.dragWish)


    }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {

        val goals = model[position]


            // With a null name the text is left as is, so a recycled holder keeps the title of the
            // goal it showed before.
            if (goals.goalName != null) {
                holder.title.text = goals.goalName
            }
            // A non-empty imagePath is a file name relative to the app's own external pictures
            // directory plus vb; otherwise a default image is picked by category.
            if (goals.imagePath != null && goals.imagePath != "") {

                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // following !! then throws while binding.
                var mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

                mediaStorageDir = File(mediaStorageDir!!, "vb")

                // The bitmap is decoded in full on the calling thread before Glide gets it, and
                // BitmapFactory.decodeFile returns null for a missing or undecodable file.
                // override(200, 0) with fitCenter asks Glide for a width of 200 pixels.
                Glide.with(context)
                    .asBitmap()
                    .apply(
                        RequestOptions().fitCenter().override(200, 0)
                    )
                    .load(
                        BitmapFactory.decodeFile(
                            File(mediaStorageDir.path + "/" + goals.imagePath).path
                        )
                    )
                    .into(holder.img)
            } else {
                val defaults = Defaults()
                defaults.setImageByCategory(context, goals.goalCat, holder.img)
            }

            // A recycled holder may still show the loader of an earlier tap.
            holder.loaderGrid.visibility = View.GONE
            // The loader becomes visible when tapped and stays so until this holder is bound
            // again, where it is reset to GONE above.
            holder.cards.setOnClickListener {
                holder.loaderGrid.visibility = View.VISIBLE
                val intent = Intent(context, ViewGoal::class.java)

                // ViewGoal receives only the UID under the key goalUID, so it must load the goal
                // itself.
                intent.putExtra("goalUID", goals.goalUID)
                context.startActivity(intent)
            }

            setCategoryTextColor(goals.goalCat, holder.title)


    }

    /**
     * For each map, every key is compared by equality with every goal in model; on a match,
     * indexOf gives the first equal goal's index and that index is saved with the map's value. For
     * example, with model [A,B] and mapperlist [{B to "x"}], this calls updateGoalPos(1, "x"). A
     * new GoalsViewModel is created for each match.
     */
    fun updateGoalPos() {

        for (map in mapperlist) {

            for (key in map.keys) {

                for (g in model) {


                    if (g == key) {

                        // Because indexOf returns the first equal element, two equal goals in
                        // model both report the lower index.
                        val pos = model.indexOf(g)


                        val goalsViewModel = GoalsViewModel(context.applicationContext as Application)
                        goalsViewModel.updateGoalPos(pos, map[g]!!)

                    }

                }
            }
        }
    }


    /**
     * The goal row is deleted before its steps; the adapter's model is not changed and nothing is
     * notified, so the card stays shown until setGoals supplies a new list.
     */
    fun delete(goalUID: String) {

        val goalsViewModel = GoalsViewModel(context.applicationContext as Application)
        goalsViewModel.deleteGoal(goalUID)



        val stepsViewModel = StepsViewModel(context.applicationContext as Application)
        stepsViewModel.deleteStepByGoal(goalUID)

    }



    /**
     * Card background counterpart of setCategoryTextColor. It uses the same matching rules, with
     * its own palette.
     */
    fun setCategoryCardColorPlain(cat: String?, catText: CardView?){


        if (context != null) {
            // The checks are independent ifs with no else, so every category string is compared on
            // each call. A null cat matches nothing, since getString does not return null. An
            // unmatched category leaves the card's previous colour, and catText is only
            // dereferenced after a match, so a null view throws only for a known category.
            if (cat.equals(context.getString(R.string.chooseacategory))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color11))
            }
            if (cat.equals(context.getString(R.string.Travel))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color2))
            }
            if (cat.equals(context.getString(R.string.Shopping))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color3))
            }
            if (cat.equals(context.getString(R.string.Selfcare))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color4))
            }
            if (cat.equals(context.getString(R.string.Pamper))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color5))
            }
            if (cat.equals(context.getString(R.string.Health))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color6))
            }
            if (cat.equals(context.getString(R.string.Fitness))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color7))
            }
            if (cat.equals(context.getString(R.string.LifeGoals))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color8))
            }
            // chooseacategory and Career both map to color11 in this card palette.
            if (cat.equals(context.getString(R.string.Epic))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color9))
            }
            if (cat.equals(context.getString(R.string.Business))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color10))
            }
            if (cat.equals(context.getString(R.string.Career))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color11))
            }
            if (cat.equals(context.getString(R.string.Money))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color12))
            }
            if (cat.equals(context.getString(R.string.Hobbies))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color13))
            }
            if (cat.equals(context.getString(R.string.Enrichment))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color14))
            }
            if (cat.equals(context.getString(R.string.Relationships))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color18))
            }
            if (cat.equals(context.getString(R.string.General))) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.color19))
            }
            // Intro is compared as a literal rather than a string resource, so it matches the same
            // text in every locale.
            if (cat.equals("Intro")) {
                catText!!.setCardBackgroundColor(context.getColor(R.color.white))
            }

        }

    }


    /**
     * Text colour counterpart of setCategoryTextColor, using the plain colour set.
     */
    fun setCategoryTextColorPlain(cat: String?, catText: TextView?){


        if (context != null) {
            // Same matching as the card version, but chooseacategory uses color1 here, so the two
            // plain palettes differ for that one category.
            if (cat.equals(context.getString(R.string.chooseacategory))) {
                catText!!.setTextColor(context.getColor(R.color.color1))
            }
            if (cat.equals(context.getString(R.string.Travel))) {
                catText!!.setTextColor(context.getColor(R.color.color2))
            }
            if (cat.equals(context.getString(R.string.Shopping))) {
                catText!!.setTextColor(context.getColor(R.color.color3))
            }
            if (cat.equals(context.getString(R.string.Selfcare))) {
                catText!!.setTextColor(context.getColor(R.color.color4))
            }
            if (cat.equals(context.getString(R.string.Pamper))) {
                catText!!.setTextColor(context.getColor(R.color.color5))
            }
            if (cat.equals(context.getString(R.string.Health))) {
                catText!!.setTextColor(context.getColor(R.color.color6))
            }
            if (cat.equals(context.getString(R.string.Fitness))) {
                catText!!.setTextColor(context.getColor(R.color.color7))
            }
            if (cat.equals(context.getString(R.string.LifeGoals))) {
                catText!!.setTextColor(context.getColor(R.color.color8))
            }
            if (cat.equals(context.getString(R.string.Epic))) {
                catText!!.setTextColor(context.getColor(R.color.color9))
            }
            if (cat.equals(context.getString(R.string.Business))) {
                catText!!.setTextColor(context.getColor(R.color.color10))
            }
            if (cat.equals(context.getString(R.string.Career))) {
                catText!!.setTextColor(context.getColor(R.color.color11))
            }
            if (cat.equals(context.getString(R.string.Money))) {
                catText!!.setTextColor(context.getColor(R.color.color12))
            }
            if (cat.equals(context.getString(R.string.Hobbies))) {
                catText!!.setTextColor(context.getColor(R.color.color13))
            }
            if (cat.equals(context.getString(R.string.Enrichment))) {
                catText!!.setTextColor(context.getColor(R.color.color14))
            }
            if (cat.equals(context.getString(R.string.General))) {
                catText!!.setTextColor(context.getColor(R.color.color19))
            }
            if (cat == context.getString(R.string.Relationships)) {
                catText!!.setTextColor(context.getColor(R.color.color18))
            }

            if (cat.equals("Intro")) {
                catText!!.setTextColor(context.getColor(R.color.white))
            }
        }

    }

    /**
     * This is the palette used when binding titles, with its own colour resources per category.
     * General shares color19 with both plain palettes, and Intro is white in all three. As in the
     * other two methods, an unmatched category leaves the title's earlier colour, which on a
     * recycled holder is the colour of the goal it showed before.
     */
    private fun setCategoryTextColor(cat: String?, catText: TextView?){


        if (context != null) {
            if (cat.equals(context.getString(R.string.chooseacategory))) {
                catText!!.setTextColor(context.getColor(R.color.color1111))
            }
            if (cat.equals(context.getString(R.string.Travel))) {
                catText!!.setTextColor(context.getColor(R.color.color22))
            }
            if (cat.equals(context.getString(R.string.Shopping))) {
                catText!!.setTextColor(context.getColor(R.color.color33))
            }
            if (cat.equals(context.getString(R.string.Selfcare))) {
                catText!!.setTextColor(context.getColor(R.color.color44))
            }
            if (cat.equals(context.getString(R.string.Pamper))) {
                catText!!.setTextColor(context.getColor(R.color.color55))
            }
            if (cat.equals(context.getString(R.string.Health))) {
                catText!!.setTextColor(context.getColor(R.color.color66))
            }
            if (cat.equals(context.getString(R.string.Fitness))) {
                catText!!.setTextColor(context.getColor(R.color.color77))
            }
            if (cat.equals(context.getString(R.string.LifeGoals))) {
                catText!!.setTextColor(context.getColor(R.color.color88))
            }
            if (cat.equals(context.getString(R.string.Epic))) {
                catText!!.setTextColor(context.getColor(R.color.color99))
            }
            if (cat.equals(context.getString(R.string.Business))) {
                catText!!.setTextColor(context.getColor(R.color.color100))
            }
            if (cat.equals(context.getString(R.string.Career))) {
                catText!!.setTextColor(context.getColor(R.color.color111))
            }
            if (cat.equals(context.getString(R.string.Money))) {
                catText!!.setTextColor(context.getColor(R.color.color122))
            }
            if (cat.equals(context.getString(R.string.Hobbies))) {
                catText!!.setTextColor(context.getColor(R.color.color133))
            }
            if (cat.equals(context.getString(R.string.Enrichment))) {
                catText!!.setTextColor(context.getColor(R.color.color144))
            }
            if (cat.equals(context.getString(R.string.General))) {
                catText!!.setTextColor(context.getColor(R.color.color19))
            }
            // Uses == instead of equals, which for a nullable String behaves the same, so a null
            // cat still matches nothing.
            if (cat == context.getString(R.string.Relationships)) {
                catText!!.setTextColor(context.getColor(R.color.color188))
            }

            if (cat.equals("Intro")) {
                catText!!.setTextColor(context.getColor(R.color.white))
            }
        }

    }

}

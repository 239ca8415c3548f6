/*
 * Displays a list of goals as a grid of cards in a RecyclerView. setGoals supplies the goals and a
 * list of goal-to-position maps, then triggers a full rebind. For each row, onBindViewHolder sets
 * the title, loads the goal's saved picture from the app's pictures folder or a default image for
 * its category, and colours the title by category. updateGoalPos later writes the mapped positions
 * through GoalsViewModel, so setGoals must run first. delete removes a goal and its steps by UID
 * without touching the displayed list.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.q61.vb.Intro.IntroVisionBoard

import java.io.File

/**
 * The adapter's context is used for layout inflation, string and colour lookups, Glide, and
 * creating the view models from its application context.
 */
class IntroVisionBoardAdapter(
        val context: Context,
        val activity : IntroVisionBoard) : RecyclerView.Adapter<IntroVisionBoardAdapter.VBViewHolder>() {

    /**
     * Created once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getItemCount reports 0 and nothing binds until setGoals supplies a list.
     */
    private var model = arrayListOf<GoalsData>()
    /**
     * Only assigned in setGoals, so calling updateGoalPos before setGoals throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapperlist: ArrayList<Map<GoalsData, String>>
    /**
     * Passing false leaves attaching the inflated row to the RecyclerView, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view: View = inflater.inflate(R.layout.intro_goal_grid_gradient, parent, false)
        return VBViewHolder(view)
    }

    /**
     * Stores the caller's list instances directly, so later changes to them appear only after
     * another notify or setGoals call.
     */
    internal fun setGoals(goalsdata: ArrayList<GoalsData>, mapperlist: ArrayList<Map<GoalsData, String>>) {
        this.model = goalsdata
        this.mapperlist = mapperlist
        // Rebinds every row, because the adapter does not know which items changed.
        notifyDataSetChanged();
    }

    override fun getItemCount(): Int {
        return model.size;
    }

    /**
     * Points to a vb folder under the shared external storage root, while onBindViewHolder reads
     * pictures from the app-specific pictures directory.
     */
    var root = Environment.getExternalStorageDirectory()
    var folder = File(root.absolutePath + "/vb")

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val data = model[position]
        // A null name skips the assignment, so a recycled holder keeps the title of the item it
        // showed before.
        if (data.goalName != null) {
            holder.title.text = data.goalName;
        }

        // An empty path is treated like a missing one and falls through to the category default
        // image.
        if (data.imagePath != null && data.imagePath != "") {
            val directory= context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The picture file is resolved as <app pictures dir>/vb/<imagePath>; for example,
            // imagePath "a.jpg" reads .../Pictures/vb/a.jpg.
            var mypath=File(directory!!,"vb")
            // fitCenter scales the bitmap to fit inside the ImageView, and override passes a
            // requested width of 200 with a height of 0.
            val requestOptions = RequestOptions().fitCenter().override(200, 0)

            // BitmapFactory.decodeFile decodes the full file on the calling thread before Glide
            // sees it, so Glide receives a ready Bitmap to size and display. decodeFile returns
            // null when the file cannot be decoded.
            Glide.with(context)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(BitmapFactory.decodeFile(File(mypath.path+"/"+data.imagePath).path))
                    .into(holder.img);
        } else {
            // With no stored picture, Defaults chooses an image from the goal's category.
            Defaults().setImageByCategory(context, data.goalCat, holder.img);

        }
        // Runs in both branches, so every bound title gets its category colour.
        setCategoryTextColor(data.goalCat, holder.title);
    }

    /**
     * For every map in mapperlist and every goal key in it, this finds the goals in model that are
     * equal to the key. It then passes that goal's list index and the map's value to
     * GoalsViewModel.updateGoalPos. For example, with model [A, B] and mapperlist [{B: "0"}], it
     * calls updateGoalPos(1, "0"). Keys with no equal goal in model are skipped.
     */
    fun updateGoalPos(){
        for(item in mapperlist){
            for(currGoal in item.keys){
                for(goal in model){
                    if(goal!!.equals(currGoal)){
                        // indexOf returns the first equal element, so duplicate equal goals all
                        // report the index of the first one.
                        val id = model!!.indexOf(goal)
                        // A new GoalsViewModel is built from the application context for each
                        // match, and the value is read with the matched model goal as the key.
                        GoalsViewModel(context.applicationContext as Application).updateGoalPos(id,item.get(goal)!!);

                    }
                }
            }
        }
    }

    /**
     * Removes the goal and then the steps tied to its UID through separate view models. model is
     * left as it is and no notify is sent, so the row stays visible until setGoals is called
     * again.
     */
    fun delete(goalUID: String) {
        GoalsViewModel(context.applicationContext as Application).deleteGoal(goalUID);
        StepsViewModel(context.applicationContext as Application).deleteStepByGoal(goalUID);

    }

    /**
     * Same category matching as setCategoryTextColor, but it colours a card background and uses a different
     * palette. A null or unmatched category leaves the colour unchanged.
     */
    fun setCategoryCardColorPlain(cat: String?, catText: CardView?) {
        if (context != null) {

            // The checks are independent ifs with no else, so every category string is compared.
            // If two resources shared a string, the later colour would win.
            if (cat.equals(context!!.getString(R.string.chooseacategory))) {
                // The placeholder category shares color11 with Career here, while the text
                // variants give it its own colour.
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color11))
            }
            if (cat.equals(context!!.getString(R.string.Travel))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color2))
            }
            if (cat.equals(context!!.getString(R.string.Shopping))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color3))
            }
            if (cat.equals(context!!.getString(R.string.Selfcare))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color4))
            }
            if (cat.equals(context!!.getString(R.string.Pamper))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color5))
            }
            if (cat.equals(context!!.getString(R.string.Health))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color6))
            }
            if (cat.equals(context!!.getString(R.string.Fitness))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color7))
            }
            if (cat.equals(context!!.getString(R.string.LifeGoals))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color8))
            }
            if (cat.equals(context!!.getString(R.string.Epic))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color9))
            }
            if (cat.equals(context!!.getString(R.string.Business))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color10))
            }
            if (cat.equals(context!!.getString(R.string.Career))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color11))
            }
            if (cat.equals(context!!.getString(R.string.Money))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color12))
            }
            if (cat.equals(context!!.getString(R.string.Hobbies))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color13))
            }
            if (cat.equals(context!!.getString(R.string.Enrichment))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color14))
            }
           if (cat.equals(context!!.getString(R.string.Relationships))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color18))
            }
            if (cat.equals(context!!.getString(R.string.General))) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.color19))
            }
            // "Intro" is compared as a literal rather than a string resource, so it matches the
            // same way in every locale and gives a white card.
            if (cat.equals("Intro")) {
                catText!!.setCardBackgroundColor(context!!.getColor(R.color.white))
            }

        }
    }
    /**
     * Same category matching as setCategoryTextColor, applied to text colour with the base palette instead of
     * setCategoryTextColor's palette.
     */
    fun setCategoryTextColorPlain(cat : String?, catText:TextView?){
        if (context != null) {

            // Kotlin's nullable equals returns true only when both sides are null, and getString
            // does not return null, so a null category matches no branch.
            if (cat.equals(context!!.getString(R.string.chooseacategory))) {
                catText!!.setTextColor(context!!.getColor(R.color.color1))
            }
            if (cat.equals(context!!.getString(R.string.Travel))) {
                catText!!.setTextColor(context!!.getColor(R.color.color2))
            }
            if (cat.equals(context!!.getString(R.string.Shopping))) {
                catText!!.setTextColor(context!!.getColor(R.color.color3))
            }
            if (cat.equals(context!!.getString(R.string.Selfcare))) {
                catText!!.setTextColor(context!!.getColor(R.color.color4))
            }
            if (cat.equals(context!!.getString(R.string.Pamper))) {
                catText!!.setTextColor(context!!.getColor(R.color.color5))
            }
            if (cat.equals(context!!.getString(R.string.Health))) {
                catText!!.setTextColor(context!!.getColor(R.color.color6))
            }
            if (cat.equals(context!!.getString(R.string.Fitness))) {
                catText!!.setTextColor(context!!.getColor(R.color.color7))
            }
            if (cat.equals(context!!.getString(R.string.LifeGoals))) {
                catText!!.setTextColor(context!!.getColor(R.color.color8))
            }
            if (cat.equals(context!!.getString(R.string.Epic))) {
                catText!!.setTextColor(context!!.getColor(R.color.color9))
            }
            if (cat.equals(context!!.getString(R.string.Business))) {
                catText!!.setTextColor(context!!.getColor(R.color.color10))
            }
            if (cat.equals(context!!.getString(R.string.Career))) {
                catText!!.setTextColor(context!!.getColor(R.color.color11))
            }
            if (cat.equals(context!!.getString(R.string.Money))) {
                catText!!.setTextColor(context!!.getColor(R.color.color12))
            }
            if (cat.equals(context!!.getString(R.string.Hobbies))) {
                catText!!.setTextColor(context!!.getColor(R.color.color13))
            }
            if (cat.equals(context!!.getString(R.string.Enrichment))) {
                catText!!.setTextColor(context!!.getColor(R.color.color14))
            }
            if (cat.equals(context!!.getString(R.string.General))) {
                catText!!.setTextColor(context!!.getColor(R.color.color19))
            }
            if (cat.equals(context!!.getString(R.string.Relationships))) {
                catText!!.setTextColor(context!!.getColor(R.color.color18))
            }
            // Intro titles are painted white, the same colour the card variant gives Intro
            // backgrounds.
            if (cat.equals("Intro")) {
                catText!!.setTextColor(context!!.getColor(R.color.white))
            }

        }

    }

    /**
     * Called from onBindViewHolder for every row and uses the doubled-number palette. General is
     * the exception: it shares color19 with the plain variants. An unmatched category leaves the
     * TextView's current colour in place.
     */
    private fun setCategoryTextColor(cat: String?, catText: TextView?) {
        if (context != null) {

            if (cat.equals(context!!.getString(R.string.chooseacategory))) {
                // A recycled holder keeps the colour from its previous binding when the new
                // category matches none of these strings.
                catText!!.setTextColor(context!!.getColor(R.color.color1111))
            }
            if (cat.equals(context!!.getString(R.string.Travel))) {
                catText!!.setTextColor(context!!.getColor(R.color.color22))
            }
            if (cat.equals(context!!.getString(R.string.Shopping))) {
                catText!!.setTextColor(context!!.getColor(R.color.color33))
            }
            if (cat.equals(context!!.getString(R.string.Selfcare))) {
                catText!!.setTextColor(context!!.getColor(R.color.color44))
            }
            if (cat.equals(context!!.getString(R.string.Pamper))) {
                catText!!.setTextColor(context!!.getColor(R.color.color55))
            }
            if (cat.equals(context!!.getString(R.string.Health))) {
                catText!!.setTextColor(context!!.getColor(R.color.color66))
            }
            if (cat.equals(context!!.getString(R.string.Fitness))) {
                catText!!.setTextColor(context!!.getColor(R.color.color77))
            }
            if (cat.equals(context!!.getString(R.string.LifeGoals))) {
                catText!!.setTextColor(context!!.getColor(R.color.color88))
            }
            if (cat.equals(context!!.getString(R.string.Epic))) {
                catText!!.setTextColor(context!!.getColor(R.color.color99))
            }
            if (cat.equals(context!!.getString(R.string.Business))) {
                catText!!.setTextColor(context!!.getColor(R.color.color100))
            }
            if (cat.equals(context!!.getString(R.string.Career))) {
                catText!!.setTextColor(context!!.getColor(R.color.color111))
            }
            if (cat.equals(context!!.getString(R.string.Money))) {
                catText!!.setTextColor(context!!.getColor(R.color.color122))
            }
            if (cat.equals(context!!.getString(R.string.Hobbies))) {
                catText!!.setTextColor(context!!.getColor(R.color.color133))
            }
            if (cat.equals(context!!.getString(R.string.Enrichment))) {
                catText!!.setTextColor(context!!.getColor(R.color.color144))
            }
            if (cat.equals(context!!.getString(R.string.General))) {
                catText!!.setTextColor(context!!.getColor(R.color.color19))
            }
            if (cat.equals(context!!.getString(R.string.Relationships))) {
                catText!!.setTextColor(context!!.getColor(R.color.color188))
            }
            // Intro uses the literal string here too, so its white text does not depend on
            // translated resources.
            if (cat.equals("Intro")) {
                catText!!.setTextColor(context!!.getColor(R.color.white))
            }

        }
    }
    /**
     * Looks up each child view once when the holder is created, so binding a recycled row needs no
     * findViewById calls.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView
        internal var img: ImageView
        internal var cards: CardView
        internal var loaderGrid: ConstraintLayout
         /**
          * The IDs must exist in intro_goal_grid_gradient, or findViewById returns null and
          * assigning it to these non-null properties throws when the holder is created.
          */
         init {
            title = itemView.findViewById(R.id.title)
            img = itemView.findViewById(R.id.wishImage)
            cards = itemView.findViewById(R.id.cards)
            loaderGrid = itemView.findViewById(R.id.loaderGrid)
        }
    }
}

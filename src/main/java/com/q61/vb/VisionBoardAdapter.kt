/*
 * Shows a list of GoalsData as cards in a RecyclerView, each with a title, an image and colours
 * picked from the goal's category. setGoals must run before the first layout pass, because it
 * supplies the layout resource every card is inflated from, the colouring mode and the
 * goal-to-string maps that updateGoalPos reads. The drag handle on each card passes its holder to
 * the activity's startDragging. moveWish reorders the backing list, and updateGoalPos writes each
 * mapped goal's current index through GoalsViewModel. Tapping a card shows its loader overlay and
 * opens ViewGoal for that goal's UID.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.content.Intent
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
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The activity is held so a press on a card's drag handle can start a drag there, and context is
 * used for inflation, colours, strings and starting ViewGoal.
 */
class VisionBoardAdapter (context: Context, val activity: VisionBoard) : RecyclerView.Adapter<VisionBoardAdapter.VBViewHolder>() {
    private val inflater:LayoutInflater
    /**
     * setGoals replaces this reference with the caller's own list, so moveWish reorders that same
     * list in place.
     */
    private var model:ArrayList<GoalsData> = ArrayList()
    val context = context
    /**
     * Layout resource id for every card. It stays 0 until setGoals runs, and inflating with 0
     * cannot succeed, so setGoals has to come first.
     */
    var layout = 0
    var type = 0
    var color = 0
    /**
     * Pictures directory in the app's external files area. The !! on the next line throws if this
     * is null, which getExternalFilesDir returns when that storage is unavailable.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    val folder = File(root!!, "vb")
    init {
        inflater = LayoutInflater.from(context)
    }


    /**
     * Replaced on every onCreateViewHolder call, so it only ever points at the most recently
     * inflated card.
     */
    lateinit var itemView: View
    /**
     * Each map links goals to a string that updateGoalPos passes along with the goal's index. It
     * is lateinit, so updateGoalPos throws if setGoals has not run.
     */
    private lateinit var mapperlist: ArrayList<Map<GoalsData, String>>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        itemView = inflater.inflate(layout, parent, false)

        val holder = VBViewHolder(itemView)

        val dragHandle =
            holder.itemView.findViewById<ImageButton>(R.id.dragWish)

        // The listener returns true for every event, so the handle consumes all touches. Only
        // ACTION_DOWN starts a drag, which begins on the first press rather than after a long
        // press.
        dragHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN ->
                    activity.startDragging(holder)
            }
            true
        }
        return holder
    }

    /**
     * Stores the list and display settings but does not notify the adapter, so the caller must
     * refresh it. getItemViewType is not overridden, so holders built with an earlier layout can
     * still be reused after the layout changes.
     */
    internal fun setGoals(goalsdata: ArrayList<GoalsData>, mapperlist: ArrayList<Map<GoalsData, String>>, layout: Int, type: Int, color:Int) {
        this.model = goalsdata;
        this.mapperlist = mapperlist
        this.layout = layout
        this.type = type
        this.color = color

    }

    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * The target index is read after the removal. For [A,B,C,D] with from 1 and to 3, B is removed
     * to give [A,C,D], then added at 3 to give [A,C,D,B]. The caller must send RecyclerView its
     * own move notification.
     */
    fun moveWish(from:Int, to:Int){
        val data = model.get(from)
        model.removeAt(from)
        model.add(to, data)
    }

    /**
     * Every property a card can carry over from an earlier goal is reset here, except the title.
     * The title is only written when goalName is non-null, so a recycled card with a null name
     * keeps the previous text.
     */
    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
            val goals = model.get(position)
            if(goals.goalName != null){
                holder.title.setText(goals.goalName)
            }
        holder.drag.setColorFilter(context.getColor(R.color.white));

        // imagePath is a file name inside the "vb" folder. A null or empty path falls back to a
        // picture chosen by category through Defaults.
        if(goals.imagePath != null && goals.imagePath != "") {
                val imgFile = File(folder.path + "/" + goals.imagePath)
            // A height of 0 keeps the aspect ratio, so a 1100x800 picture is scaled to 550x400
            // before it is shown.
            Picasso.get().load(imgFile.absoluteFile).resize(550, 0).into(holder.img)
        }else{
            val defaults = Defaults()
            defaults.setImageByCategory(context, goals.goalCat, holder.img)
        }

        // The loader overlay is shown before ViewGoal opens with this goal's UID. Binding hides it,
        // so a card bound again on return, or a recycled one, shows no loader.
        holder.loaderGrid.visibility = View.GONE
        // The listener is set on every bind and captures this bind's goal, so a recycled card
        // opens the goal it now shows.
        holder.cards.setOnClickListener {
            holder.loaderGrid.visibility = View.VISIBLE
            val intent = Intent(context, ViewGoal::class.java)
            intent.putExtra("goalUID", goals.goalUID)
            context.startActivity(intent)
        }

        // Types 1–4, 11–13 and 15 colour only the title text. Types 5 and 6 colour the title
        // background and use white text. Types 7–10, 14 and 16–18 colour the whole card and use
        // white text. Any other type, including the initial 0, leaves the colours as they are.
        when(type){
            1,2,3,4,11,12,13,15 -> { setCategoryTextColor(goals.goalCat, holder.title)}
            5,6 -> {setCategoryTitleBackground(goals.goalCat, holder.title)
                holder.title.setTextColor(context.getColor(R.color.white))}
            7,8,9,10,14,16,17,18 -> {setCategoryCardColor(goals.goalCat, holder.cards)
                holder.title.setTextColor(context.getColor(R.color.white))}
        }
    }

    /**
     * For each map key, the loop finds the equal goal in the list and sends its current position
     * with the mapped string. For example, after [X,Y] becomes [Y,X] with a map {X→s}, this calls
     * updateGoalPos(1, s). indexOf returns the first equal element, so two equal goals both get
     * the first index.
     */
    fun updateGoalPos(){
        mapperlist.forEach{ mapper ->
            mapper.keys.forEach { key ->
                model.forEach {
                    if (it == key){
                        val index = model.indexOf(it)
                        // A new GoalsViewModel is built for every match rather than once per call.
                        val glvm = GoalsViewModel(context.applicationContext as Application)
                        // The value is fetched with a key taken from this same map's key set, and
                        // values are non-null Strings.
                        glvm.updateGoalPos(index, mapper.get(it)!!)
                    }
                }
            }
        }
    }

    /**
     * Deletes the goal and then its steps through separate view models. The adapter's own list is
     * left unchanged, so the caller must remove the item and notify.
     */
    fun delete(goalUID:String){
        val glvm = GoalsViewModel(context.applicationContext as Application)
        glvm.deleteGoal(goalUID)
        val slvm = StepsViewModel(context.applicationContext as Application)
        slvm.deleteStepByGoal(goalUID)
    }

    /**
     * Each category is checked by its own if against a localized string, and at most one can
     * match. A category that matches none, including null, leaves the colour unchanged, so a
     * recycled title keeps its earlier colour. "Intro" is compared as a literal rather than a
     * resource string.
     */
    private fun setCategoryTextColor(cat: String?, catText: TextView) {
        if (context != null) {
            if (cat == context.getString(R.string.chooseacategory)) {
                catText.setTextColor(context.getColor(R.color.color1111))
            }
            if (cat == context.getString(R.string.Travel)) {
                catText.setTextColor(context.getColor(R.color.color22))
            }
            if (cat == context.getString(R.string.Shopping)) {
                catText.setTextColor(context.getColor(R.color.color33))
            }
            if (cat == context.getString(R.string.Selfcare)) {
                catText.setTextColor(context.getColor(R.color.color44))
            }
            if (cat == context.getString(R.string.Pamper)) {
                catText.setTextColor(context.getColor(R.color.color55))
            }
            if (cat == context.getString(R.string.Health)) {
                catText.setTextColor(context.getColor(R.color.color66))
            }
            if (cat == context.getString(R.string.Fitness)) {
                catText.setTextColor(context.getColor(R.color.color77))
            }
            if (cat == context.getString(R.string.LifeGoals)) {
                catText.setTextColor(context.getColor(R.color.color88))
            }
            if (cat == context.getString(R.string.Epic)) {
                catText.setTextColor(context.getColor(R.color.color99))
            }
            if (cat == context.getString(R.string.Business)) {
                catText.setTextColor(context.getColor(R.color.color100))
            }
            if (cat == context.getString(R.string.Career)) {
                catText.setTextColor(context.getColor(R.color.color111))
            }
            if (cat == context.getString(R.string.Money)) {
                catText.setTextColor(context.getColor(R.color.color122))
            }
            if (cat == context.getString(R.string.Hobbies)) {
                catText.setTextColor(context.getColor(R.color.color133))
            }
            if (cat == context.getString(R.string.Enrichment)) {
                catText.setTextColor(context.getColor(R.color.color144))
            }
            if (cat == context.getString(R.string.General)) {
                catText.setTextColor(context.getColor(R.color.color19))
            }
            if (cat == context.getString(R.string.Relationships)) {
                catText.setTextColor(context.getColor(R.color.color188))
            }
            if (cat == "Intro") {
                catText.setTextColor(context.getColor(R.color.white))
            }
        }
    }
    /**
     * Same category-to-colour table as setCategoryTextColor, applied to the title background.
     */
    private fun setCategoryTitleBackground(cat: String?, catText: TextView) {
        if (context != null) {
            if (cat == context.getString(R.string.chooseacategory)) {
                catText.setBackgroundColor(context.getColor(R.color.color1111))
            }
            if (cat == context.getString(R.string.Travel)) {
                catText.setBackgroundColor(context.getColor(R.color.color22))
            }
            if (cat == context.getString(R.string.Shopping)) {
                catText.setBackgroundColor(context.getColor(R.color.color33))
            }
            if (cat == context.getString(R.string.Selfcare)) {
                catText.setBackgroundColor(context.getColor(R.color.color44))
            }
            if (cat == context.getString(R.string.Pamper)) {
                catText.setBackgroundColor(context.getColor(R.color.color55))
            }
            if (cat == context.getString(R.string.Health)) {
                catText.setBackgroundColor(context.getColor(R.color.color66))
            }
            if (cat == context.getString(R.string.Fitness)) {
                catText.setBackgroundColor(context.getColor(R.color.color77))
            }
            if (cat == context.getString(R.string.LifeGoals)) {
                catText.setBackgroundColor(context.getColor(R.color.color88))
            }
            if (cat == context.getString(R.string.Epic)) {
                catText.setBackgroundColor(context.getColor(R.color.color99))
            }
            if (cat == context.getString(R.string.Business)) {
                catText.setBackgroundColor(context.getColor(R.color.color100))
            }
            if (cat == context.getString(R.string.Career)) {
                catText.setBackgroundColor(context.getColor(R.color.color111))
            }
            if (cat == context.getString(R.string.Money)) {
                catText.setBackgroundColor(context.getColor(R.color.color122))
            }
            if (cat == context.getString(R.string.Hobbies)) {
                catText.setBackgroundColor(context.getColor(R.color.color133))
            }
            if (cat == context.getString(R.string.Enrichment)) {
                catText.setBackgroundColor(context.getColor(R.color.color144))
            }
            if (cat == context.getString(R.string.General)) {
                catText.setBackgroundColor(context.getColor(R.color.color19))
            }
            if (cat == context.getString(R.string.Relationships)) {
                catText.setBackgroundColor(context.getColor(R.color.color188))
            }
            if (cat == "Intro") {
                catText.setBackgroundColor(context.getColor(R.color.white))
            }
        }
    }
    /**
     * Same category-to-colour table as setCategoryTextColor, applied to the card background.
     */
    private fun setCategoryCardColor(cat: String?, catText: CardView) {
        if (context != null) {
            if (cat == context.getString(R.string.chooseacategory)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color1111))
            }
            if (cat == context.getString(R.string.Travel)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color22))
            }
            if (cat == context.getString(R.string.Shopping)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color33))
            }
            if (cat == context.getString(R.string.Selfcare)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color44))
            }
            if (cat == context.getString(R.string.Pamper)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color55))
            }
            if (cat == context.getString(R.string.Health)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color66))
            }
            if (cat == context.getString(R.string.Fitness)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color77))
            }
            if (cat == context.getString(R.string.LifeGoals)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color88))
            }
            if (cat == context.getString(R.string.Epic)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color99))
            }
            if (cat == context.getString(R.string.Business)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color100))
            }
            if (cat == context.getString(R.string.Career)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color111))
            }
            if (cat == context.getString(R.string.Money)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color122))
            }
            if (cat == context.getString(R.string.Hobbies)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color133))
            }
            if (cat == context.getString(R.string.Enrichment)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color144))
            }
            if (cat == context.getString(R.string.General)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color19))
            }
            if (cat == context.getString(R.string.Relationships)) {
                catText.setCardBackgroundColor(context.getColor(R.color.color188))
            }
            if (cat == "Intro") {
                catText.setCardBackgroundColor(context.getColor(R.color.white))
            }
        }
    }

    /**
     * The views are looked up once per inflated card. Every layout passed to setGoals must contain
     * all five ids, because the fields are non-null and the drag handle is also used in
     * onCreateViewHolder.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView
        internal var img: ImageView
        internal var drag: ImageButton
        internal var cards : CardView
        internal var loaderGrid: ConstraintLayout

        init{
            title = itemView.findViewById(R.id.title)
            img = itemView.findViewById(R.id.wishImage)
            drag =  itemView.findViewById(R.id.dragWish)
            cards = itemView.findViewById(R.id.cards)
            loaderGrid = itemView.findViewById(R.id.loaderGrid)
        }
    }
}

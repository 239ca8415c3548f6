/*
 * Shows a list of DataSteps as cards in a RecyclerView. Each card has a title, an optional
 * category label, an image and a check/uncheck button pair tinted with one shared color.
 * setRoutine replaces the list and color and redraws every row, and onBindViewHolder then fills
 * each card from the step at its position. A step counts as done only when its completed string
 * equals today's formatted date. Button taps write a new date and count through StepsViewModel,
 * and a card tap opens DialogRoutine on the Daily activity.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class RoutineAdapterDaily internal constructor(val context: Context, val activity: Daily) : RecyclerView.Adapter<RoutineAdapterDaily.VBViewHolder>() {

    private val inflater: LayoutInflater
    /**
     * Starts empty, so getItemCount returns 0 until setRoutine is called.
     */
    private var model: ArrayList<DataSteps> = ArrayList()
    private var mapperlist: ArrayList<Map<DataSteps, String>>? = null

    /**
     * The day is zero-padded but the month is not. Completion is matched by exact string equality,
     * so stored dates must use this same pattern.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted on each read, so the day rolls over while the adapter lives.
     */
    val currentDate: String get() = sdf.format(Date())

    init {
        this.inflater = LayoutInflater.from(context)
    }

    private var color: Int = 0


    /**
     * The !! throws at construction if external storage is unavailable.
     */
    val root: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    val folder = File(root, "vb")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {
        val view = inflater.inflate(R.layout.rituals_daily_horizontalb, parent, false)
        return VBViewHolder(view)
    }


    /**
     * notifyDataSetChanged rebinds every visible row, so the new color reaches all of them.
     */
    internal fun setRoutine(goalsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>, color: Int) {
        this.model = goalsdata
        this.mapperlist = mapperlist
        this.color = color
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val steps = model[position]
        holder.checkrit.setColorFilter(color)
        holder.uncheckrit.setColorFilter(color)
        holder.title.text = steps.stepName
        // An empty category hides both the label and its icon.
        if (steps.cat != "") {
            holder.time.text = steps.cat
        } else {
            holder.time.visibility = View.GONE
            holder.timeIcon.visibility = View.GONE
        }
        // A step completed on an earlier day is reset to not completed
        if(steps.completed != "" && steps.completed != currentDate){
            // Clearing the stored date does not change this bind, because steps still holds the
            // old value. The third branch below shows it as unchecked.
            val viewModel = StepsViewModel(context.applicationContext as Application)
            viewModel.updateStepStateChange("", steps.stepUID)
        }
        // Between them, these three branches cover empty, today and older dates.
        if (steps.completed == "") {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        } else if (steps.completed == currentDate) {
            holder.checkrit.visibility = View.VISIBLE
            holder.uncheckrit.visibility = View.GONE
        } else if (steps.completed != "" && steps.completed != currentDate) {
            holder.checkrit.visibility = View.GONE
            holder.uncheckrit.visibility = View.VISIBLE
        }

        holder.uncheckrit.setOnClickListener(View.OnClickListener {
            // Marks the step done today and raises its count, so a count of 4 becomes 5. The step
            // is the one captured at bind time.
            val i = steps.count + 1
            val viewModel = StepsViewModel(context.applicationContext as Application)
            viewModel.updateRoutineStateChange(currentDate, i, steps.stepUID)
        })

        holder.checkrit.setOnClickListener(View.OnClickListener {
            // Undoes the step: the date is cleared and the count is lowered by one.
            val i = steps.count - 1
            val viewModel = StepsViewModel(context.applicationContext as Application)
            viewModel.updateRoutineStateChange("", i, steps.stepUID)
        })

        if (steps.imagePath != null && steps.imagePath != "") {
            // Loads folder/imagePath at width 300 with the height keeping the aspect ratio.
            // onlyScaleDown leaves smaller images unenlarged.
            Picasso.get()
                .load(File(folder.getPath() + "/" + steps.imagePath))
                .resize(300, 0).centerCrop().onlyScaleDown()
                .into(holder.img)
        } else {

            // With no image file, a picture is picked from the step's category.
            Defaults().setImageByCategory(context, steps.cat, holder.img)

        }

        holder.cards.setOnClickListener {
            val dialog = DialogRoutine.newInstance(steps.stepUID)
            dialog.show(activity.supportFragmentManager, "newtask")
            // show commits the fragment transaction later, so dialog.activity can still be null
            // here. In that case the safe calls skip setting the background.
            dialog.activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    /**
     * Looks up the row's views once per inflated layout, so binding can reuse them.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var title: TextView
        internal var time: TextView
        internal var timeIcon: ImageButton
        internal var img: ImageView
        internal var cards: CardView
        internal var checkrit: ImageButton
        internal var uncheckrit: ImageButton

        init {
            title = itemView.findViewById(R.id.ritNameD)
            time = itemView.findViewById(R.id.ritTime)
            timeIcon = itemView.findViewById(R.id.ritTimeIcon)
            img = itemView.findViewById(R.id.imgRitD)
            cards = itemView.findViewById(R.id.cardsToday)
            checkrit = itemView.findViewById(R.id.ritcheckBox)
            uncheckrit = itemView.findViewById(R.id.rituncheckBox)

        }
    }
}

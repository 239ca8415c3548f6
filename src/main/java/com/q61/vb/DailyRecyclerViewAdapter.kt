/*
 * Shows the day's steps as a reorderable list where each row has a step name, a goal name, an
 * image and a done/undone toggle. setSteps supplies both the step list and mapperlist, which pairs
 * steps with string keys. mapperlist is lateinit, so setSteps must run before updateStepPos.
 * Pressing a row's drag handle passes that row to the activity for dragging, and moveStep reorders
 * the in-memory list. updateStepPos then stores each step's new index through StepsViewModel.
 * Toggle taps and index saves are written through StepsViewModel rather than by editing rows
 * directly.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Steps.DialogueStepEdit
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DailyRecyclerViewAdapter(
    val context: Context,
    var activity: Daily
) :
    RecyclerView.Adapter<DailyRecyclerViewAdapter.DailyRecyclerViewHolder>() {
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>
    var result = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    private var onClickListener: OnClickListener? = null
    private var model = ArrayList<DataSteps>()
    /**
     * The day is zero-padded but the month is not, so the month part can be one or two digits.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * This is a getter, so it is formatted again on every read and a tap after midnight stores the
     * new day.
     */
    val currentDate: String get() = sdf.format(Date())
    var weekDay = ""
    /**
     * The !! throws if getExternalFilesDir returns null, for example when external storage is
     * unavailable.
     */
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    val folder = File(root, "vb")

    /**
     * Removes first and then inserts, so `to` is an index in the shortened list. For example,
     * [A,B,C] with moveStep(0,2) becomes [B,C] and then [B,C,A]. It makes no notify call itself.
     */
    fun moveStep( from: Int, to: Int) {

        val steps = model[from]
        model.removeAt(from)


        if (to < from) {
            model.add(to, steps)
        } else {
            model.add(to,steps)
        }

    }

     class DailyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        internal var check: ImageButton = itemView.findViewById<ImageButton>(R.id.check)
        internal var unCheck: ImageButton = itemView.findViewById<ImageButton>(R.id.unCheck)

        internal var img: ImageView = itemView.findViewById(R.id.imgWish)
        internal var goalText: TextView = itemView.findViewById(R.id.stepWishTitle)
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)
        internal var cards: CardView = itemView.findViewById(R.id.cardsToday)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            DailyRecyclerViewHolder {
        val view = inflater.inflate(R.layout.daily_steps, parent, false)
        val viewHolder = DailyRecyclerViewHolder(view)
        // Only ACTION_DOWN starts a drag, but returning true consumes every touch on the handle.
        viewHolder.itemView.findViewById<ImageButton>(R.id.drag)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            activity.startDragging(viewHolder)
                        }
                    }
                    return true

                }

            })

        return viewHolder


    }

    /**
     * Keeps the passed list reference as model and redraws every row.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: DailyRecyclerViewHolder, position: Int) {
        if (model.isNotEmpty()) {
            val model = model[position]
            holder.stepText.text = model.stepName
            holder.goalText.text = model.goalName
            // This button is shown only while the step is incomplete. Tapping it stores
            // currentDate as the step's state.
            holder.unCheck.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Marks the step done by storing today's date in dd/M/yyyy form.
                    StepsViewModel(context.applicationContext as Application).updateStepStateChange(
                        currentDate,
                        model.stepUID
                    )


                }


            })

            // Writes "incomplete" back, undoing completion. The buttons only swap when the row is
            // bound again.
            holder.check.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    StepsViewModel(context.applicationContext as Application).updateStepStateChange(
                        "incomplete",
                        model.stepUID
                    )
                }

            })
            // Any value other than "incomplete", such as a stored date, counts as done.
            if (model.completed == "incomplete") {
                holder.check.visibility = View.GONE
                holder.unCheck.visibility = View.VISIBLE
            } else if (model.completed != "incomplete") {
                holder.check.visibility = View.VISIBLE
                holder.unCheck.visibility = View.GONE
            }

            // Loads the file from the vb folder at 100 px wide with the height scaled to match.
            // onlyScaleDown leaves smaller images unenlarged. Steps with no path use their
            // category's default image.
            if (model.imagePath != null && model.imagePath != "") {

                Picasso.get()
                    .load(File(folder.path + "/" + model.imagePath))
                    .resize(100, 0)
                    .centerCrop()
                    .onlyScaleDown()
                    .into(holder.img)

            } else {
                Defaults().setImageByCategory(
                    context, model.cat, holder.img
                )
            }

            // The card and the step text both open the same edit dialog for this step.
            holder.cards.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    DialogueStepEdit.newInstance(model.stepUID).show(activity.supportFragmentManager, "newtask")

                }
            })

            holder.stepText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    DialogueStepEdit.newInstance(model.stepUID).show(activity.supportFragmentManager, "newtask")

                }
            })

        } else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    override fun getItemCount(): Int = model.size

    // Saves each step's current position in the list
    fun updateStepPos(){
        // For every key in every map, model is scanned for an equal step. indexOf gives the first
        // equal element's index, which is saved under that key's mapped string. For example, model
        // [X,Y] with mapperlist [{Y→"u2"}] gives updateStepDailyPos(1,"u2").
        for (map in mapperlist){
            for (step in map.keys){
                for(step1 in model){
                    if (step1 == step){
                        val position = model.indexOf(step1)
                        StepsViewModel(
                            context.applicationContext as Application
                        ).updateStepDailyPos(
                            position,
                            map[step1]!!
                        )
                    }
                }
            }
        }
    }

}

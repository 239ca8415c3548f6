/*
 * Shows planner steps as cards in a RecyclerView. setSteps hands over the step list and its
 * step-to-key maps, and onBindViewHolder fills each card with goal, step text and an image, either
 * from the app's pictures folder or a category default. A tap on a card or its text opens the step
 * edit dialog, while the unCheck button records a state change through StepsViewModel and hides
 * the card. A touch-down on the drag button passes the holder to the Planner activity, moveStep
 * reorders the list, and updateStepPos writes the new indices back. setSteps must run before
 * updateStepPos, because mapperlist is lateinit.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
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

class PlannerRecyclerViewAdapter(val context: Context, var activity: Planner) :
    RecyclerView.Adapter<PlannerRecyclerViewAdapter.PlanRecyclerViewHolder>(){
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    private lateinit var model: ArrayList<DataSteps>
    private var onClickListener: OnClickListener? = null
    private lateinit var fab_close: Animation
    /**
     * The day is padded to two digits but the month is not, and currentDate is formatted again on
     * each read, so unCheck records the day of the tap.
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate: String get() = sdf.format(Date())
    var result: Int = 0
    var weekDay: String = ""
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    /**
     * Step image paths are relative to this folder, and construction throws if getExternalFilesDir
     * returns null.
     */
    val folder = File(root!!, "vb")

    init {
        model = ArrayList()
    }

    /**
     * Removes first, then inserts at to_position in the shortened list; for example, moving 0 to 2
     * in [A,B,C] gives [B,C] and then [B,C,A]. Positions outside the list throw
     * IndexOutOfBoundsException.
     */
    fun moveStep(from_position: Int, to_position: Int) {
        val step = model[from_position]
        model.removeAt(from_position)
        if (to_position < from_position) {
            model.add(to_position, step)
        } else {
            model.add(to_position, step)
        }
    }

    override fun getItemCount(): Int {
        return model.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecyclerViewHolder {
        val view = inflater.inflate(R.layout.planner_steps, parent, false)
        val holder = PlanRecyclerViewHolder(view)
        fab_close = AnimationUtils.loadAnimation(context, R.anim.fab_close)
        holder.itemView.findViewById<ImageButton>(R.id.drag)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Only ACTION_DOWN starts a drag, but returning true keeps every event of the
                    // touch on this listener.
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        activity.startDragging(holder)
                    }
                    return true
                }
            })

        return holder
    }

    /**
     * Keeps the given lists themselves rather than copies, so moveStep also reorders the caller's
     * list.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlanRecyclerViewHolder, position: Int) {
        // With an empty list a short toast is shown instead of filling the card.
        if (model.isNotEmpty()) {
            val step = model[position]
            // A recycled holder may be the card hidden by an earlier tap on unCheck.
            holder.cards.visibility = View.VISIBLE
            holder.goalText.text = step.goalName
            holder.stepText.text = step.stepName

            if ((step.imagePath != null) && (step.imagePath != "")) {
                // Scales toward a width of 100 pixels, keeping the aspect ratio, and onlyScaleDown
                // leaves smaller images unenlarged.
                Picasso.get().load(File(folder.path + "/" + step.imagePath)).resize(100, 0).centerCrop()
                    .onlyScaleDown().into(holder.img)
            } else {
                Defaults().setImageByCategory(context, step.cat, holder.img)
            }
            holder.unCheck.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A new view model is built on each tap, and the step is marked with today's
                    // formatted date and its UID.
                    val viewModel = StepsViewModel(context.applicationContext as Application)
                    viewModel.updateStepStateChange(currentDate, step.stepUID)
                    holder.cards.setVisibility(View.GONE)
                }
            })
            // Both the card and its step text open the same edit dialog under the tag newtask.
            holder.cards.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")
                }
            })
            holder.stepText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")
                }
            })
        } else {
            Toast.makeText(context, "Oops no goals at the moment", Toast.LENGTH_SHORT).show()
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    // Stores each step's current list position against the key mapped to it
    fun updateStepPos() {
        // For every key step in each map, this finds equal entries in model and stores the index
        // from indexOf, which is the first equal entry. For example, maps [{A:"k1"}] and model
        // [B,A] call updateStepPlanPos(1, "k1"). The work grows with maps times keys times list
        // size.
        for (map in mapperlist) {
            for (step in map.keys) {
                for (listed in model) {
                    if (listed == step) {
                        val pos = model.indexOf(listed)
                        val viewModel = StepsViewModel(context.applicationContext as Application)
                        viewModel.updateStepPlanPos(pos, map[listed]!!)
                    }
                }
            }
        }
    }

    /**
     * Looks up the card's child views once, when the holder is created, so binding reuses them.
     */
    class PlanRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var unCheck: ImageButton
        internal var img: ImageView
        internal var goalText: TextView
        internal var stepText: TextView
        internal var cards: CardView
        init {
            unCheck = itemView.findViewById(R.id.unCheck)
            img = itemView.findViewById(R.id.imgWish)
            goalText = itemView.findViewById(R.id.stepWishTitle)
            stepText = itemView.findViewById(R.id.stepsText)
            cards = itemView.findViewById(R.id.cardsToday)

        }
    }


    /**
     * setOnClickListener keeps a single instance of this callback, replacing any earlier one.
     */
    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

}

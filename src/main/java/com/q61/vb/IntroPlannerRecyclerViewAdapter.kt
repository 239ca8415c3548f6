package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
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

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Steps.DialogueStepEdit

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Adapter for Planner recycler view
 */
class IntroPlannerRecyclerViewAdapter(context: Context, activity: IntroPlanner) : RecyclerView.Adapter<IntroPlannerRecyclerViewAdapter.PlanRecyclerViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model = ArrayList<DataSteps>()
    private var onClickListener: OnClickListener? = null
    val context = context
    var activity = activity
    var result = 0
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    var weekDay = ""

    private lateinit var fab_close: Animation

    //move a step from one list position to another
    fun moveStep(from: Int, to:Int) {
        // Removes first, so `to` counts positions in the shortened list; e.g. [A,B,C] with from 0
        // and to 2 gives [B,C,A]. Only model is reordered; stored positions change in
        // updateStepPos.
        var steps = model[from]
        model.removeAt(from)

        if (to < from) {
            model.add(to, steps)
        } else {
            model.add(to, steps)
        }

    }

    /**
     * Get total items to show in list
     */
    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * Inflates the look for each card item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecyclerViewHolder {
        val view = inflater.inflate(R.layout.planner_steps, parent, false)
        val viewHolder = PlanRecyclerViewHolder(view)
        // Reloaded for each new holder; the field keeps the most recent animation.
        fab_close = AnimationUtils.loadAnimation(context, R.anim.fab_close)
        val itemView = viewHolder.itemView
        // Dragging starts on touch-down of the handle, with no long press needed. Returning true
        // consumes every touch event on the handle.
        itemView.findViewById<ImageButton>(R.id.drag).setOnTouchListener { view, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                activity.startDragging(viewHolder)
            }
            true
        }
        return viewHolder
    }

    /**
     * Must run before updateStepPos, which reads the lateinit mapperlist and throws if it was
     * never set.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    /**
     * Binding all the views in one list item
     */
    override fun onBindViewHolder(holder: PlanRecyclerViewHolder, position: Int) {
        if (model.isNotEmpty()) {



            val step = model[position]
            // A holder whose card was hidden by a tick shows it again for the step bound now.
            holder.cards.visibility = View.VISIBLE

            //set goal name text
            holder.goalText.text = step.goalName
            holder.stepText.text = step.stepName

            //check if step has a custom image path
            if (step.imagePath != null && step.imagePath != "") {
                //build path
                var getpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                var file = File(getpath!!, "vb")
                //load image from path
                Glide.with(context)
                        .load(BitmapFactory.decodeFile(File(file.path + "/" + step.imagePath).path))
                        .fitCenter()
                        .into(holder.img)
            } else {
                //if no custom step image exists, then set the category image
                Defaults().setImageByCategory(context, step.cat, holder.img)
            }

            //listen for uncheck button click listener
            holder.unCheck.setOnClickListener {
                //update status of current step from incomplete to complete
                Toast.makeText(context, context.getString(R.string.toastStepComplete), Toast.LENGTH_SHORT).show()
                var vm = StepsViewModel(context.applicationContext as Application)
                vm.updateStepStateChange(currentDate, step.stepUID)
                // Hides the card at once; the step stays in model until setSteps supplies a new
                // list.
                holder!!.cards.visibility = View.GONE
            }

            //listen for item layout click listener
            holder.cards.setOnClickListener {

                DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")

            }

            //listen for item name click listener
            holder.stepText.setOnClickListener {

                DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")

            }


        } else {
            Toast.makeText(context, "Oops no goals at the moment", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Nested custom ViewHolder class
     */
    class PlanRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every id must exist in planner_steps or the holder throws when it is created.
         */
        internal var img: ImageView = itemView.findViewById(R.id.imgWish)
        internal var unCheck: ImageButton = itemView.findViewById(R.id.unCheck)
        internal var goalText: TextView = itemView.findViewById(R.id.stepWishTitle)
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)
        internal var cards: CardView = itemView.findViewById(R.id.cardsToday)
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }
    /**
     * For each mapped step still in model, saves its current index under the string it maps to.
     * E.g. model [S2,S1] with a map {S1 -> "x"} saves position 1 for "x". Mapped steps missing
     * from model are skipped, and indexOf gives the first equal element if a step appears twice.
     */
    fun updateStepPos() {
        //store the current list position of each mapped step
        var newPos = 0
        for (map in mapperlist){
            for (key in map.keys){
                for (step in model){
                    if (step == key){
                        newPos = model.indexOf(step)
                        var vm = StepsViewModel(context.applicationContext as Application)
                        // step equals a key of map, so the lookup finds that key's value.
                        vm.updateStepPlanPos(newPos, map[step]!!)
                    }
                }
            }
        }
    }



}

package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
class IntroPlannerCompleteRecyclerViewAdapter(context: Context, activity: IntroPlanner) : RecyclerView.Adapter<IntroPlannerCompleteRecyclerViewAdapter.CompletedRecyclerViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var model = ArrayList<DataSteps>()
    private var onClickListener: OnClickListener? = null
    val context = context
    var activity = activity
    var result = 0
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    private var mapperlist: ArrayList<Map<DataSteps, String>>? = null
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    var weekDay = ""
    val path = File(context.filesDir, "VB" + File.separator + "Images")

    /**
     * Get total items to show in list
     */
    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * Inflates the look for each card item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompletedRecyclerViewHolder {
        val view = inflater.inflate(R.layout.planner_steps_complete, parent, false)
        return CompletedRecyclerViewHolder(view)
    }

    /**
     * Keeps the caller's list object rather than a copy, then redraws every row.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    /**
     * Binding all the views in one list item
     */
    override fun onBindViewHolder(holder: CompletedRecyclerViewHolder, position: Int) {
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
                // Custom images are read from the app's external Pictures folder under "vb"; e.g.
                // imagePath "a.jpg" loads <Pictures>/vb/a.jpg. getExternalFilesDir must not return
                // null here or the !! throws.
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

            //listen for check button click listener
            holder.check.setOnClickListener {
                //update status of current step from complete to incomplete
                var vm = StepsViewModel(context.applicationContext as Application)
                // The step is looked up by stepUID and its state set to "incomplete".
                vm.updateStepStateChange("incomplete", step.stepUID)
                // Hides the card at once; the step stays in model until setSteps supplies a new
                // list.
                holder!!.cards.visibility = View.GONE
            }


            //listen for item layout click listener
            holder.cards.setOnClickListener {

                // Tapping the card or the step text opens the same edit dialog for this step under
                // the tag "newtask".
                DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")

            }

            //listen for step text click listener
            holder.stepText.setOnClickListener {

                DialogueStepEdit.newInstance(step.stepUID)
                        .show(activity.supportFragmentManager, "newtask")

            }
        } else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Nested custom ViewHolder class
     */
    class CompletedRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every id must exist in planner_steps_complete or the holder throws when it is
         * created.
         */
        internal var img: ImageView = itemView.findViewById(R.id.imgWish)
        internal var check: ImageButton = itemView.findViewById(R.id.Check)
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
}

/*
 * Shows completed planner steps in a RecyclerView, one card for each DataSteps entry handed to
 * setSteps. Each bound card shows the goal and step names, plus the step's image from a vb folder
 * under the app's external pictures directory or a default image for its category. Tapping the
 * check button sets the step to incomplete through a StepsViewModel and hides that card. Tapping
 * the card or the step text opens DialogueStepEdit for that step's UID.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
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
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Steps.DialogueStepEdit
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class PlannerCompleteRecyclerViewAdapter(val context: Context, var activity:Planner): RecyclerView.Adapter<PlannerCompleteRecyclerViewAdapter.CompletedRecyclerViewHolder>()  {
    class CompletedRecyclerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var check: ImageButton = itemView.findViewById<ImageButton>(R.id.Check)
        internal var img: ImageView = itemView.findViewById<ImageView>(R.id.imgWish)
        internal var goalText: TextView = itemView.findViewById<TextView>(R.id.stepWishTitle)
        internal var stepText: TextView = itemView.findViewById<TextView>(R.id.stepsText)
        internal var cards: CardView = itemView.findViewById<CardView>(R.id.cardsToday)
    }
    private lateinit var onClickListener: PlannerCompleteRecyclerViewAdapter.OnClickListener
    var result:Int = 0
    val path =  File(context.filesDir, "VB" + File.separator + "Images")
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth = FirebaseAuth.getInstance()
    val currentUser  = auth.currentUser
    private var model: ArrayList<DataSteps> = ArrayList<DataSteps>()
    private var mapperlist: ArrayList<Map<DataSteps,String>>? = null
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    var weekDay: String = ""
    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the !! then throws
     * while the adapter is being built.
     */
    val folder = File(root!!, "vb")


    override fun getItemCount() = model.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompletedRecyclerViewHolder {
        val view = inflater.inflate(R.layout.planner_steps_complete, parent, false)
        return CompletedRecyclerViewHolder(view)
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and redraws every row in one
     * pass.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps,String>>){
        this.model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CompletedRecyclerViewHolder, position: Int) {
        if (!model.isEmpty()) {
            val step = model[position]
            // A recycled holder may be the card hidden by an earlier tap on check.
            holder.cards.visibility = View.VISIBLE
            holder.goalText.setText(step.goalName)
            holder.stepText.setText(step.stepName)
            // Show the step's own image, or a default for its category
            if (step.imagePath != null && step.imagePath != "") {
                // A target width of 100 with height 0 keeps the aspect ratio, and onlyScaleDown
                // leaves images narrower than 100 pixels at their own size.
                Picasso.get().load(File(folder.path + "/" + step.imagePath)).resize(100, 0).centerCrop().onlyScaleDown().into(holder.img)

            } else {
                Defaults().setImageByCategory(context, step.cat, holder.img)
            }

            // Every bind sets new listeners that capture this position's step, so a recycled
            // holder never acts on the step it showed before.
            holder.check.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) { // Marks the step incomplete again and hides its card
                    // Builds a new StepsViewModel from the Application on every tap instead of
                    // reusing one.
                    val viewModel: StepsViewModel = StepsViewModel(context.applicationContext as Application)
                    viewModel.updateStepStateChange("incomplete", step.stepUID)
                    // Hiding is only visual: the step stays in model, and a later rebind of this
                    // position makes the card visible again.
                    holder.cards.visibility = View.GONE

                }

            })
            holder.cards.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Uses the same tag and step UID as the step text listener, so both taps open
                    // the same editor.
                    DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")

                }

            })
            holder.stepText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")
                }

            })
        } else {
            Toast.makeText(context,"Oops no goal",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Stores the callback that takes a card position in the lateinit field.
     */
    fun setOnClickListener(onClickListener: PlannerCompleteRecyclerViewAdapter.OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }
}

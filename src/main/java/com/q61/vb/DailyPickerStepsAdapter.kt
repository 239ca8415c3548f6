/*
 * A RecyclerView adapter shows steps with their goal title and image, and lets the user switch
 * each step between type 1 and type 2 through a pair of add and added buttons. Callers pass data
 * through setSteps, which replaces the list and the tint color and redraws every row.
 * onBindViewHolder then fills each row from that list. A click shows the other button at once and
 * saves the new type through a StepsViewModel.
 */
package com.q61.vb

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DailyPickerStepsAdapter(val context: Context) : RecyclerView.Adapter<DailyPickerStepsAdapter.StepsRecyclerViewHolder>() {

    private var onClickListener: OnClickListener? = null
    /**
     * Set only in setSteps, so reading it before the first setSteps call throws.
     */
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    var color : Int = 0
    var result : Int = 0

    private var model: ArrayList<DataSteps> = ArrayList()

    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * This date is formatted once, when the adapter is built, so it does not change on later
     * binds.
     */
    val currentDate = sdf.format(Date())
    var weekDay = ""

    val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    /**
     * getExternalFilesDir can return null when shared storage is unavailable, and the !! then
     * throws while the adapter is being constructed.
     */
    val folder = File(root!!, "vb")

    override fun getItemCount(): Int {
        return model.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyPickerStepsAdapter.StepsRecyclerViewHolder{
        val view = inflater.inflate(R.layout.plan_picker_step_daily, parent, false)
        return StepsRecyclerViewHolder(view)
    }

    /**
     * The caller's list object is kept as is rather than copied, so later changes to it appear at
     * the next redraw.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>, color: Int) {
        model = stepsdata
        this.mapperlist = mapperlist
        this.color = color
        notifyDataSetChanged()
    }

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onBindViewHolder(holder: DailyPickerStepsAdapter.StepsRecyclerViewHolder, position: Int) {
        if (model.isNotEmpty()) {
            var steps = model[position]
            holder.step.text = steps.stepName
            holder.goalTitle.text = steps.goalName

                // A null or empty path falls back to the default image for the step's category.
                // resize(100, 0) gives a width of 100 and keeps the aspect ratio, and
                // onlyScaleDown leaves smaller images at their own size.
                if (steps.imagePath != null && steps.imagePath != "") {
                    Picasso.get().load(File(folder.path + "/" + steps.imagePath)).resize(100, 0).centerCrop().onlyScaleDown().into(holder.goalImage)
                } else {
                    Defaults().setImageByCategory(context,steps.cat,holder.goalImage )
                }

            // Type 2 means the step is already added, so only the added button shows.
            if(steps.type == 2){
                holder.add.visibility = View.GONE
                holder.added.visibility = View.VISIBLE
            } else if (steps.type == 1) {
                holder.add.visibility = View.VISIBLE
                holder.added.visibility = View.GONE
            }

            // Listeners are set again on each bind so they capture this row's step, and each click
            // builds its own StepsViewModel from the application context.
            holder.add.setOnClickListener {
                holder.add.visibility = View.GONE
                holder.added.visibility = View.VISIBLE
                val taskViewModel = StepsViewModel(context.applicationContext as Application)
                taskViewModel.updateStepType(2, steps.stepUID)
            }

            holder.added.setOnClickListener {
                holder.add.visibility = View.VISIBLE
                holder.added.visibility = View.GONE
                val taskViewModel = StepsViewModel(context.applicationContext as Application)
                taskViewModel.updateStepType(1, steps.stepUID)
            }

            // Both buttons take the tint from setSteps, which is 0 until that call.
            holder.add.setColorFilter(color)
            holder.added.setColorFilter(color)

          } else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }

    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    class StepsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var step: TextView = itemView.findViewById(R.id.pickerStep)
        internal var added: ImageButton = itemView.findViewById(R.id.addedStep)
        internal var add: ImageButton = itemView.findViewById(R.id.addStep)
        internal var goalImage: ImageView = itemView.findViewById(R.id.imgWish)
        internal var goalTitle: TextView = itemView.findViewById(R.id.stepWishTitle2)
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }
}

/*
 * Shows each DataSteps entry as a daily card with its step and goal text, a completion toggle and
 * an image. The image comes from a stored file or, failing that, from the step's category.
 * IntroDaily supplies the list and a matching list of step-to-string maps through setSteps, and is
 * told to start a drag when a card's handle is pressed. moveStep reorders the list in memory, and
 * updateStepPos then writes each matched step's current index through StepsViewModel. The toggle
 * and the edit dialog both work only with the step's stepUID.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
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
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.q61.vb.Steps.DialogueStepEdit
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class IntroDailyRecyclerViewAdapter(
    val context: Context,
    var activity: IntroDaily
) : RecyclerView.Adapter<IntroDailyRecyclerViewAdapter.DailyRecyclerViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onClickListener: OnClickListener? = null
    var result: Int = 0
    /**
     * Set only in setSteps, so calling updateStepPos before setSteps throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapperlist: ArrayList<Map<DataSteps, String>>
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser

    private var model = arrayListOf<DataSteps>()


    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once, when the adapter is built, so every step completed through this adapter gets
     * that same day's string, even after midnight.
     */
    val currentDate = sdf.format(Date())
    var weekDay: String = ""


    class DailyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var check  : ImageButton = itemView.findViewById(R.id.check)
        internal var unCheck  : ImageButton = itemView.findViewById(R.id.unCheck)

        internal var img  : ImageView = itemView.findViewById(R.id.imgWish)
        internal var goalText   : TextView = itemView.findViewById(R.id.stepWishTitle)
        internal var stepText  : TextView = itemView.findViewById(R.id.stepsText)
        internal var cards      : CardView = itemView.findViewById(R.id.cardsToday)

    }
    /**
     * Keeps the caller's lists rather than copies, so later moveStep calls also reorder the
     * caller's list.
     */
    internal fun setSteps(stepsdata: ArrayList<DataSteps>, mapperlist: ArrayList<Map<DataSteps, String>>) {
        model = stepsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    /**
     * Because the step is removed first, later items shift left and inserting at `to` leaves it at
     * index `to` of the final list: moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    fun moveStep(from: Int, to: Int) {
        val steps = model[from]
        model.removeAt(from)
        if (to < from) {
            model.add(to, steps)
        } else {
            model.add(to, steps)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyRecyclerViewHolder {
        val view = inflater.inflate(R.layout.daily_steps, parent, false)
        val viewHolder = DailyRecyclerViewHolder(view)


        // Only ACTION_DOWN starts the drag, but returning true consumes every touch event on the
        // handle.
        viewHolder.itemView.findViewById<ImageButton>(R.id.drag).setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                activity.startDragging(viewHolder)
            }
            true
        }


        return viewHolder
    }


    override fun onBindViewHolder(holder: DailyRecyclerViewHolder, position: Int) {
        if(model.isNotEmpty()) {
            val step = model[position]

            holder.stepText.text = step.stepName
            holder.goalText.text = step.goalName


            // Marking a step done stores the current date as its completed value, while the check
            // button below resets it to the string "incomplete".
            holder.unCheck.setOnClickListener{
                Toast.makeText(context, context.getString(R.string.toastStepComplete), Toast.LENGTH_SHORT).show()
            val stepviewModel = StepsViewModel(context.applicationContext as Application)
            stepviewModel.updateStepStateChange(currentDate , step.stepUID)
            }

            holder.check.setOnClickListener{
                val stepviewModel = StepsViewModel(context.applicationContext as Application)
                stepviewModel.updateStepStateChange("incomplete", step.stepUID)
            }


            // Any completed value other than "incomplete", such as a stored date, counts as done
            // and shows the check button.
            if (step.completed == "incomplete")
            {
                holder.check.visibility = View.GONE
                holder.unCheck.visibility = View.VISIBLE

            }
            else if (step.completed != "incomplete")
            {
                holder.check.visibility = View.VISIBLE
                holder.unCheck.visibility = View.GONE
            }


            if (step.imagePath != null && step.imagePath != "") {
                val rootpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!! //getting default picture directory of android
                val dir = File(rootpath, "vb") //getting specific folder
                // The stored imagePath is a file name relative to the app's external Pictures/vb
                // folder.
                val imgFile = File("${dir.path}/${step.imagePath}") //creating new path which contains created file path and user image requested

                // The file is decoded into a Bitmap on the calling thread before Glide receives
                // it.
                Glide.with(context).load(BitmapFactory.decodeFile(imgFile.path)).fitCenter()
                    .into(holder.img)
            }
            else
            {
                Defaults().setImageByCategory(context ,step.cat, holder.img)
            }

            // Both the card and its step text open the same edit dialog for this step's stepUID.
            holder.cards.setOnClickListener{
              DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")
            }
            holder.stepText.setOnClickListener{
                DialogueStepEdit.newInstance(step.stepUID).show(activity.supportFragmentManager, "newtask")
            }
        }
        else {
            Toast.makeText(context, "Oops no goal", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int {
        return model.size
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * For each map key, finds steps equal to it in model and passes that step's current index,
     * from indexOf, with the map's string value. For example, model [B,A] with a map {A→"x"} gives
     * updateStepDailyPos(1, "x").
     */
    fun updateStepPos() //saves the current order of the steps
    {

        for (map in mapperlist)
        {
            for (key in map.keys)
            {
                for (step in model)
                {
                    if (step == key)
                    {
                        var index = model.indexOf(step)
                        // A new StepsViewModel is created for each match instead of being shared
                        // across the loop.
                        val stepviewModel = StepsViewModel(context.applicationContext as Application)
                        stepviewModel.updateStepDailyPos(index, map[step]!!)
                    }
                }
            }
        }

    }
}

/*
 * Lists the stepName of each ModelStepIdeas as a row of a RecyclerView, inflating step_goalideas
 * for each row. The adapter keeps the caller's list itself, so the item count and row text follow
 * that list. Edits to the list appear once the adapter is notified.
 */
package com.q61.vb

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class StepsIdeasFSAdapter(val context: Context, val list: ArrayList<ModelStepIdeas>, val activity: ViewGoalIdea) :
    RecyclerView.Adapter<StepsIdeasFSAdapter.StepsIdeasVH>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onClickListener: OnClickListener? = null

    class StepsIdeasVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row's only view; onBindViewHolder writes the step name into it.
         */
        internal var stepText: TextView = itemView.findViewById(R.id.stepsText)
    }

    interface OnClickListener {
        fun onClick(cardPosition: Int)
    }

    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    var result = 0
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the adapter is built, in dd/M/yyyy form, so it keeps that day for the
     * adapter's whole life.
     */
    val currentDate: String = sdf.format(Date())
    var weekDay: String = ""
    var imageURLs: String = ""
    /**
     * A vb directory under the root of shared external storage.
     */
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsIdeasVH {
        val view = inflater.inflate(R.layout.step_goalideas, parent, false)

        return StepsIdeasVH(view)
    }

    override fun onBindViewHolder(holder: StepsIdeasVH, position: Int) {
        if (list.isNotEmpty()) {
            val step = list[position]
            holder.stepText.text = step.stepName

        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }


}

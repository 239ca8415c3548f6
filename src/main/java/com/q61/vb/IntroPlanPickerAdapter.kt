/*
 * Lists goals as cards. Each card shows the goal's title and reason, an image or a category
 * default, a field for adding a step, and a nested list of that goal's non-routine steps. setGoals
 * replaces the data and redraws every row. On each bind a new nested adapter is made, and checkPP
 * registers an observer on the activity-scoped StepsViewModel's allSteps that filters steps by the
 * row's goalUID. rowObservers keeps one observer per nested RecyclerView, so a rebind swaps it and
 * onViewRecycled drops it. Typed steps are built by addStepPP with values that match that filter,
 * then inserted.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.io.File
import java.util.UUID

class IntroPlanPickerAdapter(
        val context: Context,
        val activity: IntroPlanner,
        var callback: PPAdapterCallback
) : RecyclerView.Adapter<IntroPlanPickerAdapter.VBViewHolder>() {

    /**
     * These three hold only the most recently bound row's objects and are overwritten on every
     * bind.
     */
    private lateinit var rv: RecyclerView
    private lateinit var adapterPS: IntroStepsPlanRecyclerViewAdapter
    private lateinit var rvLM: LinearLayoutManager
    /**
     * First assigned in checkPP, which every bind reaches; onViewRecycled only runs for rows that
     * were bound, so it finds this set.
     */
    private lateinit var stepsViewModel: StepsViewModel
    /**
     * The steps observer that fills each row's nested list, removed when the row is recycled.
     */
    private val rowObservers = HashMap<RecyclerView, androidx.lifecycle.Observer<List<DataSteps>>>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Empty until setGoals is called, so the list shows no rows before then.
     */
    private var model: ArrayList<GoalsData> = ArrayList()

    private val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    val path = File(context.filesDir, "VB" + File.separator + "Images")

    interface PPAdapterCallback{
        fun getPPUID(result: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBViewHolder {

        val view = inflater.inflate(R.layout.plan_picker_goal, parent, false)
        return VBViewHolder(view)
    }

    private var mapperlist : ArrayList<Map<GoalsData, String>>? = null

    /**
     * Both lists are kept by reference, not copied, and notifyDataSetChanged rebinds every visible
     * row.
     */
    internal fun  setGoals(goalsdata: ArrayList<GoalsData>, mapperlist : ArrayList<Map<GoalsData, String>>){
        this.model = goalsdata
        this.mapperlist = mapperlist
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {

        return model.size
    }

    /**
     * A recycled row stops following allSteps, so a row is filled only with its own goal's steps.
     */
    override fun onViewRecycled(holder: VBViewHolder) {
        rowObservers.remove(holder.rv)?.let { stepsViewModel.allSteps.removeObserver(it) }
    }

    override fun onBindViewHolder(holder: VBViewHolder, position: Int) {
        val mModel = model[position]
        // Title and reason are set only when goalName is non-null; otherwise the views keep the
        // text they held before.
        if (mModel.goalName != null) {
            holder.title.text = mModel.goalName
            holder.why.text = mModel.goalWhy
        }

        // The file is read from the app's external pictures directory. For example, imagePath
        // "a.jpg" resolves to <pictures>/vb/a.jpg. It is decoded into a Bitmap on the calling
        // thread before Glide gets it, and the !! throws if that directory is unavailable.
        if(mModel.imagePath != "" && mModel.imagePath != null)
        {
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            val fpath = File(directory, "vb")
            Glide.with(context)
                    .load(BitmapFactory.decodeFile(File("${fpath.path}/${mModel.imagePath}").path))
                    .fitCenter().into(holder.img)
        }
        else
        {
            // A null or empty imagePath falls back to the default image for the goal's category.
            Defaults().setImageByCategory(context, mModel.goalCat, holder.img)
        }

        holder.cards.setOnClickListener {
            val intent = Intent(context, ViewGoal::class.java)
            intent.putExtra("goalUID", mModel.goalUID)
            context.startActivity(intent)
        }

        // Tapping the field focuses it and forces the soft keyboard open.
        holder.newStep.setOnClickListener {
            holder.newStep.requestFocus()
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0)
        }

        // The text is passed exactly as typed, and the field is cleared after the insert call.
        holder.add.setOnClickListener {
            addStepPP(holder.newStep.text.toString(), mModel.imagePath, mModel.goalName, mModel.goalUID, mModel.goalCat, mModel.goalTimeline)
            holder.newStep.text.clear()
        }

        // A fresh nested adapter and layout manager are made per bind; the adapter is attached to
        // the row's list only when the observer first delivers steps.
        rv = holder.rv
        adapterPS= IntroStepsPlanRecyclerViewAdapter(context, activity)
        rvLM = LinearLayoutManager(context)
        rv.layoutManager = rvLM

        val PPuid = mModel.goalUID
        checkPP(PPuid, rv, adapterPS)
    }

    private fun addStepPP(steps: String, imagePath: String, wishName: String, targetID : String, cat:String, timeline:Int)
    {
        val stepName = steps
        // Each step gets a random UUID. type 1 and routine 0 mark it as a plan step, and routine 0
        // is what lets checkPP's filter pick it up for this goal.
        val stepUID = UUID.randomUUID().toString()

        val datasteps = DataSteps(wishName, timeline, imagePath,
                stepName, "","",
                cat = cat, stepUID = stepUID, goalUID = targetID,
                type = 1, count = 0, routine = 0,
                completed = "incomplete", pos = 0, planpos = 999, dailypos = 0)
        // The insert goes through a new StepsViewModel built on the application, not the
        // activity-scoped instance that checkPP observes.
        StepsViewModel(context.applicationContext as Application).insertSteps(datasteps)
    }
    /**
     * The StepsViewModel is scoped to the activity and shared by all rows. Each call adds an
     * observer on allSteps in place of the row's earlier one, until the row is bound again or
     * recycled.
     */
    private fun checkPP(PPuid: String?, rv: RecyclerView, adapterPS: IntroStepsPlanRecyclerViewAdapter){
        stepsViewModel = ViewModelProvider(activity as ViewModelStoreOwner).get(StepsViewModel::class.java)

        // The observer is tied to the activity's lifecycle; LiveData also delivers the current
        // value on registration once the activity is started.
        stepsViewModel.allSteps.observe(activity as LifecycleOwner, androidx.lifecycle.Observer<List<DataSteps>> { steps ->
            if(steps != null){
                val stepsdata = ArrayList<DataSteps>()
                val mapperlist = ArrayList<Map<DataSteps, String>>()
                // Only steps with the row's goalUID and routine 0 are kept, so routine steps of
                // the same goal are skipped. A null PPuid matches only steps whose goalUID is
                // null.
                for (data in steps){
                    if(data.goalUID == PPuid && data.routine == 0)
                    {
                        stepsdata.add(data)
                        val stepUID = data.stepUID
                        // Each kept step is paired with its stepUID in a one-entry map, in the
                        // same order as stepsdata.
                        mapperlist.add(mapOf(data to stepUID))
                    }
                }
                adapterPS.setSteps(stepsdata, mapperlist)
                adapterPS.notifyDataSetChanged()
                rv.adapter = adapterPS
            }
        }.also { rowObservers.put(rv, it)?.let { old -> stepsViewModel.allSteps.removeObserver(old) } })
    }

    /**
     * Looks up the row's views once per inflated row. rv is also the key into rowObservers.
     */
    class VBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        internal var title: TextView = itemView.findViewById(R.id.title)
        internal var img: ImageView = itemView.findViewById(R.id.wishImage)
        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var rv : RecyclerView = itemView.findViewById(R.id.stepsLister)
        internal var add: ImageButton = itemView.findViewById(R.id.addStepPP)
        internal var newStep : EditText = itemView.findViewById(R.id.stepAddToday)
        internal var why : TextView = itemView.findViewById(R.id.why)
    }
}

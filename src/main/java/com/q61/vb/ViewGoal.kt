package com.q61.vb

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.q61.vb.Goal.DialogueAccomplished
import com.q61.vb.Steps.DialogueAddRoutine
import com.q61.vb.Steps.DialogueAddStep
import com.q61.vb.Steps.DialogueRoutineEdit

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Shows one goal or achievement, found by the "goalUID" extra, with its steps, routines and
 * gallery images. Back returns to the screen named by the "backer" extra.
 */
class ViewGoal : AppCompatActivity(), DialogueAddStep.NewTaskDialogListener,
    DialogueAddRoutine.NewTaskDialogListener, DialogueRoutineEdit.NewTaskDialogListener,
    DialogueRemoveStep.NewTaskDialogListener, StockGalforGal.NewTaskDialogListener,
    DialogueAccomplished.NewTaskDialogListener, StepsRecyclerViewAdapter.SRVACallback {

    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var stepsViewModel: StepsViewModel
    private lateinit var galleryViewModel: GalleryViewModel
    private lateinit var stepsItemTouchCallback: ItemTouchHelper
    private lateinit var rvSteps: RecyclerView
    private lateinit var rvRoutine: RecyclerView
    private lateinit var rvGal: RecyclerView
    private lateinit var adapterSteps: StepsRecyclerViewAdapter
    private lateinit var adapterRoutine: RoutineVGRecyclerViewAdapter
    private lateinit var adapterGal: GalleryRecyclerviewAdapter

    /**
     * The anchor of GoalMenuClickListener's popup.
     */
    lateinit var editorBVW: ImageButton
    /**
     * "goal" or "achievement", copied from the stored goal. GoalMenuClickListener picks its menu by
     * it.
     */
    var goalType = ""
    var goalUID = ""
    private var backer: String? = ""
    private var goalName = ""
    private var goalImage = ""
    private var goalCat = ""
    private var goalTimeline = 9
    /**
     * Routines of this goal as last delivered, so an edit can write back the fields the edit
     * dialog does not carry.
     */
    private var routineList = ArrayList<DataSteps>()
    private var stepCount = 0
    private var galCount = 0
    var themeColor: Int = 0
    var themeColor2: Int = 0
    var themeColor3: Int = 0
    private var tab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_view_goal)
        findViewById<LinearLayout>(R.id.mainConVG).background = ColorDrawable(getColor(R.color.white))
        goalUID = intent.getStringExtra("goalUID")!!
        // May be null when the launching screen sent no return code.
        backer = intent.getStringExtra("backer")

        goalsViewModel = ViewModelProvider(this).get(GoalsViewModel::class.java)
        stepsViewModel = ViewModelProvider(this).get(StepsViewModel::class.java)
        galleryViewModel = ViewModelProvider(this).get(GalleryViewModel::class.java)

        editorBVW = findViewById<ImageButton>(R.id.editorBVW)
        editorBVW.setOnClickListener(GoalMenuClickListener(this))
        findViewById<ImageButton>(R.id.changeImageButton).setOnClickListener(ChangeImageClickListener(this))
        findViewById<ImageButton>(R.id.backVG).setOnClickListener { onBackPressed() }

        rvSteps = findViewById<RecyclerView>(R.id.rvStepsVW)
        adapterSteps = StepsRecyclerViewAdapter(this, this, this)
        rvSteps.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvSteps.adapter = adapterSteps
        rvSteps.isNestedScrollingEnabled = false

        rvRoutine = findViewById<RecyclerView>(R.id.rvRoutineVG)
        adapterRoutine = RoutineVGRecyclerViewAdapter(this, this)
        rvRoutine.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvRoutine.adapter = adapterRoutine
        rvRoutine.isNestedScrollingEnabled = false

        rvGal = findViewById<RecyclerView>(R.id.rvGal)
        adapterGal = GalleryRecyclerviewAdapter(this, this)
        rvGal.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rvGal.adapter = adapterGal
        rvGal.isNestedScrollingEnabled = false

        // Used for the active tab until the app-data observer supplies theme colours.
        themeColor3 = getColor(R.color.colorAccent)
        getCustom()
        getGoal()
        getSteps()
        getGallery()
        // Opens on the steps tab.
        tabStates()

        findViewById<CardView>(R.id.stepTabCardVG).setOnClickListener {
            tab = 0
            tabStates()
        }
        findViewById<CardView>(R.id.routineTabCardVG).setOnClickListener {
            tab = 1
            tabStates()
        }
        findViewById<CardView>(R.id.galleryTabCardVG).setOnClickListener {
            tab = 2
            tabStates()
        }

        findViewById<ImageButton>(R.id.addStepVG).setOnClickListener {
            DialogueAddStep.newInstance(0).show(supportFragmentManager, "newtask")
        }
        findViewById<ImageButton>(R.id.addRoutineVG).setOnClickListener {
            DialogueAddRoutine.newInstance(0).show(supportFragmentManager, "newtask")
        }
        findViewById<ImageButton>(R.id.addGalVG).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_GAL_REQUEST_CODE)
        }

        // Drag in all four directions and no swipe, as in Planner. Positions are saved once, when
        // the drag ends.
        stepsItemTouchCallback = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                adapterSteps.moveStep(from, to)
                adapterSteps.notifyItemMoved(from, to)
                return true
            }
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                adapterSteps.updateStepPos()
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
        stepsItemTouchCallback.attachToRecyclerView(rvSteps)
    }

    /**
     * Called by StepsRecyclerViewAdapter when a row's drag handle is touched.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        stepsItemTouchCallback.startDrag(viewHolder)
    }

    /**
     * Required by StepsRecyclerViewAdapter; the adapter never calls it.
     */
    override fun get(result: Boolean) {
    }

    /**
     * Fills the header from the goal whose goalUID matches. A missing goal, for example right
     * after it is removed, leaves the views as they were.
     */
    private fun getGoal() {
        goalsViewModel.allGoals.observe(this, Observer { goals ->
            goals?.forEach { goal: GoalsData ->
                if (goal.goalUID == goalUID) {
                    goalType = goal.type
                    goalName = goal.goalName
                    goalImage = goal.imagePath
                    goalCat = goal.goalCat
                    goalTimeline = goal.goalTimeline
                    findViewById<TextView>(R.id.goalNameVW).text = goal.goalName
                    findViewById<TextView>(R.id.goalDescVW).text = goal.goalDescription
                    findViewById<TextView>(R.id.goalWhyVW).text = goal.goalWhy
                    findViewById<TextView>(R.id.goalCatVW).text = goal.goalCat
                    findViewById<TextView>(R.id.goalTimelineVW).text = timelineVG(goal.goalTimeline)
                    // With no stored image, the category's default picture is shown.
                    if (goal.imagePath != "") {
                        val f = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
                        val myBitmap = BitmapFactory.decodeFile(File(f.path + '/' + goal.imagePath).path)
                        Glide.with(this).load(myBitmap).fitCenter().into(findViewById<ImageView>(R.id.goalImageVW))
                    } else {
                        Defaults().setImageByCategory(this, goal.goalCat, findViewById<ImageView>(R.id.goalImageVW))
                    }
                }
            }
        })
    }

    /**
     * Steps (routine 0) go to the steps list in pos order, routines (routine 1) to the routine
     * list. Both adapters are refilled on every change, so an emptied list shows empty.
     */
    private fun getSteps() {
        stepsViewModel.allSteps.observe(this, Observer { allSteps ->
            if (allSteps != null) {
                val steps = ArrayList<DataSteps>()
                val stepsMap = ArrayList<Map<DataSteps, String>>()
                val routines = ArrayList<DataSteps>()
                val routinesMap = ArrayList<Map<DataSteps, String>>()
                for (step in allSteps) {
                    if (step.goalUID == goalUID) {
                        if (step.routine == 0) {
                            steps.add(step)
                        } else {
                            routines.add(step)
                            routinesMap.add(mapOf(step to step.stepUID))
                        }
                    }
                }
                steps.sortWith(StepPosComparator())
                for (step in steps) {
                    stepsMap.add(mapOf(step to step.stepUID))
                }
                stepCount = steps.size
                routineList = routines
                findViewById<TextView>(R.id.phStep).visibility = if (steps.isEmpty()) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.phRoutine).visibility = if (routines.isEmpty()) View.VISIBLE else View.GONE
                adapterSteps.setSteps(steps, stepsMap)
                adapterRoutine.setRoutine(routines, routinesMap)
            }
        })
    }

    private fun getGallery() {
        galleryViewModel.allGallery.observe(this, Observer { allGallery ->
            if (allGallery != null) {
                val gallery = ArrayList<GalleryData>()
                val galleryMap = ArrayList<Map<GalleryData, String>>()
                for (gal in allGallery) {
                    if (gal.goalUID == goalUID) {
                        gallery.add(gal)
                    }
                }
                gallery.sortWith(GalleryPosComparator())
                for (gal in gallery) {
                    galleryMap.add(mapOf(gal to gal.galUID))
                }
                galCount = gallery.size
                findViewById<TextView>(R.id.phGal).visibility = if (gallery.isEmpty()) View.VISIBLE else View.GONE
                adapterGal.setGoals(gallery, galleryMap)
            }
        })
    }

    /**
     * Tab 0 is steps, 1 routines and 2 gallery. The chosen tab's container and underline show and
     * the other two hide.
     */
    private fun tabStates() {
        val texts = arrayOf(findViewById<TextView>(R.id.stepTabVG), findViewById<TextView>(R.id.routineTabVG), findViewById<TextView>(R.id.galleryTabVG))
        val cons = arrayOf(findViewById<RelativeLayout>(R.id.stepsConVW), findViewById<RelativeLayout>(R.id.routineConVG), findViewById<RelativeLayout>(R.id.galleryConVG))
        val lines = arrayOf(findViewById<View>(R.id.viewSVG), findViewById<View>(R.id.routineDVG), findViewById<View>(R.id.galleryDVG))
        for (i in 0..2) {
            if (i == tab) {
                texts[i].typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)
                texts[i].setTextColor(themeColor3)
                cons[i].visibility = View.VISIBLE
                lines[i].visibility = View.VISIBLE
            } else {
                texts[i].typeface = ResourcesCompat.getFont(this, R.font.raleway)
                texts[i].setTextColor(getColor(R.color.sText))
                cons[i].visibility = View.GONE
                lines[i].visibility = View.GONE
            }
        }
    }

    /**
     * Delete from GoalMenuClickListener. The removal dialog answers through onDialogPositiveClickRS.
     */
    fun showRemoveDialog() {
        val type = if (goalType == "achievement") "ach" else "goal"
        val dialog = DialogueRemoveStep.newInstance(goalUID, type)
        dialog.show(supportFragmentManager, "newtask")
    }

    /**
     * Completed from GoalMenuClickListener. DialogueAccomplished writes the achievement itself.
     */
    fun showAccomplishedDialog() {
        val dialog = DialogueAccomplished.newInstance(goalUID, goalName, goalCat, goalImage)
        dialog.show(supportFragmentManager, "newtask")
    }

    /**
     * Gallery item of ChangeImageClickListener: the goal's image from the stock gallery.
     */
    internal fun getWishlaaPhotoVW() {
        val dialog = StockGalforGal.newInstance(goalUID)
        dialog.show(supportFragmentManager, "newtask")
    }

    /**
     * Phone item of ChangeImageClickListener: the goal's image from the phone.
     */
    internal fun imageUploadVW() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST_CODE)
    }

    /**
     * A picked phone image is saved under a fresh name in Pictures/vb, then either becomes the
     * goal's image or a new gallery image of this goal. A cancelled pick changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == PICK_IMAGE_REQUEST_CODE || requestCode == PICK_GAL_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            if (data!!.data != null) {
                val selImage: Uri = data.data!!
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selImage)
                    val newBit = Defaults().checkImage(bitmap!!, selImage, this)
                    if (newBit != null) {
                        val fileName = UUID.randomUUID().toString() + ".webp"
                        createDirectoryAndSaveFile(newBit, fileName)
                        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                            goalsViewModel.updateImage(fileName, goalUID)
                            stepsViewModel.changeGoalImage(fileName, goalUID)
                        } else {
                            galleryViewModel.insertGallery(GalleryData(
                                imagePath = fileName,
                                galleryDescription = "",
                                galleryName = "",
                                imgname = UUID.randomUUID().toString(),
                                goalUID = goalUID,
                                galUID = UUID.randomUUID().toString(),
                                pos = galCount))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {
        val direct = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!direct.exists()) direct.mkdirs()
        val file = File(direct, fileName)
        try {
            val out = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by DownloadAndSaveImageTask on a fresh ViewGoal, so everything goes through the
     * context passed in. The image is saved under a new name and becomes the goal's image, as in
     * the sibling downloaders.
     */
    fun downloader(imageToSave: Bitmap, context: ViewGoal, uid: String) {
        val imageFile = UUID.randomUUID().toString() + ".webp"
        context.createDirectoryAndSaveFile(imageToSave, imageFile)
        ViewModelProvider(context).get(GoalsViewModel::class.java).updateImage(imageFile, uid)
        ViewModelProvider(context).get(StepsViewModel::class.java).changeGoalImage(imageFile, uid)
    }

    /**
     * A new step goes last in this goal's list, carrying the goal's name, timeline, image and
     * category like the steps added from Planner.
     */
    override fun onDialogPositiveClickAS(dialog: DialogFragment, step: String, routine: Int, days: String, note: String) {
        val data = DataSteps(
            goalName = goalName,
            goalTimeline = goalTimeline,
            imagePath = goalImage,
            stepName = step,
            stepDescription = note,
            days = days,
            cat = goalCat,
            stepUID = UUID.randomUUID().toString(),
            goalUID = goalUID,
            type = 1,
            count = 0,
            routine = routine,
            completed = "incomplete",
            pos = stepCount,
            planpos = 999,
            dailypos = 0)
        stepsViewModel.insertSteps(data)
    }

    override fun onDialogNegativeClickAS(dialog: DialogFragment) {
    }

    /**
     * A routine keeps its time in cat, as RoutineVGRecyclerViewAdapter and AlarmSchedulerRoutine
     * read it. Its reminder is scheduled once the row is written.
     */
    override fun onDialogPositiveClickAR(dialog: DialogFragment, step: String, routine: Int, days: String, note: String, time: String) {
        val data = DataSteps(
            goalName = goalName,
            goalTimeline = goalTimeline,
            imagePath = goalImage,
            stepName = step,
            stepDescription = note,
            days = days,
            cat = time,
            stepUID = UUID.randomUUID().toString(),
            goalUID = goalUID,
            type = 2,
            count = 0,
            routine = routine,
            completed = "incomplete",
            pos = routineList.size,
            planpos = 999,
            dailypos = 0)
        stepsViewModel.insertSteps(data)
        AlarmSchedulerRoutine.updateAlarmsForReminder(this, data)
    }

    override fun onDialogNegativeClickAR(dialog: DialogFragment) {
    }

    /**
     * Writes the edited name, note, days and time over the stored routine, cancels its old alarms
     * and schedules its reminder again. A routine not in this goal's list is left alone.
     */
    override fun onDialogPositiveClickER(dialog: DialogFragment, step: String, routine: Int, days: String, note: String, uid: String, time: String) {
        routineList.find { it.stepUID == uid }?.let { stepsViewModel.updateRoutine(it, step, note, days, time, routine) }
    }

    override fun onDialogNegativeClickER(dialog: DialogFragment) {
    }

    /**
     * The uid is this goal's own for a goal or achievement removal, else a step or routine of it.
     * Removing the goal also removes its steps and gallery images and leaves the screen. Removing
     * a routine, or the goal with its routines, cancels their alarms.
     */
    override fun onDialogPositiveClickRS(dialog: DialogFragment, uid: String) {
        if (uid == goalUID) {
            routineList.forEach { AlarmSchedulerRoutine.removeAlarmsForReminder(this, it) }
            goalsViewModel.deleteGoal(uid)
            stepsViewModel.deleteStepByGoal(uid)
            galleryViewModel.deleteGalByGoal(uid)
            onBackPressed()
        } else {
            routineList.find { it.stepUID == uid }?.let { AlarmSchedulerRoutine.removeAlarmsForReminder(this, it) }
            stepsViewModel.deleteStep(uid)
        }
    }

    override fun onDialogNegativeClickRS(dialog: DialogFragment) {
    }

    /**
     * The stock image is downloaded in the background and saved by downloader as the goal's image.
     */
    override fun onDialogPositiveClickFG(dialog: DialogFragment?, imageURLs: String, uid: String) {
        DownloadAndSaveImageTask(this, uid).execute(imageURLs)
    }

    override fun onDialogNegativeClickFG(dialog: DialogFragment?) {
    }

    /**
     * Maps timeline codes as Planner does: 1 is pickTimeline, 2 to 9 run from onemonth to lifetime,
     * and anything else gives lifetime.
     */
    private fun timelineVG(time: Int): String {
        var set = getString(R.string.lifetime)
        if (time == 1) { set = getString(R.string.pickTimeline) }
        if (time == 2) { set = getString(R.string.onemonth) }
        if (time == 3) { set = getString(R.string.threemonths) }
        if (time == 4) { set = getString(R.string.sixmonths) }
        if (time == 5) { set = getString(R.string.oneyear) }
        if (time == 6) { set = getString(R.string.threeyears) }
        if (time == 7) { set = getString(R.string.fiveyears) }
        if (time == 8) { set = getString(R.string.tenyears) }
        if (time == 9) { set = getString(R.string.lifetime) }
        return set
    }

    /**
     * "p" returns to Planner; null or any other value returns to VisionBoard. Always finishes.
     */
    override fun onBackPressed() {
        if (backer == "p") {
            startActivity(Intent(this, Planner::class.java))
        } else {
            startActivity(Intent(this, VisionBoard::class.java))
        }
        finish()
    }

    /**
     * Any touch while a view has focus hides the keyboard before the event is dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The colours are applied for every row, so the last row decides them.
     */
    private fun getCustom() {
        val userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        userAppDataViewModel.allGetter.observe(this, Observer { userAppDatas ->
            userAppDatas?.forEach { userAppData: UserAppData ->
                themeColor = getColor(userAppData.color3)
                themeColor2 = getColor(userAppData.color2)
                themeColor3 = getColor(userAppData.color5)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.navigationBarColor = themeColor3
                findViewById<ImageButton>(R.id.addStepVG).setColorFilter(themeColor)
                findViewById<ImageButton>(R.id.addRoutineVG).setColorFilter(themeColor)
                findViewById<ImageButton>(R.id.addGalVG).setColorFilter(themeColor)
                findViewById<ImageButton>(R.id.editorBVW).setColorFilter(themeColor)
                tabStates()
            }
        })
    }

    companion object {
        private const val PICK_IMAGE_REQUEST_CODE = 2
        private const val PICK_GAL_REQUEST_CODE = 3
    }
}

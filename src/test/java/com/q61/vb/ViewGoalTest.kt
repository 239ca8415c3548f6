/*
 * Robolectric tests of ViewGoal opened on a goal g1 that open() stores and then starts with a
 * "goalUID" extra. Each test works the screen through its own buttons, popup menus and dialog
 * fragments, then reads the steps, goals and gallery tables to check what was written. Every read
 * runs on the one worker thread of off(), because Room refuses reads on the main thread, and
 * until() polls those reads while frames() advances the main looper's clock, so layout, animations
 * and posted work can finish. open() must run first in each test, since it sets app, which every
 * database helper uses.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.Goal.DialogueAccomplished
import com.q61.vb.Steps.DialogueAddRoutine
import com.q61.vb.Steps.DialogueAddStep
import com.q61.vb.Steps.DialogueRoutineEdit
import com.q61.vb.Steps.DialogueStepEdit
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * ViewGoal started with a goal the test stored, as VisionBoard and Planner start it; each job is done
 * through the screen's own views and dialogs, then the databases are read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewGoalTest {
    /**
     * One worker thread serves all of a test's database reads, one read at a time.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Set by open(); any helper used before it fails because the property is not yet initialized.
     */
    private lateinit var app: Application
    /**
     * The format of completed dates: day of month padded to two digits, month unpadded, four-digit
     * year.
     */
    private val today = SimpleDateFormat("dd/M/yyyy").format(Date())

    /**
     * Blocks the calling thread until the read finishes; anything the read throws comes back
     * wrapped in an ExecutionException.
     */
    private fun <T> off(read: () -> T): T = worker.submit(Callable { read() }).get()
    private fun allSteps() = off { StepsRoomDB.getDatabase(app, GlobalScope).stepDao().getStepsAll() }
    private fun allGoals() = off { GoalsRoomDB.getDatabase(app).goalDao().getGoals("%") }
    private fun gallery(goalUID: String) = off { GalleryRoomDB.getDatabase(app).galleryDao().getGalByGoal(goalUID) }

    /** Reads until the database holds what [ok] wants. */
    private fun <T> until(read: () -> T, ok: (T) -> Boolean): T = waitFor { frames(); read().takeIf(ok) }

    /** Runs the main looper for a while, with its clock, so layout passes and animations run. */
    private fun frames(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * For a plain step (routine 0) the category field holds "Health"; for a routine it holds the
     * time "07:30", as added routines store it.
     */
    private fun step(uid: String, goalUID: String, name: String, pos: Int, routine: Int = 0, days: String = "") =
        DataSteps("Run a marathon", 5, "", name, "", days, if (routine == 0) "Health" else "07:30", uid, goalUID,
            if (routine == 0) 1 else 2, 0, routine, "incomplete", pos, 999, 0)

    /** Stores goal g1 and opens it. */
    private fun open(backer: String? = null): ViewGoal {
        // Starts from a cleared app, so each test sees only the goal stored here.
        app = freshApp() as Application
        GoalsViewModel(app).insert(GoalsData("Run a marathon", "", "42 km", "", "health", "Health", "", "g1", 5,
            "goal", "", 0, 0, 0, 0, 0))
        // The goal must be readable before ViewGoal starts, or the screen would load nothing.
        until({ allGoals() }) { it.isNotEmpty() }
        val intent = Intent(app, ViewGoal::class.java).putExtra("goalUID", "g1")
        if (backer != null) intent.putExtra("backer", backer)
        val activity = Robolectric.buildActivity(ViewGoal::class.java, intent).setup().get()
        // goalType becomes "goal" only once the stored goal has loaded.
        waitFor { activity.goalType.takeIf { it == "goal" } }
        return activity
    }

    /**
     * A dialog fragment creates its dialog only after its transaction runs, so the last fragment
     * of type T is polled until its dialog exists.
     */
    private inline fun <reified T : DialogFragment> dialog(a: ViewGoal): AlertDialog =
        waitFor { a.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.dialog as AlertDialog? }

    /**
     * Until the list is laid out there is no holder for the position, so frames run between tries.
     */
    private fun row(a: ViewGoal, list: Int, position: Int): View = waitFor {
        frames()
        a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)?.itemView
    }

    /** Clicks [item] in the popup menu that the last click opened. */
    private fun menu(item: Int) {
        // Calls the menu's listener directly with the chosen item, the same call a tap would make.
        val popup = waitFor { ShadowPopupMenu.getLatestPopupMenu() }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        // Clearing the latest popup makes the next menu() wait for the popup opened by the next
        // click, not reuse this one.
        ShadowPopupMenu.setLatestPopupMenu(null)
    }

    /**
     * Returns an 8×8 PNG as a file Uri in a result intent, overwriting the same cache file on each
     * call.
     */
    private fun pickedImage(): Intent {
        val f = File(app.cacheDir, "picked.png")
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Intent().setData(Uri.fromFile(f))
    }

    /**
     * Saved images lie in the vb folder under the app's pictures folder, named by the stored path.
     */
    private fun savedImage(name: String) =
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb/$name")

    /**
     * A step added through DialogueAddStep is stored as a plain incomplete step of g1, is checked
     * off with today's date, renamed through DialogueStepEdit and then deleted from that dialog's
     * menu.
     */
    @Test
    fun goalIsShownAndStepsAreAddedEditedCheckedOffAndRemoved() {
        val a = open()
        assertEquals("Run a marathon", a.findViewById<TextView>(R.id.goalNameVW).text.toString())

        a.findViewById<View>(R.id.addStepVG).performClick()
        dialog<DialogueAddStep>(a).run {
            findViewById<EditText>(R.id.infoAdd).setText("Buy shoes")
            findViewById<EditText>(R.id.stepNote).setText("size 42")
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val added = until({ allSteps() }) { it.isNotEmpty() }.single()
        assertEquals(listOf("Buy shoes", "size 42", "g1", "incomplete"),
            listOf(added.stepName, added.stepDescription, added.goalUID, added.completed))
        assertEquals(0, added.routine)

        // Ticking the box stores today's date as the step's completed state.
        row(a, R.id.rvStepsVW, 0).findViewById<View>(R.id.uncheckBox).performClick()
        until({ allSteps() }) { it.single().completed == today }

        row(a, R.id.rvStepsVW, 0).findViewById<View>(R.id.cards).performClick()
        val edit = dialog<DialogueStepEdit>(a)
        val name = edit.findViewById<EditText>(R.id.infoAdd)
        // The edit dialog loads the step before the name can be typed over.
        waitFor { name.text.toString().takeIf { it == "Buy shoes" } }
        name.setText("Buy running shoes")
        edit.findViewById<View>(R.id.subitStepEdit).performClick()
        until({ allSteps() }) { it.single().stepName == "Buy running shoes" }

        row(a, R.id.rvStepsVW, 0).findViewById<View>(R.id.cards).performClick()
        dialog<DialogueStepEdit>(a).findViewById<View>(R.id.x).performClick()
        menu(R.id.delete)
        until({ allSteps() }) { it.isEmpty() }
    }

    /**
     * Dragging the first step onto the second must store swapped positions, s2 at 0 and s1 at 1.
     */
    @Test
    fun draggingAStepStoresTheNewOrder() {
        val a = open()
        StepsViewModel(app).insertSteps(step("s1", "g1", "Buy shoes", 0))
        StepsViewModel(app).insertSteps(step("s2", "g1", "Run 5 km", 1))
        // Waits until the second row has a holder, so both rows can be dragged.
        row(a, R.id.rvStepsVW, 1)
        // A drag of the first row onto the second, as the list's ItemTouchHelper hands it on: onMove, then clearView at the drop.
        val rv = a.findViewById<RecyclerView>(R.id.rvStepsVW)
        // An ItemTouchHelper is attached to the list as an item decoration, which is how it is
        // found here.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val first = rv.findViewHolderForAdapterPosition(0)!!
        callback.onMove(rv, first, rv.findViewHolderForAdapterPosition(1)!!)
        // The new positions are stored at the drop, so clearView must follow onMove.
        callback.clearView(rv, first)
        until({ allSteps() }) { steps -> steps.associate { it.stepUID to it.pos } == mapOf("s2" to 0, "s1" to 1) }
    }

    /**
     * A routine added on the routine tab is stored with its days, its time in the category field
     * and routine 1, and gets one reminder for each day; the same holds after editing, and
     * deleting it removes the row.
     */
    @Test
    fun routinesAreAddedWithRemindersEditedAndRemoved() {
        val a = open()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Each alarm's type starts with the routine's uid, which rides along as "key".
        fun reminders() = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.run { type!!.removePrefix(getStringExtra("key") + "-") } }

        a.findViewById<View>(R.id.routineTabCardVG).performClick()
        a.findViewById<View>(R.id.addRoutineVG).performClick()
        dialog<DialogueAddRoutine>(a).run {
            findViewById<EditText>(R.id.infoAdd).setText("Jog")
            findViewById<CheckBox>(R.id.monday).isChecked = true
            findViewById<CheckBox>(R.id.wednesday).isChecked = true
            // What the time picker writes.
            findViewById<TextView>(R.id.selectTime).text = "07:30"
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val added = until({ allSteps() }) { it.isNotEmpty() }.single()
        assertEquals(listOf("Jog", "[1, 3]", "07:30", "g1"), listOf(added.stepName, added.days, added.cat, added.goalUID))
        assertEquals(1, added.routine)
        // Monday and Wednesday give exactly two reminders.
        assertEquals(listOf("Monday-Jog--2", "Wednesday-Jog--2"), reminders().sorted())
        // The list clears a state not dated today before the edit is opened.
        until({ allSteps() }) { it.single().completed == "" }

        row(a, R.id.rvRoutineVG, 0).findViewById<View>(R.id.x).performClick()
        menu(R.id.edit)
        val edit = dialog<DialogueRoutineEdit>(a)
        val name = edit.findViewById<EditText>(R.id.infoAdd)
        waitFor { name.text.toString().takeIf { it == "Jog" } }
        name.setText("Jog far")
        edit.findViewById<CheckBox>(R.id.friday).isChecked = true
        edit.findViewById<TextView>(R.id.selectTime).text = "08:00"
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val edited = until({ allSteps() }) { it.single().stepName == "Jog far" }.single()
        assertEquals(listOf("[1, 3, 5]", "08:00"), listOf(edited.days, edited.cat))
        // containsAll only requires the three renamed reminders; it does not count the alarms.
        assertTrue(reminders().containsAll(listOf("Monday-Jog far--2", "Wednesday-Jog far--2", "Friday-Jog far--2")))

        row(a, R.id.rvRoutineVG, 0).findViewById<View>(R.id.x).performClick()
        menu(R.id.delete)
        // Deleting a routine asks for confirmation first.
        dialog<DialogueRemoveStep>(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until({ allSteps() }) { it.isEmpty() }
    }

    /**
     * An image picked with ACTION_PICK becomes a gallery row for g1 with its file saved; deleting
     * it from the image view's menu removes the row.
     */
    @Test
    fun galleryImagesAreAddedViewedAndRemoved() {
        val a = open()
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        a.findViewById<View>(R.id.galleryTabCardVG).performClick()
        a.findViewById<View>(R.id.addGalVG).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage())
        val image = until({ gallery("g1") }) { it.isNotEmpty() }.single()
        assertTrue(savedImage(image.imagePath).isFile)

        row(a, R.id.rvGal, 0).findViewById<View>(R.id.cards).performClick()
        dialog<DialogueGalleryView>(a).findViewById<View>(R.id.viewMotMenu).performClick()
        menu(R.id.delete)
        until({ gallery("g1") }) { it.isEmpty() }
    }

    /**
     * The goal image is replaced first from a phone pick and then from the stock gallery; each
     * time a new file is saved, and the goal's step takes the phone image's path.
     */
    @Test
    fun goalImageIsChangedFromThePhoneAndFromTheStockGallery() {
        val a = open()
        StepsViewModel(app).insertSteps(step("s1", "g1", "Buy shoes", 0))
        until({ allSteps() }) { it.isNotEmpty() }
        a.findViewById<View>(R.id.changeImageButton).performClick()
        menu(R.id.phone)
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage())
        val fromPhone = until({ allGoals() }) { it.single().imagePath != "" }.single().imagePath
        assertTrue(savedImage(fromPhone).isFile)
        // The goal's steps carry its image too.
        until({ allSteps() }) { it.single().imagePath == fromPhone }

        a.findViewById<View>(R.id.changeImageButton).performClick()
        menu(R.id.gallery)
        dialog<StockGalforGal>(a)
        // What DownloadAndSaveImageTask does with the downloaded picture (the stand-ins serve no web
        // images).
        ViewGoal().downloader(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), a, "g1")
        val fromStock = until({ allGoals() }) { it.single().imagePath != fromPhone }.single().imagePath
        assertTrue(savedImage(fromStock).isFile)
    }

    /**
     * Accomplishing g1 makes it an achievement dated today, leads to VisionBoard, dates g1's step
     * and routine as completed today and turns the routine back into a plain step; another goal's
     * step is left incomplete.
     */
    @Test
    fun accomplishingTurnsTheGoalIntoAnAchievementAndCompletesItsSteps() {
        val a = open()
        val steps = StepsViewModel(app)
        steps.insertSteps(step("s1", "g1", "Buy shoes", 0))
        steps.insertSteps(step("r1", "g1", "Jog", 0, routine = 1, days = "[1]"))
        steps.insertSteps(step("s9", "g2", "Other goal's step", 0))
        // The routine list, once its tab shows, clears the state of a routine not done today.
        a.findViewById<View>(R.id.routineTabCardVG).performClick()
        // All three rows exist and r1's state is cleared before the goal is accomplished.
        until({ allSteps() }) { l -> l.size == 3 && l.first { it.stepUID == "r1" }.completed == "" }

        a.findViewById<View>(R.id.editorBVW).performClick()
        menu(R.id.completed)
        dialog<DialogueAccomplished>(a).findViewById<View>(R.id.dialog600).performClick()
        assertEquals(VisionBoard::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val goal = until({ allGoals() }) { it.single().type == "achievement" }.single()
        assertEquals(today, goal.completedDate)
        // The steps' dates and the routine flag are two separate writes that may land in either order.
        val after = until({ allSteps() }) { l -> l.count { it.completed == today } == 2 && l.first { it.stepUID == "r1" }.routine == 0 }
            .associateBy { it.stepUID }
        assertEquals("incomplete", after.getValue("s9").completed)
    }

    /**
     * With backer "p", removing the goal leads to Planner and deletes the goal, its step and its
     * gallery rows, while g2's step stays.
     */
    @Test
    fun removingTheGoalRemovesItsStepsAndImagesAndGoesBackToPlanner() {
        val a = open("p")
        StepsViewModel(app).insertSteps(step("s1", "g1", "Buy shoes", 0))
        StepsViewModel(app).insertSteps(step("s9", "g2", "Other goal's step", 0))
        GalleryViewModel(app).insertGallery(GalleryData("", "", "", "", "g1", "k1", 0))
        until({ allSteps() }) { it.size == 2 }
        until({ gallery("g1") }) { it.isNotEmpty() }

        a.findViewById<View>(R.id.editorBVW).performClick()
        menu(R.id.delete)
        dialog<DialogueRemoveStep>(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the navigation after the deletion is recorded before it is
        // checked.
        frames()
        assertEquals(Planner::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        until({ allGoals() }) { it.isEmpty() }
        assertEquals(listOf("s9"), until({ allSteps() }) { it.size == 1 }.map { it.stepUID })
        until({ gallery("g1") }) { it.isEmpty() }
    }

    /**
     * With no backer extra, the back button leads to VisionBoard and finishes ViewGoal.
     */
    @Test
    fun backWithoutBackerGoesToTheVisionBoard() {
        val a = open()
        a.findViewById<View>(R.id.backVG).performClick()
        assertEquals(VisionBoard::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}

/*
 * Robolectric tests that seed the Room tables for steps, goals, rituals and the theme, plus a
 * Firestore motivation document, and then drive Planner, Daily, the PlanPicker dialog and the
 * routine alarm receivers through clicks, drags and delivered intents. Each test first assigns
 * `context` from freshApp(), then seeds data through the helpers that read it, and only then
 * builds an activity. The checks look at three things: the rows the RecyclerViews bind, the rows
 * read back from storage, and the alarms and notifications recorded by Robolectric's shadows. Work
 * finishes off the test thread, so most checks go through await, which polls until the expected
 * value appears.
 */
package com.q61.vb

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.internal.SafeIterableMap
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Intro.IntroVisionBoard
import com.q61.vb.Plan.PlanPicker
import com.q61.vb.Steps.DialogueRoutineEdit
import com.q61.vb.Steps.DialogueStepEdit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/** Planner, Daily, PlanPicker and routine reminders, each started the way a user starts it. */
@RunWith(RobolectricTestRunner::class)
class PlannerDailyTest {

    /**
     * Assigned from freshApp() at the start of each test; store, storedSteps, storeGoal and
     * storeTheme all read it, so calling them earlier throws the lateinit error.
     */
    private lateinit var context: Context
    /**
     * A getter, so it is formatted again at each read. The pattern pads the day but not the month:
     * 5 March 2024 gives "05/3/2024", the same shape as the "01/1/2024" completed dates seeded
     * below.
     */
    private val today get() = SimpleDateFormat("dd/M/yyyy").format(Date())
    /** Today's weekday as the days fields store it: Monday "1" to Sunday "7". */
    private val weekDay = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1).toString()
    /**
     * Worked through: Sunday is Calendar day 1, (1 + 5) % 7 + 1 = 7; Monday is 2, giving 1.
     * otherDay is the following day, wrapping 7 to 1, so it never equals weekDay.
     */
    private val otherDay = (weekDay.toInt() % 7 + 1).toString()

    /**
     * Defaults give an incomplete, non-routine step of type 1 under goal "g1", with planpos 999
     * and no days. Arguments go to DataSteps in its constructor order.
     */
    private fun step(name: String, uid: String, type: Int = 1, routine: Int = 0, completed: String = "incomplete",
                     planpos: Int = 999, dailypos: Int = 0, days: String = "", cat: String = "", goalUID: String = "g1") =
        DataSteps("Run a marathon", 2, "", name, "note", days, cat, uid, goalUID, type, 0, routine, completed, 0, planpos, dailypos)

    /**
     * The inserts run inside runBlocking, so every row is written before store returns.
     */
    private fun store(vararg s: DataSteps) = runBlocking {
        val dao = StepsRoomDB.getDatabase(context, GlobalScope).stepDao()
        s.forEach { dao.insertSteps(it) }
    }

    /**
     * The query runs on a separate thread, and get() blocks until it finishes; Room refuses plain
     * queries on the main thread, which is the thread the Robolectric test runs on.
     */
    private fun storedSteps(): List<DataSteps> = Executors.newSingleThreadExecutor().submit<List<DataSteps>> {
        StepsRoomDB.getDatabase(context, GlobalScope).stepDao().getStepsAll()
    }.get()

    /**
     * Stores a goal of type "goal" in category "Travel", with the given uid and timeline; the
     * timeline decides which planner row the goal lands in.
     */
    private fun storeGoal(name: String, uid: String, timeline: Int) = runBlocking {
        GoalsRoomDB.getDatabase(context).goalDao().insert(
            GoalsData(name, "", "", "", "", "Travel", "", uid, timeline, "goal", "", 0, 0, 0, 0, 0))
    }

    /** The theme row every screen reads its colours from, as StartGuide stores it. */
    private fun storeTheme() = runBlocking {
        UserAppDataRoomDB.getDatabase(context, GlobalScope).userAppDataDAO().insert(UserAppData(99, R.color.t99a,
            R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e, 0, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
    }

    /** waitFor with room for a loaded machine: every database opens through a key derivation. */
    private fun <T> await(get: () -> T?): T {
        // repeat is inline, so the return leaves await as soon as one waitFor succeeds. Nine
        // failures are swallowed and the tenth attempt may throw, so the longest wait is ten of
        // waitFor's timeouts.
        repeat(9) { try { return waitFor(get) } catch (e: AssertionError) { } }
        return waitFor(get)
    }

    /** Lays [rv] out, then binds each row its adapter holds to a holder of its own, in adapter order. */
    private fun holders(rv: RecyclerView): List<RecyclerView.ViewHolder> {
        // An exact 1080×4000 measure and layout makes the RecyclerView attach children; later drag
        // and findViewHolderForAdapterPosition calls need those children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // The cast lets bindViewHolder accept the adapter's own holder type. A list with no
        // adapter reads as empty.
        @Suppress("UNCHECKED_CAST") val adapter = (rv.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Fresh holders are created rather than reading the attached children, so rows below the
        // 4000px height are still counted. These holders are never attached to the list.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rv, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) } }
    }

    private fun rows(rv: RecyclerView, id: Int) = holders(rv).map { it.itemView.findViewById<TextView>(id).text.toString() }

    /** Waits until [rv] shows [expected]; fails with what it last showed. */
    private fun assertRows(expected: List<String>, rv: RecyclerView, id: Int) {
        // Holds the rows from the latest poll, so a timeout reports them against the expected
        // list. If no poll ever finished, it stays null.
        var last: List<String>? = null
        try { await { rows(rv, id).also { last = it }.takeIf { it == expected } } } catch (e: AssertionError) { assertEquals(expected, last) }
    }

    /** Runs a drag of row [from] onto row [to] as ItemTouchHelper does: onMove, then clearView at the drop. */
    private fun drag(rv: RecyclerView, from: Int, to: Int) {
        // single() fails if the list has no ItemTouchHelper attached, or more than one.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper keeps its callback in a private field with no getter, so reflection
        // reads it.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Both positions must be laid out on screen, which an earlier assertRows or holders call
        // on the same list has already done.
        val moved = rv.findViewHolderForAdapterPosition(from)!!
        // Both moves are asserted through storage afterwards, so whatever the callback saves has
        // to be done by the time clearView returns.
        callback.onMove(rv, moved, rv.findViewHolderForAdapterPosition(to)!!)
        callback.clearView(rv, moved)
    }

    /**
     * The dialog is null until the fragment has built it, so the wait goes on until the newest
     * fragment of that class has one.
     */
    private fun <T : DialogFragment> shown(activity: AppCompatActivity, cls: Class<T>): T =
        await { activity.supportFragmentManager.fragments.filterIsInstance(cls).lastOrNull()?.takeIf { it.dialog != null } }

    /**
     * The alarms recorded by Robolectric's AlarmManager shadow; cancelled ones drop out of this
     * list.
     */
    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test
    fun plannerGroupsGoalsByTimelineReordersChecksOffAndEditsSteps() {
        // A new application for each test, so rows stored by one test do not reach the next.
        context = freshApp()
        storeTheme()
        // g1 and g3 share timeline 5, and g2 alone has timeline 2, so two timeline rows are
        // expected.
        storeGoal("Run a marathon", "g1", 5)
        storeGoal("See Japan", "g2", 2)
        storeGoal("Learn piano", "g3", 5)
        // s2's planpos 0 puts it before s1's 1. s3 carries a completion date, so it belongs to the
        // completed list only.
        store(step("Buy shoes", "s1", planpos = 1), step("Train", "s2", planpos = 0),
            step("Sign up", "s3", completed = "01/1/2024"))
        val planner = Robolectric.buildActivity(Planner::class.java).setup().get()

        // The timeline view: one row per timeline, longest first (drawn bottom-up), each
        // listing its goals.
        val rvGoals = planner.findViewById<RecyclerView>(R.id.rvGoalsPlan)
        // The test expects timeline 5 to be titled "Within 1 year" and timeline 2 "Within 1
        // month", in that order.
        assertRows(listOf("Within 1 year", "Within 1 month"), rvGoals, R.id.timelineTitle)
        // The first timeline row holds its own nested list; the test expects g1 and then g3 there.
        assertRows(listOf("Run a marathon", "Learn piano"), holders(rvGoals)[0].itemView.findViewById(R.id.rvGoalsTPlan), R.id.title)

        // The planner view: upcoming steps by planpos; a drag saves the new order.
        planner.findViewById<View>(R.id.titlePlannerCard).performClick()
        val rvPlan = planner.findViewById<RecyclerView>(R.id.rvPlan)
        // s3 is left out because it is completed.
        assertRows(listOf("Train", "Buy shoes"), rvPlan, R.id.stepsText)
        // Row 0 (Train) is dropped on row 1, so the expected stored result swaps the planpos
        // values: s1 becomes 0 and s2 becomes 1.
        drag(rvPlan, 0, 1)
        await { storedSteps().takeIf { s -> s.first { it.stepUID == "s1" }.planpos == 0 && s.first { it.stepUID == "s2" }.planpos == 1 } }
        assertRows(listOf("Buy shoes", "Train"), rvPlan, R.id.stepsText)

        // Checking off stores today's date and moves the step to the completed list.
        rvPlan.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unCheck).performClick()
        // Checking a step off is expected to store today's date in the "dd/M/yyyy" shape of
        // `today`.
        await { storedSteps().first { it.stepUID == "s1" }.completed.takeIf { it == today } }
        planner.findViewById<View>(R.id.pastTabCardVG).performClick()
        // The completed tab is expected to list the newly checked step first, then the older "Sign
        // up".
        assertRows(listOf("Buy shoes", "Sign up"), planner.findViewById(R.id.rvCompleted), R.id.stepsText)

        planner.findViewById<View>(R.id.futureTabCardVG).performClick()
        // Back on the future tab, only the one unchecked step is left.
        assertRows(listOf("Train"), rvPlan, R.id.stepsText)
        rvPlan.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardsToday).performClick()
        val edit = shown(planner, DialogueStepEdit::class.java)
        val name = edit.dialog!!.findViewById<EditText>(R.id.infoAdd)
        // The test waits for the field to show the stored name before it replaces the text.
        await { name.text.toString().takeIf { it == "Train" } }
        name.setText("Train daily")
        edit.dialog!!.findViewById<View>(R.id.subitStepEdit).performClick()
        await { storedSteps().first { it.stepUID == "s2" }.stepName.takeIf { it == "Train daily" } }
    }

    @Test
    fun emptyPlannerShowsPlaceholdersThatOpenTheIntro() {
        // Only the theme row is seeded; with no goals or steps, both placeholder panels are
        // expected.
        context = freshApp()
        storeTheme()
        val planner = Robolectric.buildActivity(Planner::class.java).setup().get()
        await { planner.findViewById<View>(R.id.rvPlan).takeIf { it.visibility == View.GONE } }
        assertEquals(View.VISIBLE, planner.findViewById<View>(R.id.phStepsConP).visibility)
        // The click listener is attached after loading, so the test waits for it before clicking.
        await { planner.findViewById<View>(R.id.phGoalsCardP).takeIf { it.hasOnClickListeners() } }
        assertEquals(View.VISIBLE, planner.findViewById<View>(R.id.phGoalsConP).visibility)
        planner.findViewById<View>(R.id.phGoalsCardP).performClick()
        assertEquals(IntroVisionBoard::class.java.name, shadowOf(planner).nextStartedActivity.component!!.className)
    }

    @Test
    fun dailyShowsDateMotivationPlanRitualsAndRoutinesAndSavesOrderAndChecks() {
        context = freshApp()
        storeTheme()
        // Daily is expected to show this document's motivationName.
        FirebaseFirestore.getInstance().collection("Motivation").document("m1")
            .set(mapOf("imagePath" to "", "motivationName" to "Keep going", "motivationUID" to "mot1", "cat" to "Life", "motID" to 1))
        // p1 and p2 are type 2 with dailypos 1 and 0; p3 is type 1 and is expected to stay off
        // Daily. Routine r1 falls on today, r2 on another day.
        store(step("Stretch", "p1", type = 2, dailypos = 1), step("Plan week", "p2", type = 2, dailypos = 0),
            step("Not today", "p3", type = 1),
            step("Walk", "r1", type = 2, routine = 1, completed = "", days = weekDay, cat = "07:30"),
            step("Swim", "r2", type = 2, routine = 1, completed = "", days = otherDay, cat = "08:00"))
        val rituals = RitualsRoomDB.getDatabase(context).ritualDao()
        runBlocking {
            // Days strings are concatenated, so Meditate on weekday "3" plus "4" gets "34". Read
            // and Meditate fall on today; Journal falls only on the other day.
            for ((name, days, time) in listOf(Triple("Read", weekDay, "21:00"), Triple("Meditate", weekDay + otherDay, "06:00"),
                    Triple("Journal", otherDay, "07:00")))
                rituals.insertRitual(DataRituals("", "", "", name, "", days, name, "", 0, 0, "", "", "Health", time))
        }
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()

        // The header is expected to be the full weekday, two-digit day, full standalone month name
        // and year, in the default locale.
        assertEquals(SimpleDateFormat("EEEE, dd LLLL yyyy").format(Date()), daily.findViewById<TextView>(R.id.dateDaily).text.toString())
        await { daily.findViewById<TextView>(R.id.motGoTextD).text.toString().takeIf { it == "Keep going" } }
        val rvPlan = daily.findViewById<RecyclerView>(R.id.rvPlanD)
        // dailypos 0 comes first, so Plan week leads.
        assertRows(listOf("Plan week", "Stretch"), rvPlan, R.id.stepsText)
        // Journal is left out. The expected order, Meditate at 06:00 before Read at 21:00, follows
        // the times.
        assertRows(listOf("Meditate", "Read"), daily.findViewById(R.id.rvRitD), R.id.ritNameD)
        // Only today's routine is expected; Swim falls on otherDay.
        assertRows(listOf("Walk"), daily.findViewById(R.id.rvRoutineD), R.id.ritNameD)

        drag(rvPlan, 0, 1)
        // As in the planner, the drop swaps the stored dailypos values.
        await { storedSteps().takeIf { s -> s.first { it.stepUID == "p1" }.dailypos == 0 && s.first { it.stepUID == "p2" }.dailypos == 1 } }
        assertRows(listOf("Stretch", "Plan week"), rvPlan, R.id.stepsText)
        rvPlan.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unCheck).performClick()
        await { storedSteps().first { it.stepUID == "p1" }.completed.takeIf { it == today } }
        // Ticking a routine is expected to store today's date as its completed value, just as a
        // plan step gets.
        daily.findViewById<RecyclerView>(R.id.rvRoutineD).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rituncheckBox).performClick()
        await { storedSteps().first { it.stepUID == "r1" }.completed.takeIf { it == today } }
    }

    @Test
    fun emptyDailyShowsItsPromptsAndReadsOpensQuickReads() {
        context = freshApp()
        storeTheme()
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()
        // With nothing stored, the plan list is expected to hide and the steps prompt to show; the
        // ritual prompt appears later, hence its own wait.
        await { daily.findViewById<View>(R.id.rvPlanD).takeIf { it.visibility == View.GONE } }
        assertEquals(View.VISIBLE, daily.findViewById<View>(R.id.stepsTriggerCon).visibility)
        await { daily.findViewById<View>(R.id.ritualTriggerCon).takeIf { it.visibility == View.VISIBLE } }
        daily.findViewById<View>(R.id.goReads).performClick()
        // The reads button is expected to start QuickReads.
        assertEquals(QuickReads::class.java.name, shadowOf(daily).nextStartedActivity.component!!.className)
    }

    @Test
    fun planPickerAddsStepsToTodaysPlanAndTakesThemOut() {
        context = freshApp()
        storeTheme()
        storeGoal("Run a marathon", "g1", 5)
        // s2 carries a completion date, so the picker is expected to leave it out.
        store(step("Buy shoes", "s1"), step("Done already", "s2", completed = "01/1/2024"))
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()
        daily.findViewById<View>(R.id.planPicker).performClick()
        val picker = shown(daily, PlanPicker::class.java)
        val rv = picker.dialog!!.findViewById<RecyclerView>(R.id.allChoose)
        // Only the incomplete step is offered.
        assertRows(listOf("Buy shoes"), rv, R.id.pickerStep)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.addStep).performClick()
        // Adding a step to today's plan is expected to set its stored type to 2, which is the type
        // Daily's plan list shows.
        await { storedSteps().first { it.stepUID == "s1" }.type.takeIf { it == 2 } }
        assertRows(listOf("Buy shoes"), daily.findViewById(R.id.rvPlanD), R.id.stepsText)

        // The same row's other control takes the step back out.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.addedStep).performClick()
        // Waiting for Daily's empty prompt first gives the stored type time to change before it is
        // read.
        await { daily.findViewById<View>(R.id.stepsTriggerCon).takeIf { it.visibility == View.VISIBLE } }
        // Taking the step out is expected to set its type back to 1.
        assertEquals(1, storedSteps().first { it.stepUID == "s1" }.type)
    }

    @Test
    fun emptyPlanPickerWithoutGoalsSendsToTheIntro() {
        context = freshApp()
        storeTheme()
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()
        daily.findViewById<View>(R.id.planPicker).performClick()
        val dialog = shown(daily, PlanPicker::class.java).dialog!!
        // With no goals and no steps, the picker's plan prompt is expected to hide and its
        // all-steps prompt to show.
        await { dialog.findViewById<View>(R.id.ppPlanTriggerCon).takeIf { it.visibility == View.GONE } }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ppAllTriggerCon).visibility)
        // That prompt's card is expected to start IntroVisionBoard.
        dialog.findViewById<View>(R.id.ppAllTCardD).performClick()
        assertEquals(IntroVisionBoard::class.java.name, shadowOf(daily).nextStartedActivity.component!!.className)
    }

    /** Opens the routine from Daily's routine row and picks an item of its menu. */
    private fun routineMenu(daily: Daily, name: String, item: Int): DialogRoutine {
        // Requires exactly one routine row, named `name`.
        assertRows(listOf(name), daily.findViewById(R.id.rvRoutineD), R.id.ritNameD)
        daily.findViewById<RecyclerView>(R.id.rvRoutineD).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardsToday).performClick()
        val dialog = shown(daily, DialogRoutine::class.java)
        // The dialog fills its name field after opening, so the test waits for it to show `name`.
        await { dialog.dialog!!.findViewById<TextView>(R.id.checkBox3).text.toString().takeIf { it == name } }
        // This opens the popup menu, which the shadow records as the latest one.
        dialog.dialog!!.findViewById<View>(R.id.editorRit).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's listener directly with the chosen item, as a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        return dialog
    }

    @Test
    fun savingARoutineSchedulesItsWeeklyAlarmsAndRemovingCancelsThem() {
        context = freshApp()
        storeTheme()
        // One routine on today at 07:30. No alarms exist at the start; the checks below count
        // those that saving creates.
        store(step("Walk", "r1", type = 2, routine = 1, completed = "", days = weekDay, cat = "07:30"))
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()

        routineMenu(daily, "Walk", R.id.edit)
        val edit = shown(daily, DialogueRoutineEdit::class.java)
        // The cast to AlertDialog gives access to its positive button.
        val dialog = edit.dialog as AlertDialog
        await { dialog.findViewById<EditText>(R.id.infoAdd).text.toString().takeIf { it == "Walk" } }
        dialog.findViewById<EditText>(R.id.infoAdd).setText("Walk fast")
        // daysIds is Monday-first, so otherDay "1" maps to index 0, R.id.monday.
        dialog.findViewById<android.widget.CheckBox>(daysIds[otherDay.toInt() - 1]).isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only one step is stored, so first() is the routine itself.
        val saved = await { storedSteps().first().takeIf { it.stepName == "Walk fast" } }
        // Editing the name and days is expected to leave the time unchanged.
        assertEquals("07:30", saved.cat)
        // One weekly alarm per day, each a week apart, at 07:30.
        assertEquals(2, alarms().size)
        for (a in alarms()) {
            // Each alarm is expected to repeat weekly.
            assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval)
            // The trigger time is read back in the default time zone, so the expected hour is the
            // local 07.
            val c = Calendar.getInstance().apply { timeInMillis = a.triggerAtTime }
            assertEquals(listOf(7, 30), listOf(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)))
        }

        routineMenu(daily, "Walk fast", R.id.delete)
        // Deleting is expected to remove the stored routine, cancel its alarms and empty Daily's
        // routine list.
        await { storedSteps().takeIf { it.isEmpty() } }
        assertEquals(0, alarms().size)
        assertRows(emptyList(), daily.findViewById(R.id.rvRoutineD), R.id.ritNameD)
    }

    /**
     * Monday-first, matching weekDay's numbering, so index = day − 1.
     */
    private val daysIds = listOf(R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday)

    @Test
    fun alarmPostsTheRoutineAndItsDoneActionOpensDailyAndClearsIt() {
        context = freshApp()
        // days uses the bracketed list form; cat "24:15" uses hour 24.
        val walk = step("Walk", "r1", type = 2, routine = 1, days = "[1, 7]", cat = "24:15")
        store(walk)
        // Scheduled directly, without opening any screen.
        AlarmSchedulerRoutine.updateAlarmsForReminder(context, walk)
        // Sunday ("7") is scheduled on a Sunday; hour "24" is midnight.
        val days = alarms().map { Calendar.getInstance().apply { timeInMillis = it.triggerAtTime } }
        // Days "1" and "7" are expected to trigger on a Monday and a Sunday.
        assertEquals(setOf(Calendar.MONDAY, Calendar.SUNDAY), days.map { it.get(Calendar.DAY_OF_WEEK) }.toSet())
        assertEquals(setOf(0), days.map { it.get(Calendar.HOUR_OF_DAY) }.toSet())

        // The shadow keeps the intent that the alarm's PendingIntent wraps; it is delivered by
        // hand.
        val fired = shadowOf(alarms().first().operation).savedIntent
        AlarmReceiverRoutine().onReceive(context, fired)
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Exactly one notification, carrying exactly one action.
        val posted = manager.allNotifications.single()
        val done = posted.actions.single()
        assertEquals("Done", done.title.toString())

        // The action's wrapped intent is delivered to the global receiver, as a tap on Done would
        // deliver it.
        AppGlobalReceiverRoutine().onReceive(context, shadowOf(done.actionIntent).savedIntent)
        // The started activity is read from the Application's shadow, since the receiver was given
        // the application context.
        val opened = shadowOf(context as Application).nextStartedActivity
        assertEquals(Daily::class.java.name, opened.component!!.className)
        // The routine's stepUID travels to Daily in the "key" extra.
        assertEquals("r1", opened.getStringExtra("key"))
        // Handling Done is expected to clear the notification.
        assertEquals(0, manager.allNotifications.size)
    }

    @Test
    fun routinesOfTheSameNameKeepTheirOwnAlarms() {
        context = freshApp()
        // Days "13" means Monday and Wednesday, giving two alarms; b adds one more. Both share a
        // name and a time, yet all three alarms are expected to stay apart.
        val a = step("Walk", "r1", type = 2, routine = 1, days = "13", cat = "07:30")
        val b = step("Walk", "r2", type = 2, routine = 1, days = "1", cat = "07:30")
        AlarmSchedulerRoutine.updateAlarmsForReminder(context, a)
        AlarmSchedulerRoutine.updateAlarmsForReminder(context, b)
        assertEquals(3, alarms().size)
        AlarmSchedulerRoutine.removeAlarmsForReminder(context, a)
        // Removing a cancels only a's alarms; the one left still carries r2 in its "key" extra.
        assertEquals(listOf("r2"), alarms().map { shadowOf(it.operation).savedIntent.getStringExtra("key") })
        // A routine that is not "incomplete" has its alarms cancelled instead.
        AlarmSchedulerRoutine.updateAlarmsForReminder(context, b.copy(completed = today))
        // A completed value of today's date makes updateAlarmsForReminder cancel the routine's
        // alarms instead of scheduling them.
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun aTimelineWhoseLastGoalIsDeletedLeavesThePlanner() {
        context = freshApp()
        storeTheme()
        storeGoal("Run a marathon", "g1", 5)
        storeGoal("See Japan", "g2", 2)
        val planner = Robolectric.buildActivity(Planner::class.java).setup().get()
        val rvGoals = planner.findViewById<RecyclerView>(R.id.rvGoalsPlan)
        // g1 on timeline 5 and g2 on timeline 2 give two rows.
        assertRows(listOf("Within 1 year", "Within 1 month"), rvGoals, R.id.timelineTitle)
        // As ViewGoal deletes a goal.
        GoalsViewModel(planner.application).deleteGoal("g2")
        // g2 was the only goal on its timeline, so its whole row is expected to go.
        assertRows(listOf("Within 1 year"), rvGoals, R.id.timelineTitle)
    }

    @Test
    fun timelineRowsAndGoalCardsKeepOneObserverEachAsGoalsChange() {
        context = freshApp()
        storeTheme()
        storeGoal("Run a marathon", "g1", 5)
        storeGoal("See Japan", "g2", 2)
        store(step("Buy shoes", "s1"))
        val planner = Robolectric.buildActivity(Planner::class.java).setup().get()
        val rvGoals = planner.findViewById<RecyclerView>(R.id.rvGoalsPlan)
        // Sleeping and idling the main looper by turns lets background storage work and the
        // main-thread work it posts both move on. The function then waits for the first timeline
        // row's nested list to show its one card (g1).
        fun settle(): RecyclerView {
            repeat(10) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            return await { rvGoals.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.rvGoalsTPlan)?.takeIf { it.childCount == 1 } }
        }
        // Counts the observers on the activity's allGoals and allSteps LiveData by reading
        // LiveData's private mObservers map. ViewModelProvider(planner) returns the instances the
        // activity holds.
        fun observers() = listOf(ViewModelProvider(planner).get(GoalsViewModel::class.java).allGoals,
            ViewModelProvider(planner).get(StepsViewModel::class.java).allSteps).map {
            (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(it) as SafeIterableMap<*, *>).size()
        }
        settle()
        // The baseline counts, taken once the first layout has settled.
        val first = observers()
        for (n in 1..3) {
            // As ViewGoal stores a new picture, then the user opens and closes the goal's steps.
            GoalsViewModel(planner.application).updateImage("pic$n.webp", "g1")
            // Reads the goal table directly until the new path is stored.
            await { Executors.newSingleThreadExecutor().submit<String> {
                GoalsRoomDB.getDatabase(context).goalDao().getGoals("goal").first { it.goalUID == "g1" }.imagePath }.get().takeIf { it == "pic$n.webp" } }
            // A fresh card is taken after each change, because the rows are rebound.
            val card = settle().getChildAt(0)
            card.findViewById<View>(R.id.showSteps).performClick()
            card.findViewById<View>(R.id.hideSteps).performClick()
            card.findViewById<View>(R.id.showSteps).performClick()
            settle()
        }
        // The last card opened keeps its step list's observer.
        assertEquals(listOf(first[0], first[1] + 1), observers())
    }

    @Test
    fun whereTheWeekStartsOnMondayEachRoutineDaysAlarmIsTheNextOne() {
        context = freshApp()
        val locale = Locale.getDefault()
        // Calendar's week in the German locale starts on Monday, which is the case this test
        // covers.
        Locale.setDefault(Locale.GERMANY)
        try {
            val now = System.currentTimeMillis()
            // All seven days at 07:30 are expected to give seven alarms.
            AlarmSchedulerRoutine.updateAlarmsForReminder(context, step("Walk", "r1", type = 2, routine = 1, days = "[1, 2, 3, 4, 5, 6, 7]", cat = "07:30"))
            assertEquals(7, alarms().size)
            // Each trigger must fall between one minute ago and one week plus an hour from now:
            // the next occurrence, not a past one.
            assertTrue(alarms().all { it.triggerAtTime in now - 60_000..now + AlarmManager.INTERVAL_DAY * 7 + AlarmManager.INTERVAL_HOUR })
        } finally {
            // The default locale is shared by the whole JVM, so it is put back even when an
            // assertion fails.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun theDoneActionOfTheFirstOfTwoRoutineNotificationsOpensItsOwnStep() {
        context = freshApp()
        // Two routines on the same day with different times, stored so that each gets its Room id.
        store(step("Walk", "r1", type = 2, routine = 1, days = "1", cat = "07:30"), step("Swim", "r2", type = 2, routine = 1, days = "1", cat = "08:00"))
        // Sorted by uid, so steps[0] is Walk (r1).
        val steps = storedSteps().sortedBy { it.stepUID }
        for (s in steps) {
            AlarmSchedulerRoutine.updateAlarmsForReminder(context, s)
            // alarms() keeps growing across the loop, so each step fires the alarm whose "key"
            // extra is its own uid.
            AlarmReceiverRoutine().onReceive(context, alarms().map { shadowOf(it.operation).savedIntent }.first { it.getStringExtra("key") == s.stepUID })
        }
        // The notification is looked up by the step's Room id, the id it is expected to be posted
        // under.
        val walk = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(steps[0].id)
        AppGlobalReceiverRoutine().onReceive(context, shadowOf(walk.actions.single().actionIntent).savedIntent)
        // Walk's Done action is expected to open Walk, even though Swim was posted after it.
        assertEquals("r1", shadowOf(context as Application).nextStartedActivity.getStringExtra("key"))
    }

    @Test
    fun leavingDailyBeforeTheMotivationArrivesDoesNotCrash() {
        context = freshApp()
        // Unlike the other tests, no theme row is stored; only the motivation, with an image path,
        // is seeded.
        FirebaseFirestore.getInstance().collection("Motivation").document("m1")
            .set(mapOf("imagePath" to "file:///m1.png", "motivationName" to "Keep going", "motivationUID" to "mot1", "cat" to "Life", "motID" to 1))
        // Only create, start and resume are driven by hand, so the test controls when the activity
        // is torn down.
        val controller = Robolectric.buildActivity(Daily::class.java).create().start().resume()
        // Picking another tab is expected to finish Daily.
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.nav_P
        assertTrue(controller.get().isFinishing)
        // The activity is destroyed before the looper runs, so any motivation result still queued
        // runs afterwards; the test passes as long as nothing throws.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dailyUnticksInStorageARitualTickedOnAnEarlierDay() {
        context = freshApp()
        storeTheme()
        val rituals = RitualsRoomDB.getDatabase(context).ritualDao()
        // A ritual for today, stored with a past date as its tick.
        runBlocking { rituals.insertRitual(DataRituals("", "", "", "Read", "", weekDay, "rit1", "", 0, 2, "01/1/2020", "", "Health", "21:00")) }
        Robolectric.buildActivity(Daily::class.java).setup()
        // Opening Daily is expected to clear the stored tick to "".
        val read = await { Executors.newSingleThreadExecutor().submit<DataRituals> { rituals.getRitualsAll().single() }.get().takeIf { it.completed == "" } }
        // Clearing the tick is expected to leave the stored count at 2.
        assertEquals(2, read.count)
    }
}

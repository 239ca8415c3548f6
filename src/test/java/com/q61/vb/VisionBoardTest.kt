/*
 * Robolectric tests that drive the vision board, its add and Visualize dialogs, the Visualize
 * slideshow and the daily reminder against the app's Room databases. Each test starts from
 * freshApp, writes a user and an app-data row with seed and goal rows with addGoals, then opens a
 * screen and polls with waitFor, because Room writes and LiveData updates reach the main thread
 * later. idle moves the paused main looper's clock on, so posted runnables and timed slides run
 * when the test says. stored and userFlow read rows back to check what a screen wrote. Started
 * activities are read from the shadow's nextStartedActivity queue; only Visualize is then built
 * from its captured intent.
 */
package com.q61.vb

import android.app.AlarmManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Customize.Customize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.Calendar

/** The vision board: the board itself, adding goals and achievements, Visualize and the reminder. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisionBoardTest {

    /** The rows StartGuide writes for a new user, with the user past the what's-new slides (flow 5) unless [flow] says otherwise. */
    private fun seed(context: Context, vbType: Int = 1, bg: Int = 0, userType: Int = 0, appData: Boolean = true, flow: Int = 5) = runBlocking {
        // The user row has id "01", userType in the seventh field and the flow step last; later
        // tests treat userType 0 as the free plan and 1 as paid.
        UserRoomDB.getInstance(context).userDAO2().insert(DataUser("01", "", "", 0, 0, 0, userType, "", "", flow))
        // App-data row 99 carries the five colour resources, the background choice bg and the
        // layout vbType; appData = false leaves the table empty, so another screen has to write
        // it.
        if (appData) UserAppDataRoomDB.getInstance(context).userAppDataDAO().insert(UserAppData(99, R.color.t99a,
            R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e, bg, vbType, 0, 0, 0, "", "", "", "", "", false, false, false))
    }

    /**
     * Each name becomes one row with uid "uid-<name>", category Travel and timeline 9, and its
     * last field gets the name's index within this call, so separate calls each start again at 0.
     */
    private fun addGoals(context: Context, vararg names: String, type: String = "goal") = runBlocking {
        names.forEachIndexed { i, n ->
            GoalsRoomDB.getDatabase(context).goalDao().insert(GoalsData(n, "", "", "Sample", "", context.getString(R.string.Travel),
                "Medium", "uid-$n", 9, type, "", 0, 0, 0, 0, i))
        }
    }

    /**
     * The query runs on Dispatchers.IO rather than on the test thread, which Robolectric treats as
     * the main thread.
     */
    private fun stored(context: Context, type: String) =
        runBlocking(Dispatchers.IO) { GoalsRoomDB.getDatabase(context).goalDao().getGoals(type) }

    /**
     * single() fails the test unless the user table holds exactly one row.
     */
    private fun userFlow(context: Context) =
        runBlocking(Dispatchers.IO) { UserRoomDB.getInstance(context).userDAO().getUserInfo().single().userFlow }

    /**
     * setup() takes the activity through create, start, resume and visible, so the board has
     * observed its data sources when this returns.
     */
    private fun openBoard(): VisionBoard = Robolectric.buildActivity(VisionBoard::class.java).setup().get()

    /**
     * Only attached children are read, so this lists the cards as laid out on screen, not the
     * adapter's data.
     */
    private fun titles(rv: RecyclerView) =
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    /**
     * The block yields null until exactly n cards are laid out and the list shows adapterVB, so a
     * half-built list or another adapter is never returned.
     */
    private fun boardTitles(board: VisionBoard, n: Int): List<String> =
        waitFor { titles(board.rv).takeIf { it.size == n && board.rv.adapter == board.adapterVB } }

    /**
     * Runs every main-looper task that falls due within the next ms milliseconds of the looper
     * clock.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun boardShowsGoalsCountsColoursAndAdPlaceholder() {
        val context = freshApp()
        // vbType 13 gives two columns (see the span table below), and bg 1 selects the user's own
        // background.
        seed(context, vbType = 13, bg = 1)
        addGoals(context, "Run", "Read")
        addGoals(context, "Climbed", type = "achievement")
        val board = openBoard()

        // The goals tab is open first, so the achievement row is not among the cards.
        assertEquals(listOf("Run", "Read"), boardTitles(board, 2))
        // Tab labels are count plus noun, singular for one: 2 gives "2 goals", 1 gives "1
        // achievement".
        assertEquals("2 goals", board.findViewById<TextView>(R.id.goalTabVB).text.toString())
        assertEquals("1 achievement", board.findViewById<TextView>(R.id.achTabVB).text.toString())
        assertEquals(2, (board.rv.layoutManager as GridLayoutManager).spanCount)
        // The tab text takes the fifth colour of the app-data row, t99e.
        assertEquals(context.getColor(R.color.t99e), board.findViewById<TextView>(R.id.goalTabVB).currentTextColor)
        // bg 1: the user's background shows and the placeholder text on it is white.
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.ppImageVB).visibility)
        assertEquals(context.getColor(R.color.white), board.findViewById<TextView>(R.id.phGoalsTextVB).currentTextColor)
        // Free user: the ad fails to load, so the placeholder takes its place.
        assertEquals(View.GONE, board.findViewById<View>(R.id.adView_Dash).visibility)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.adPlaceholderDash).visibility)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.premiumMainVB).visibility)

        // Switching the tab swaps the list to the achievement rows.
        board.findViewById<View>(R.id.achTabCardVB).performClick()
        assertEquals(listOf("Climbed"), boardTitles(board, 1))
    }

    @Test
    fun emptyTabShowsItsPlaceholderAndCountsFollowNewRows() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run")
        val board = openBoard()
        boardTitles(board, 1)
        board.findViewById<View>(R.id.achTabCardVB).performClick()
        // With no achievements, the placeholder container shows and the list container hides.
        waitFor { board.findViewById<View>(R.id.phGoalsConVB).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, board.findViewById<View>(R.id.rvGoalsConVB).visibility)
        assertEquals(context.getString(R.string.phach), board.findViewById<TextView>(R.id.phGoalsTextVB).text.toString())
        assertEquals(context.getString(R.string.phaddach), board.findViewById<TextView>(R.id.phAddText).text.toString())

        // Goals stored while the achievements tab is open: the counts follow, and the tab keeps
        // showing achievements only.
        addGoals(context, "Won", type = "achievement")
        // An achievement stored while its tab is open shows up without a further click.
        waitFor { titles(board.rv).takeIf { it == listOf("Won") } }
        // Each pass adds one goal and waits for the label to read 2, 3, 4 and then 5 goals.
        for (i in 2..5) {
            addGoals(context, "G$i")
            waitFor { board.findViewById<TextView>(R.id.goalTabVB).text.toString().takeIf { it == "$i goals" } }
            // Real sleeps between looper steps give background Room notices time to arrive, so a
            // late switch back to the goals list would show up in the next assert.
            repeat(20) { Thread.sleep(10); idle(10) }
            assertEquals(listOf("Won"), titles(board.rv))
        }
        // The achievement count is unchanged by the goal rows.
        assertEquals("1 achievement", board.findViewById<TextView>(R.id.achTabVB).text.toString())
    }

    @Test
    fun everyLayoutTheUserPicksShowsTheGoals() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read")
        val board = openBoard()
        boardTitles(board, 2)
        // Layout type to expected column count; types 11, 12, 17 and 18 give a single column.
        val spans = mapOf(1 to 2, 2 to 2, 3 to 3, 4 to 3, 5 to 2, 6 to 2, 7 to 2, 8 to 2, 9 to 3, 10 to 3,
            11 to 1, 12 to 1, 13 to 2, 14 to 2, 15 to 3, 16 to 3, 17 to 1, 18 to 1)
        for ((type, span) in spans) {
            // As LayoutAdapter stores the user's pick.
            UserAppDataViewModel(board.application).updateVBType(type)
            // Waits until the adapter has taken the new type before the list and columns are
            // checked.
            waitFor { board.adapterVB.type.takeIf { it == type } }
            assertEquals(listOf("Run", "Read"), boardTitles(board, 2))
            val lm = board.rv.layoutManager
            // Some types use a staggered grid, so both manager kinds are read; any other manager
            // fails the cast.
            assertEquals("layout $type", span, if (lm is GridLayoutManager) lm.spanCount else (lm as StaggeredGridLayoutManager).spanCount)
        }
    }

    @Test
    fun draggingAGoalStoresTheNewOrder() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read", "Rest")
        val board = openBoard()
        boardTitles(board, 3)
        val rv = board.rv
        val first = rv.getChildAt(0)
        // The drag starts on the card's dragWish handle.
        val handle = first.findViewById<View>(R.id.dragWish)
        // Across to the second column (sideways, so the list never auto-scrolls).
        val x0 = first.left + handle.left + handle.width / 2f
        val y = first.top + handle.top + handle.height / 2f
        // All events share one down time, so the list reads them as one gesture.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
            rv.dispatchTouchEvent(e)
            e.recycle()
            // Idling after each event lets ItemTouchHelper act on it before the next one.
            idle(20)
        }
        send(MotionEvent.ACTION_DOWN, x0)
        // Six quarter-card steps move 1.5 card widths to the right, so with two columns the first
        // card passes over the second and they swap.
        val step = first.width / 4f
        for (i in 1..6) send(MotionEvent.ACTION_MOVE, x0 + i * step)
        send(MotionEvent.ACTION_UP, x0 + 6 * step)
        // Lets the drop settle and the new positions be written.
        idle(1000)

        // Yields null while the stored order, sorted by pos, still starts with Run.
        val order = waitFor { stored(context, "goal").sortedBy { it.pos }.map { it.goalName }.takeIf { it[0] != "Run" } }
        // Only the first two rows trade places; Rest keeps its slot.
        assertEquals(listOf("Read", "Run", "Rest"), order)
    }

    @Test
    fun navigationAndMenuLeadToTheirScreens() {
        val context = freshApp()
        seed(context)
        val board = openBoard()
        // The empty-goals placeholder showing means the board has loaded.
        waitFor { board.findViewById<View>(R.id.phGoalsConVB).takeIf { it.visibility == View.VISIBLE } }
        fun next(id: Int): String {
            board.findViewById<View>(id).performClick()
            // Each call takes the next started intent from the queue, so it names the screen that
            // this click opened; !! fails if the intent has no component.
            return shadowOf(board).nextStartedActivity.component!!.className
        }
        assertEquals(Motivation::class.java.name, next(R.id.goMotivation))
        assertEquals(Rituals::class.java.name, next(R.id.goRitual))
        assertEquals(GoalIdeas::class.java.name, next(R.id.goIdeas))
        assertEquals(QuickReads::class.java.name, next(R.id.goReads))
        assertEquals(Customize::class.java.name, next(R.id.themesGo))
        board.findViewById<View>(R.id.getIdeas).performClick()
        // getIdeas opens a DialogEmpower fragment instead of a new screen.
        waitFor { board.supportFragmentManager.fragments.firstOrNull { it is DialogEmpower } }
        assertEquals(Daily::class.java.name, next(R.id.nav_D))
        assertEquals(Planner::class.java.name, next(R.id.nav_P))
        board.findViewById<View>(R.id.nav_SC).performClick()
        val account = shadowOf(board).nextStartedActivity
        assertEquals(Account::class.java.name, account.component!!.className)
        // Account is opened with the extra profBack set to "vb".
        assertEquals("vb", account.getStringExtra("profBack"))
    }

    @Test
    fun reviewIsAskedOnceTheFourthGoalIsThere() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read", "Rest")
        val board = openBoard()
        boardTitles(board, 3)
        // Lets the work started by opening the board finish, so the flow read below is settled.
        idle(200)
        // Three goals leave the flow step at 5.
        assertEquals(5, userFlow(context))
        // The fourth goal goes in through the ViewModel, with pos 3 after the three seeded rows.
        GoalsViewModel(board.application).insert(GoalsData("Swim", "", "", "Sample", "", "General", "Medium", "uid-Swim",
            9, "goal", "", 0, 0, 0, 0, 3))
        // The review stand-in completes at once, and the flow step moves on to 6.
        assertEquals(6, waitFor { userFlow(context).takeIf { it == 6 } })
    }

    @Test
    fun addGoalAndAddAchievementStoreTheRowAndOpenIt() {
        val context = freshApp()
        seed(context)
        val board = openBoard()
        waitFor { board.findViewById<View>(R.id.phGoalsConVB).takeIf { it.visibility == View.VISIBLE } }

        // addWish_Dashboard opens the add menu, and addWishVB in it opens the goal dialog.
        board.findViewById<View>(R.id.addWish_Dashboard).performClick()
        board.findViewById<View>(R.id.addWishVB).performClick()
        // The goal dialog is found by its tag "newtask".
        val addGoal = waitFor { board.supportFragmentManager.findFragmentByTag("newtask") as? AddGoal }
        val dialog = addGoal.dialog!!
        dialog.findViewById<EditText>(R.id.wishName).setText("See the sea")
        // Category position 1 is stored as Travel.
        dialog.findViewById<Spinner>(R.id.spinnerCat).setSelection(1)
        // Timeline position 3 is stored as 4.
        dialog.findViewById<Spinner>(R.id.spinnerTAW).setSelection(3)
        // Lets the spinners' selection listeners run before submit.
        idle(100)
        dialog.findViewById<View>(R.id.submit).performClick()
        // singleOrNull stays null until exactly one goal row exists.
        val goal = waitFor { stored(context, "goal").singleOrNull() }
        assertEquals("See the sea", goal.goalName)
        assertEquals(context.getString(R.string.Travel), goal.goalCat)
        assertEquals(4, goal.goalTimeline)
        // Submitting opens ViewGoal for the new row, by its goalUID.
        val view = shadowOf(board).nextStartedActivity
        assertEquals(ViewGoal::class.java.name, view.component!!.className)
        assertEquals(goal.goalUID, view.getStringExtra("goalUID"))
        // Closes the goal dialog before the achievement dialog is opened.
        addGoal.dismiss()

        board.findViewById<View>(R.id.addWish_Dashboard).performClick()
        board.findViewById<View>(R.id.addAchVB).performClick()
        val addAch = waitFor { board.supportFragmentManager.fragments.firstOrNull { it is AddAchievement } as DialogFragment? }
        addAch.dialog!!.findViewById<EditText>(R.id.wishName).setText("Ran a marathon")
        // Category position 6 is stored as LifeGoals.
        addAch.dialog!!.findViewById<Spinner>(R.id.spinnerCat).setSelection(6)
        idle(100)
        addAch.dialog!!.findViewById<View>(R.id.submit).performClick()
        val ach = waitFor { stored(context, "achievement").singleOrNull() }
        assertEquals("Ran a marathon", ach.goalName)
        assertEquals(context.getString(R.string.LifeGoals), ach.goalCat)
        assertEquals(ach.goalUID, shadowOf(board).nextStartedActivity.getStringExtra("goalUID"))
        // The goals label still reads "1 goal", so the new achievement is not counted as a goal.
        assertEquals("1 goal", waitFor { board.findViewById<TextView>(R.id.goalTabVB).text.toString().takeIf { it == "1 goal" } })
    }

    @Test
    fun freePlanStopsAtSevenGoalsAndFiveAchievements() {
        val context = freshApp()
        seed(context)
        // Seven goals and five achievements are the free-plan limits named by the test.
        addGoals(context, "g1", "g2", "g3", "g4", "g5", "g6", "g7")
        addGoals(context, "a1", "a2", "a3", "a4", "a5", type = "achievement")
        val board = openBoard()
        boardTitles(board, 7)
        // At the limit, both add buttons open Premium with activity "vb" instead of a dialog.
        for (id in listOf(R.id.addWishVB, R.id.addAchVB)) {
            board.findViewById<View>(id).performClick()
            val premium = shadowOf(board).nextStartedActivity
            assertEquals(Premium::class.java.name, premium.component!!.className)
            assertEquals("vb", premium.getStringExtra("activity"))
        }
        idle(100)
        // No goal dialog was opened by either click.
        assertNull(board.supportFragmentManager.findFragmentByTag("newtask"))
        // Drains the rest of the started-activity queue until it returns null; no further Premium
        // start means each click started only one.
        assertTrue(generateSequence { shadowOf(board).nextStartedActivity }.none { it.component?.className == Premium::class.java.name })

        // Set paid by the test only: the same counts then open the dialogs.
        UserViewModel(board.application).updateUserType(1)
        // The premium banner hiding shows that the board has seen the new plan.
        waitFor { board.findViewById<View>(R.id.premiumMainVB).takeIf { it.visibility == View.GONE } }
        board.findViewById<View>(R.id.addWishVB).performClick()
        waitFor { board.supportFragmentManager.fragments.firstOrNull { it is AddGoal } }
        board.findViewById<View>(R.id.addAchVB).performClick()
        waitFor { board.supportFragmentManager.fragments.firstOrNull { it is AddAchievement } }
        assertTrue(generateSequence { shadowOf(board).nextStartedActivity }.none { it.component?.className == Premium::class.java.name })
    }

    @Test
    fun visualizeShowsTheChosenContentAtTheChosenSpeed() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read")
        addGoals(context, "Climbed", type = "achievement")
        // A gallery picture of "Run", as ViewGoal stores one in Pictures/vb.
        val png = File(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb").apply { mkdirs() }, "gal.png")
        // A 4×4 ARGB bitmap written as a PNG file.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        runBlocking {
            // One motivation, in category General.
            MotivationRoomDB.getDatabase(context).motivationDao().insertMotivation(
                DataMotivation("", "Keep going", "", "m1", 0, 1, context.getString(R.string.General)))
            // The gallery row points at gal.png and is tied to the goal with uid "uid-Run".
            GalleryRoomDB.getDatabase(context).galleryDao().insertGallery(GalleryData("gal.png", "", "", "gal", "uid-Run", "g1", 0))
        }
        val board = openBoard()
        boardTitles(board, 2)
        board.findViewById<View>(R.id.addWish_Dashboard).performClick()
        board.findViewById<View>(R.id.visualizeVB).performClick()
        val dv = waitFor { board.supportFragmentManager.fragments.firstOrNull { it is DialogVisualize } as DialogFragment? }
        val d = dv.dialog!!
        // Goals, motivations, goal pictures and autoplay are switched on; achievements stay off,
        // so "Climbed" gets no page.
        d.findViewById<CheckBox>(R.id.goalCheck).isChecked = true
        d.findViewById<CheckBox>(R.id.motCheck).isChecked = true
        d.findViewById<CheckBox>(R.id.goalImages).isChecked = true
        d.findViewById<CheckBox>(R.id.autoplay).isChecked = true
        // Speed 0 is the slowest setting; it gives the 3.5 s tick checked below.
        d.findViewById<SeekBar>(R.id.speed).progress = 0
        idle(100)
        d.findViewById<View>(R.id.startVisualizeCard).performClick()
        val intent = shadowOf(board).nextStartedActivity
        assertEquals(Visualize::class.java.name, intent.component!!.className)

        val viz = Robolectric.buildActivity(Visualize::class.java, intent).setup().get()
        val pager = viz.findViewById<ViewPager>(R.id.vizPager)
        // No track was chosen in the dialog, so music is off.
        assertFalse(viz.musicOn)
        // Goals, each followed by its gallery pictures, then motivations.
        val pages = (pager.adapter as VisualizePager).goals!!
        // Each goal is followed by its pictures, which have empty titles; motivations come last.
        assertEquals(listOf("Run", "", "Read", "Keep going"), pages.map { it.title })
        // The picture page carries the file name as its image URL.
        assertEquals("gal.png", pages[1].imageURL)
        fun shown() = pages[pager.currentItem].title
        // Speed 0 is 3.5 s a tick, from the first tick on (which stays on the first page).
        idle(6500)
        assertEquals("Run", shown())
        // At 7.1 s the second tick has moved to the picture page.
        idle(600)
        assertEquals("", shown())
        // At 10.6 s the third tick, due at 10.5 s, has moved on to "Read".
        idle(3500)
        assertEquals("Read", shown())
        // The "Read" page is also built as a pager child, not just selected.
        assertTrue((0 until pager.childCount).any { pager.getChildAt(it).findViewById<TextView>(R.id.vizTitle).text == "Read" })

        // Play toggles autoplay off.
        viz.findViewById<View>(R.id.play).performClick()
        // With autoplay off, 8 s pass without a page change.
        idle(8000)
        assertEquals("Read", shown())

        // Complete opens the board and finishes Visualize.
        viz.findViewById<View>(R.id.complete).performClick()
        assertEquals(VisionBoard::class.java.name, shadowOf(viz).nextStartedActivity.component!!.className)
        assertTrue(viz.isFinishing)
    }

    @Test
    fun visualizeWithNothingMatchingAutoplaysWithoutPagesAndBackReturns() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run")
        // The intent is built directly; with only a goal stored, the list value 2 yields no pages.
        val intent = android.content.Intent(context, Visualize::class.java)
            .putExtra("list", arrayListOf(2)).putExtra("speed", 2).putExtra("autoplay", true)
            .putExtra("music", context.getString(R.string.musicNone))
        val viz = Robolectric.buildActivity(Visualize::class.java, intent).setup().get()
        // Autoplay ticks for 5 s over an empty pager.
        idle(5000)
        assertEquals(0, viz.findViewById<ViewPager>(R.id.vizPager).adapter!!.count)
        // Back opens the board and finishes Visualize, as Complete does.
        viz.onBackPressed()
        assertEquals(VisionBoard::class.java.name, shadowOf(viz).nextStartedActivity.component!!.className)
        assertTrue(viz.isFinishing)
    }

    @Test
    fun visualizeMusicPlaysPausesAndPlaysAgain() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run")
        // No network here: every track is a one-minute local stand-in.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val board = openBoard()
        boardTitles(board, 1)
        board.findViewById<View>(R.id.addWish_Dashboard).performClick()
        board.findViewById<View>(R.id.visualizeVB).performClick()
        val d = waitFor { board.supportFragmentManager.fragments.firstOrNull { it is DialogVisualize } as DialogFragment? }.dialog!!
        val play = d.findViewById<ImageButton>(R.id.playV)
        val pause = d.findViewById<ImageButton>(R.id.pauseV)
        // Play stays hidden until a track is chosen.
        assertEquals(View.GONE, play.visibility)
        // Track position 1 is music1, as the intent extra below shows.
        d.findViewById<Spinner>(R.id.spinnerMusic).setSelection(1)
        idle(100)
        assertEquals(View.VISIBLE, play.visibility)
        // Play swaps to pause; pause and then play starts the preview again.
        play.performClick()
        assertEquals(View.VISIBLE, pause.visibility)
        pause.performClick()
        play.performClick()
        assertEquals(View.VISIBLE, pause.visibility)

        // At least one content kind is checked before starting.
        d.findViewById<CheckBox>(R.id.goalCheck).isChecked = true
        d.findViewById<View>(R.id.startVisualizeCard).performClick()
        val intent = shadowOf(board).nextStartedActivity
        // The chosen track's title travels to Visualize as the "music" extra.
        assertEquals(context.getString(R.string.music1), intent.getStringExtra("music"))
        val viz = Robolectric.buildActivity(Visualize::class.java, intent).setup().get()
        // A track in the extra turns music on in Visualize.
        assertTrue(viz.musicOn)
        // Back at the dialog, play starts the preview again.
        play.performClick()
        assertEquals(View.VISIBLE, pause.visibility)
    }

    @Test
    fun boardSchedulesTheDailyMotivationReminder() {
        val context = freshApp()
        seed(context)
        openBoard()
        // The shadow lists every alarm set on the AlarmManager.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // single() requires exactly one alarm whose PendingIntent targets AlarmReceiverMotivation.
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.component?.className == AlarmReceiverMotivation::class.java.name }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The trigger time, in local time, is expected at 9:00 with a one-day repeat.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, at.get(Calendar.MINUTE))
    }

    @Test
    fun dailyFirstWritesAppDataTheBoardCanUse() {
        val context = freshApp()
        // With no app-data row, Daily has to write one.
        seed(context, appData = false)
        addGoals(context, "Run")
        // Puts one motivation document in the Motivation collection before Daily opens.
        FirebaseFirestore.getInstance().collection("Motivation").document("1")
            .set(mapOf("motID" to 1, "motivationName" to "Keep going"))
        val daily = Robolectric.buildActivity(Daily::class.java).setup().get()
        val live = UserAppDataViewModel(daily.application).allGetter
        // An observer with no lifecycle keeps the LiveData active, so its value updates.
        live.observeForever { }
        val row = waitFor { live.value?.singleOrNull() }
        // The row holds a resource id, so the resolved colours are compared.
        assertEquals(context.getColor(R.color.t99e), context.getColor(row.color5))

        // The board then loads with the row that Daily wrote.
        val board = openBoard()
        assertEquals(listOf("Run"), boardTitles(board, 1))
        assertEquals(context.getColor(R.color.t99e), board.findViewById<TextView>(R.id.goalTabVB).currentTextColor)
    }

    @Test
    fun boardReturnedToKeepsOneConsentDialogAndOneDragHelper() {
        val context = freshApp()
        // Flow step 3 makes the board show DialogWhatsNew.
        seed(context, flow = 3)
        addGoals(context, "Run")
        val controller = Robolectric.buildActivity(VisionBoard::class.java).setup()
        val board = controller.get()
        boardTitles(board, 1)
        fun consents() = board.supportFragmentManager.fragments.filterIsInstance<DialogWhatsNew>().size
        // ItemTouchHelper adds itself as an item decoration when attached, so this counts the
        // attached helpers.
        fun helpers() = (0 until board.rv.itemDecorationCount).count { board.rv.getItemDecorationAt(it) is ItemTouchHelper }
        waitFor { consents().takeIf { it > 0 } }
        // Lets a second dialog show up if one were added.
        idle(200)
        assertEquals(1, consents())
        // Back from the terms page that the consent links to.
        controller.pause().stop().restart().resume()
        idle(200)
        // After the return there is still one dialog and one drag helper.
        assertEquals(1 to 1, consents() to helpers())
    }

    @Test
    fun aTappedCardsLoaderIsGoneOnReturn() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read")
        val controller = Robolectric.buildActivity(VisionBoard::class.java).setup()
        val board = controller.get()
        boardTitles(board, 2)
        // Visibility of each card's loaderGrid, in layout order.
        fun loaders() = (0 until board.rv.childCount).map { board.rv.getChildAt(it).findViewById<View>(R.id.loaderGrid).visibility }
        // Tapping the first card opens ViewGoal and shows that card's loader.
        board.rv.getChildAt(0).findViewById<View>(R.id.cards).performClick()
        assertEquals(ViewGoal::class.java.name, shadowOf(board).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, loaders()[0])
        // Coming back to the board re-runs start and resume.
        controller.pause().stop().restart().resume()
        boardTitles(board, 2)
        // The elvis branch idles 50 ms between polls so the looper moves on while waiting for both
        // loaders to hide.
        assertEquals(listOf(View.GONE, View.GONE), waitFor { loaders().takeIf { it == listOf(View.GONE, View.GONE) } ?: run { idle(50); null } })
    }

    @Test
    fun visualizePausedBeforeItsFirstTickStaysAndLeavingEndsTheSlideshow() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run", "Read", "Rest")
        val intent = android.content.Intent(context, Visualize::class.java)
            .putExtra("list", arrayListOf(1)).putExtra("speed", 2).putExtra("autoplay", true)
            .putExtra("music", context.getString(R.string.musicNone))
        val controller = Robolectric.buildActivity(Visualize::class.java, intent).setup()
        val viz = controller.get()
        val pager = viz.findViewById<ViewPager>(R.id.vizPager)
        // Pausing before the first tick is due.
        viz.findViewById<View>(R.id.play).performClick()
        idle(5000)
        // Still on page 0 after 5 s, so the pause held.
        assertEquals(0, pager.currentItem)
        viz.findViewById<View>(R.id.play).performClick()
        // After play resumes, the slide moves within 3.1 s.
        idle(3100)
        assertEquals(1, pager.currentItem)
        controller.pause().stop().destroy()
        // After destroy the handler holds no pending tick, so the slideshow has ended.
        assertFalse(viz.handler.hasCallbacks(viz.runnable!!))
    }

    @Test
    fun musicPlaysOnAfterAReturnToVisualizeAndEndsWithItsScreens() {
        val context = freshApp()
        seed(context)
        addGoals(context, "Run")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Reads the private mediaPlayer field by reflection from either Visualize or
        // DialogVisualize.
        fun player(owner: Any) = owner.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(owner) as MediaPlayer?
        val intent = android.content.Intent(context, Visualize::class.java)
            .putExtra("list", arrayListOf(1)).putExtra("autoplay", false).putExtra("music", context.getString(R.string.music1))
        val controller = Robolectric.buildActivity(Visualize::class.java, intent).setup()
        // Leaving and coming back to Visualize.
        controller.pause().stop().restart().resume()
        // The track is still playing after the return.
        assertTrue(player(controller.get())!!.isPlaying)
        // Ending Visualize before the board is opened.
        controller.pause().stop().destroy()

        // The preview of the Visualize dialog ends when the dialog is closed.
        val board = openBoard()
        boardTitles(board, 1)
        board.findViewById<View>(R.id.addWish_Dashboard).performClick()
        board.findViewById<View>(R.id.visualizeVB).performClick()
        val dv = waitFor { board.supportFragmentManager.fragments.firstOrNull { it is DialogVisualize } as DialogFragment? }
        dv.dialog!!.findViewById<Spinner>(R.id.spinnerMusic).setSelection(1)
        idle(100)
        dv.dialog!!.findViewById<View>(R.id.playV).performClick()
        // The dialog's own player plays the preview.
        val preview = player(dv)!!
        assertTrue(preview.isPlaying)
        // Closing the dialog.
        dv.dismiss()
        idle(100)
        // END is the state of a released player, so closing the dialog released the preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).state)
    }
}

/*
 * Runs the first-run screens as Robolectric activities and checks what each leaves behind. Tests
 * seed Room through the view models and Firestore through document, build a screen with setup(),
 * click its views, and then poll with settle or waitFor until the expected screen, toast, list
 * row, dialog or stored row appears. settle steps the paused main looper by one frame per try, so
 * observers, layouts and fragment transactions get to run between checks. started and next skip
 * the permission-request intents Robolectric records, so they return the real next screen.
 */
package com.q61.vb

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Intro.IntroVisionBoard
import com.q61.vb.Plan.PlanPicker
import com.q61.vb.Starter.DataTerms
import com.q61.vb.Starter.DialogData
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** The first run: splash, consent, start guide, intro screens and what's new on the board. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    /**
     * Shared by all tests. Room, preferences and system services are all reached through it.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The rows [live] holds once [until] accepts them (by default, once it holds any). */
    private fun <T> rows(live: LiveData<List<T>>, until: (List<T>) -> Boolean = { it.isNotEmpty() }): List<T> {
        // An empty observer keeps the LiveData active, since Room only runs its query while the
        // LiveData is observed.
        live.observeForever { }
        // takeIf turns a list the condition rejects into null, so settle keeps trying.
        return settle { live.value?.takeIf(until) }
    }

    /** The next screen started (the system's permission dialog aside), or null. */
    private fun started(activity: android.app.Activity): Intent? {
        var intent = shadowOf(activity).nextStartedActivity
        // Robolectric records a permission request as a started activity with this action, so
        // those are drained to reach the screen that follows.
        while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(activity).nextStartedActivity
        return intent
    }

    /**
     * Unlike started, this keeps polling and fails if no screen is started within settle's tries.
     */
    private fun next(activity: android.app.Activity): Intent = settle { started(activity) }

    /** As waitFor, but longer and letting the clock run, so that views are laid out and lists get their rows. */
    private fun <T> settle(get: () -> T?): T {
        // 1000 tries advance the clock by up to 16 seconds of looper time, with a 10 ms sleep each
        // try so that background threads can progress.
        repeat(1000) {
            // Runs whatever is due in the next 16 ms on the main looper, about one frame.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            get()?.let { return it }
            Thread.sleep(10)
        }
        // Reached only when get returned null on every try.
        throw AssertionError("nothing arrived")
    }

    /**
     * A holder exists only once the list has laid out that position, so a missing row keeps settle
     * polling.
     */
    private fun row(rv: RecyclerView, position: Int = 0): View = settle { rv.findViewHolderForAdapterPosition(position)?.itemView }

    private inline fun <reified T : Fragment> shown(activity: FragmentActivity): T =
        settle { activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull() }

    /** A drag of the first row onto the second, as the list's ItemTouchHelper hands it on: onMove, then clearView at the drop. */
    private fun dragFirstOntoSecond(rv: RecyclerView) {
        // ItemTouchHelper attaches itself as an item decoration, so the one decoration of that
        // type is the list's helper.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is a private field of ItemTouchHelper, read by reflection to call it
        // directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Waits until the second row exists, because onMove needs both holders.
        row(rv, 1)
        val first = rv.findViewHolderForAdapterPosition(0)!!
        // onMove reorders the adapter, and clearView is the drop the screens answer by storing the
        // new positions read later through the steps' LiveData.
        callback.onMove(rv, first, rv.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(rv, first)
    }

    private fun document(collection: String, id: String, fields: Map<String, Any>) {
        // set returns a Task that is not awaited here; screens read the data later from Firestore.
        FirebaseFirestore.getInstance().collection(collection).document(id).set(fields)
    }

    /** A motivation idea in Firestore whose picture is a small file this test writes. */
    private fun motivationIdea() {
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val png = File(app.cacheDir, "mot.png")
        // Quality 100 is passed, as compress requires one, though PNG output is lossless either
        // way.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        document("Motivation", "m1", mapOf("imagePath" to "file://" + png.path, "motivationName" to "Keep going",
            "motivationDescription" to "", "motivationUID" to "m1", "type" to 1, "cat" to "Life", "motID" to 1, "count" to 0))
    }

    private fun goal(uid: String, name: String, timeline: Int) =
        GoalsData(name, "", "", "Sample", "", app.getString(R.string.General), "Medium", uid, timeline, "goal", "", 0, 0, 0, 0, 0)

    private fun step(uid: String, name: String) =
        DataSteps("Read more", 5, "", name, "", "", app.getString(R.string.General), uid, "g1", 1, 0, 0, "incomplete", 0, 999, 0)

    /**
     * Seeds the single user row with the given flow and the app-data row with theme 99, then waits
     * for both. This way VisionBoard reads them as soon as it starts.
     */
    private fun user(flow: Int) {
        UserViewModel(app).insert(DataUser("01/1/2024", "", "", 0, 0, 0, 0, "", "", flow))
        UserAppDataViewModel(app).insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e,
            1, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
        rows(UserViewModel(app).allUserInfo)
        rows(UserAppDataViewModel(app).allGetter)
    }

    @Test
    fun signedInUserWithInternetSkipsTheSplash() {
        freshApp()
        FirebaseAuth.getInstance().signInAnonymously()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity goes straight to the board and closes itself.
        assertEquals(VisionBoard::class.java.name, next(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun offlineSplashWarnsAndSignInWaitsForInternet() {
        freshApp()
        FirebaseAuth.getInstance().signInAnonymously()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be put back later.
        val network = cm.activeNetworkInfo
        // With no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val signIn = waitFor { main.findViewById<View>(R.id.gsignIn) }
        assertEquals("Oops please check your internet connection", ShadowToast.getTextOfLatestToast())

        signIn.performClick()
        // The click adds a second toast, and no screen may start.
        waitFor { ShadowToast.shownToastCount().takeIf { it == 2 } }
        assertNull(shadowOf(main).nextStartedActivity)

        shadowOf(cm).setActiveNetworkInfo(network)
        signIn.performClick()
        assertEquals(VisionBoard::class.java.name, next(main).component!!.className)
        // The loader stays visible while the app moves on to the board.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loaderConMA).visibility)
    }

    @Test
    fun consentLeftUntickedStaysOnDataTerms() {
        freshApp()
        val terms = Robolectric.buildActivity(DataTerms::class.java).setup().get()
        terms.findViewById<View>(R.id.dpGo).performClick()
        assertNull(shadowOf(terms).nextStartedActivity)
        // The checkbox text turns to the warning color while consent is missing.
        assertEquals(app.getColor(R.color.colorWarning), terms.findViewById<CheckBox>(R.id.tcCheck).currentTextColor)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please read & agree"))
    }

    @Test
    fun tickedConsentGoesOnToTheStartGuide() {
        freshApp()
        val terms = Robolectric.buildActivity(DataTerms::class.java).setup().get()
        terms.findViewById<View>(R.id.tcCheck).performClick()
        terms.findViewById<View>(R.id.dpGo).performClick()
        // Clicking the checkbox first ticks it, so go moves on.
        assertEquals(StartGuide::class.java.name, next(terms).component!!.className)

        terms.findViewById<View>(R.id.goTerms).performClick()
        // The terms and privacy links open as intents that carry the link as their data.
        assertEquals(app.getString(R.string.termslink), next(terms).dataString)
        terms.findViewById<View>(R.id.goPrivacy).performClick()
        assertEquals(app.getString(R.string.privacylink), next(terms).dataString)
        terms.findViewById<View>(R.id.goMoreData).performClick()
        waitFor { terms.supportFragmentManager.fragments.filterIsInstance<DialogData>().firstOrNull() }

        // Back returns to MainActivity and closes the consent screen.
        terms.onBackPressed()
        assertEquals(MainActivity::class.java.name, next(terms).component!!.className)
        assertTrue(terms.isFinishing)
    }

    @Test
    fun startGuideSignsInStoresThePinSeedsTheUserAndOffersPremium() {
        freshApp()
        // The sample achievement's picture comes from the network; its download is not run here.
        ShadowPausedAsyncTask.overrideExecutor { }
        // The key is read before the guide runs so that the check near the end can see it was
        // replaced.
        val key = app.getSharedPreferences("nnq", Context.MODE_PRIVATE).getString("key", null)
        val guide = Robolectric.buildActivity(StartGuide::class.java).setup().get()
        // The guide has five pages.
        assertEquals(5, guide.findViewById<ViewPager>(R.id.sgVPcontainer).adapter!!.count)

        guide.findViewById<View>(R.id.sgGo).performClick()
        // The storage permission is asked for, and the user allows it.
        val asked = waitFor { shadowOf(guide).lastRequestedPermission }
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The result is delivered by hand after the grant, as the system would deliver it.
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val premium = next(guide)
        assertEquals(Premium::class.java.name, premium.component!!.className)
        // The Premium screen gets an empty "activity" extra when it is opened from the guide.
        assertEquals("", premium.getStringExtra("activity"))
        assertTrue(guide.isFinishing)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The pin document is stored under the signed-in user's uid.
        val task = FirebaseFirestore.getInstance().collection("189f9j4nifinr").document(uid).get()
        // Polls until the read completes, then maps it to Pin.
        val pin = waitFor<DocumentSnapshot> { if (task.isComplete) task.result else null }.toObject(Pin::class.java)!!
        assertEquals(uid, pin.UID)
        // Both the serial and the pin are 36 characters long.
        assertEquals(36, pin.Serial!!.length)
        assertEquals(36, pin.Pin!!.length)

        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        // Exactly three notification channels exist, each prefixed with the package name.
        assertEquals(setOf("Rituals", "Routines", "Motivation").map { "com.q61.vb-$it" }.toSet(), channels.toSet())
        assertFalse(key == app.getSharedPreferences("nnq", Context.MODE_PRIVATE).getString("key", null))

        val user = rows(UserViewModel(app).allUserInfo).single()
        // The guide leaves the user at flow 4 with user type 0.
        assertEquals(4, user.userFlow)
        assertEquals(0, user.userType)
        // Waits until itemString3 holds the consent text, since the app-data row may land before
        // that value is written.
        val data = rows(UserAppDataViewModel(app).allGetter) { it.singleOrNull()?.itemString3?.isNotEmpty() == true }.single()
        assertEquals(99, data.theme)
        assertTrue(data.itemString3.contains("has read agreed and consented"))
        // The sample achievement Ach1 comes with two steps of its own.
        val ach = rows(GoalsViewModel(app).getAllGoals("achievement")).single()
        assertEquals("Ach1", ach.goalUID)
        val steps = rows(StepsViewModel(app).allSteps) { it.size == 2 }
        assertTrue(steps.all { it.goalUID == "Ach1" })
    }

    @Test
    fun introBoardTakesUpToThreeGoalsThenGoesOnToThePlanner() {
        freshApp()
        ShadowPausedAsyncTask.overrideExecutor { }
        document("GoalIdeas", "idea1", mapOf("goalName" to "Learn to swim", "goalUID" to "idea1", "goalCat" to "General", "catType" to 1))
        val board = Robolectric.buildActivity(IntroVisionBoard::class.java).setup().get()
        board.findViewById<View>(R.id.introNextIVB).performClick()
        assertEquals("Pick or add a goal to move forward", ShadowToast.getTextOfLatestToast())
        // With no goal picked, next shows a toast and starts nothing.
        assertNull(started(board))

        val idea = row(board.findViewById(R.id.rvGoalIdeas))
        assertEquals("Learn to swim", idea.findViewById<TextView>(R.id.title).text.toString())
        idea.findViewById<View>(R.id.cards).performClick()
        // The idea's detail dialog gets the idea id under "key".
        assertEquals("idea1", shown<ViewGoalIdea>(board).requireArguments().getString("key"))
        shown<ViewGoalIdea>(board).dismiss()

        board.findViewById<View>(R.id.ivbAddGoal).performClick()
        val add = shown<IntroAddGoal>(board)
        val dialog = add.dialog!!
        dialog.findViewById<EditText>(R.id.wishName).setText("Run a marathon")
        // Spinner position 4 is read as the one-year choice, which is stored as timeline 5.
        dialog.findViewById<Spinner>(R.id.spinnerTAW).setSelection(4)
        // Waits for the spinner's selection listener to set the dialog's time before submitting.
        settle { add.time?.takeIf { it == app.getString(R.string.oneyear) } }
        dialog.findViewById<View>(R.id.submit).performClick()
        val added = rows(GoalsViewModel(app).getAllGoals("goal")).single()
        assertEquals("Run a marathon", added.goalName)
        assertEquals(5, added.goalTimeline)

        GoalsViewModel(app).insert(goal("g2", "Read more", 3))
        GoalsViewModel(app).insert(goal("g3", "Save money", 4))
        // The goals added through the view model raise the board's count to three, the limit for
        // adding.
        settle { board.goalCount.takeIf { it == 3 } }
        board.findViewById<View>(R.id.ivbAddGoal).performClick()
        assertEquals("Add up to 3 goals here, you can add more later", ShadowToast.getTextOfLatestToast())
        board.findViewById<View>(R.id.introNextIVB).performClick()
        assertEquals(IntroPlanner::class.java.name, next(board).component!!.className)
    }

    @Test
    fun plannerNeedsThreeStepsAndStoresDragsAndTicks() {
        freshApp()
        GoalsViewModel(app).insert(goal("g1", "Read more", 5))
        rows(GoalsViewModel(app).allGoals)
        val planner = Robolectric.buildActivity(IntroPlanner::class.java).setup().get()
        // Before any step exists, next only shows a toast.
        planner.findViewById<View>(R.id.introNextIP).performClick()
        assertEquals("Tap on a goal & add a new step to move forward", ShadowToast.getTextOfLatestToast())

        for (n in 1..3) {
            // Each pass takes the first goal card inside the first outer row and adds one step
            // there.
            val card = row(row(planner.findViewById(R.id.rvGoalsPlan)).findViewById(R.id.rvGoalsTPlan))
            card.findViewById<EditText>(R.id.stepAddToday).setText("Chapter $n")
            card.findViewById<View>(R.id.addStepPP).performClick()
            // Waits for the nth step to be stored, so the next pass starts from a settled list.
            rows(StepsViewModel(app).allSteps) { it.size == n }
        }
        settle { planner.taskCompleted.takeIf { it } }
        planner.findViewById<View>(R.id.introNextIP).performClick()
        assertEquals(IntroMotivation::class.java.name, next(planner).component!!.className)

        // The title card shows the plan list holding the three steps.
        planner.findViewById<View>(R.id.titlePlannerCard).performClick()
        val plan = planner.findViewById<RecyclerView>(R.id.rvPlan)
        settle { plan.adapter?.itemCount?.takeIf { it == 3 } }
        val first = row(plan).findViewById<TextView>(R.id.stepsText).text.toString()
        dragFirstOntoSecond(plan)
        // The dragged step now sits at planpos 1.
        rows(StepsViewModel(app).allSteps) { s -> s.single { it.stepName == first }.planpos == 1 }
        // After the drag, the first row holds the other step, which is the one ticked.
        val ticked = row(plan).findViewById<TextView>(R.id.stepsText).text.toString()
        row(plan).findViewById<View>(R.id.unCheck).performClick()
        // The same pattern the stored completed value is matched against: day, month without
        // padding, and a four-digit year.
        val today = SimpleDateFormat("dd/M/yyyy").format(Date())
        rows(StepsViewModel(app).allSteps) { s -> s.single { it.stepName == ticked }.completed == today }
    }

    @Test
    fun motivationNeedsAQuoteThenGoesOnToRituals() {
        freshApp()
        ShadowPausedAsyncTask.overrideExecutor { }
        motivationIdea()
        val mot = Robolectric.buildActivity(IntroMotivation::class.java).setup().get()
        mot.findViewById<View>(R.id.introNextIM).performClick()
        assertEquals("Add a quote to move forward", ShadowToast.getTextOfLatestToast())

        row(mot.findViewById(R.id.rvIdeasMot)).findViewById<View>(R.id.cards).performClick()
        shown<DialogueMotivationView>(mot).dialog!!.findViewById<View>(R.id.favMotivation).performClick()
        val saved = rows(MotivationViewModel(app).allMotivation).single()
        assertEquals("m1", saved.motivationUID)
        assertEquals("Keep going", saved.motivationName)
        settle { mot.taskCompleted.takeIf { it } }
        mot.findViewById<View>(R.id.introNextIM).performClick()
        assertEquals(IntroRituals::class.java.name, next(mot).component!!.className)
    }

    @Test
    fun ritualsNeedOneThenScheduleItAndGoOnToToday() {
        freshApp()
        ShadowPausedAsyncTask.overrideExecutor { }
        // A Firestore ritual idea due every day at 07:30.
        document("Rituals", "r1", mapOf("imagePath" to "", "goalName" to "", "goalTimeline" to "", "goalDescription" to "",
            "ritualName" to "Morning walk", "ritualDescription" to "Ten minutes outside", "days" to "1234567", "ritualUID" to "r1",
            "goalUID" to "", "type" to 1, "completed" to "", "ritGoal" to "", "cat" to "Health", "time" to "07:30"))
        val rit = Robolectric.buildActivity(IntroRituals::class.java).setup().get()
        rit.findViewById<View>(R.id.introNextIR).performClick()
        assertEquals("Add a ritual to move forward", ShadowToast.getTextOfLatestToast())

        row(rit.findViewById(R.id.rvIdeasRit)).findViewById<View>(R.id.addRitIdeas).performClick()
        val saved = rows(RitualsViewModel(app).allRituals).single()
        assertEquals("r1", saved.ritualUID)
        assertEquals("Morning walk", saved.ritualName)
        settle { rit.taskCompleted.takeIf { it } }
        rit.findViewById<View>(R.id.introNextIR).performClick()
        assertEquals(IntroDaily::class.java.name, next(rit).component!!.className)
        // Finishing the rituals step leaves at least one alarm scheduled.
        settle { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.takeIf { it.isNotEmpty() } }
    }

    @Test
    fun todayNeedsAPickedStepStoresItsOrderAndClearsOldRitualTicks() {
        freshApp()
        motivationIdea()
        StepsViewModel(app).insertSteps(step("s1", "Chapter 1"))
        StepsViewModel(app).insertSteps(step("s2", "Chapter 2"))
        // A ritual with count 3 and a completed value from long ago.
        RitualsViewModel(app).insertRituals(DataRituals("", "", "", "Morning walk", "", "1234567", "r1", "", 1, 3, "01/1/2000", "", "Health", "07:30"))
        rows(StepsViewModel(app).allSteps) { it.size == 2 }
        val daily = Robolectric.buildActivity(IntroDaily::class.java).setup().get()
        // Waits until the motivation text shows the stored quote, which means the screen has
        // loaded.
        settle { daily.findViewById<TextView>(R.id.motGoTextD).text.toString().takeIf { it == "Keep going" } }
        // Opening today clears the old completed value but keeps the count at 3.
        val ritual = rows(RitualsViewModel(app).allRituals) { it.single().completed == "" }.single()
        assertEquals(3, ritual.count)
        daily.findViewById<View>(R.id.goNext).performClick()
        assertEquals("Pick a step to move forward", ShadowToast.getTextOfLatestToast())

        daily.findViewById<View>(R.id.planPicker).performClick()
        val picker = shown<PlanPicker>(daily).dialog!!.findViewById<RecyclerView>(R.id.allChoose)
        row(picker, 0).findViewById<View>(R.id.addStep).performClick()
        row(picker, 1).findViewById<View>(R.id.addStep).performClick()
        // Each picked step is stored with type 2.
        rows(StepsViewModel(app).allSteps) { s -> s.all { it.type == 2 } }
        settle { daily.taskCompleted.takeIf { it } }

        val plan = daily.findViewById<RecyclerView>(R.id.rvPlanD)
        settle { plan.adapter?.itemCount?.takeIf { it == 2 } }
        val first = row(plan).findViewById<TextView>(R.id.stepsText).text.toString()
        dragFirstOntoSecond(plan)
        // The drag stores the dragged step at dailypos 1.
        rows(StepsViewModel(app).allSteps) { s -> s.single { it.stepName == first }.dailypos == 1 }
        daily.findViewById<View>(R.id.goNext).performClick()
        assertEquals(IntroFinal::class.java.name, next(daily).component!!.className)
    }

    @Test
    fun finalScreenVisualizesOrOpensTheBoard() {
        freshApp()
        val last = Robolectric.buildActivity(IntroFinal::class.java).setup().get()
        last.findViewById<View>(R.id.visualize).performClick()
        shown<DialogVisualize>(last)
        last.findViewById<View>(R.id.goVB).performClick()
        assertEquals(VisionBoard::class.java.name, next(last).component!!.className)
    }

    @Test
    fun everyIntroScreenSkipsToTheBoard() {
        freshApp()
        ShadowPausedAsyncTask.overrideExecutor { }
        motivationIdea()
        for (screen in listOf(IntroVisionBoard::class.java, IntroPlanner::class.java, IntroMotivation::class.java,
                IntroRituals::class.java, IntroDaily::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(R.id.skip).performClick()
            // The screen's simple name labels the failure so the failing screen can be seen.
            assertEquals(screen.simpleName, VisionBoard::class.java.name, next(activity).component!!.className)
        }
    }

    @Test
    fun whatsNewShowsItsPagesAtStepFourAndMovesTheStepOn() {
        freshApp()
        user(4)
        val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
        val news = shown<DialogWhatsNew>(board).dialog!!
        // At flow 4, the dialog shows five pages and keeps the consent part hidden.
        assertEquals(5, news.findViewById<ViewPager>(R.id.wnPagerCon).adapter!!.count)
        assertEquals(View.GONE, news.findViewById<View>(R.id.newtcCon).visibility)
        // Showing the pages moves the stored flow on to 5.
        rows(UserViewModel(app).allUserInfo) { it.single().userFlow == 5 }
        news.findViewById<View>(R.id.close).performClick()
        assertFalse(news.isShowing)
    }

    @Test
    fun consentOnTheBoardStaysUntilTickedAndIsStored() {
        freshApp()
        user(3)
        val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
        val consent = shown<DialogWhatsNew>(board).dialog!!
        // At flow 3, the dialog opens as consent with no close button.
        assertEquals(View.GONE, consent.findViewById<View>(R.id.close).visibility)
        // A full back press, down then up, leaves the dialog open.
        consent.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        consent.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        consent.findViewById<View>(R.id.dpGo).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please read & agree"))
        assertTrue(consent.isShowing)

        consent.findViewById<View>(R.id.tcCheck).performClick()
        consent.findViewById<View>(R.id.dpGo).performClick()
        assertFalse(consent.isShowing)
        // Only ticked consent moves the flow to 5 and stores the consent text.
        rows(UserViewModel(app).allUserInfo) { it.single().userFlow == 5 }
        rows(UserAppDataViewModel(app).allGetter) { it.single().itemString3.contains("has read agreed and consented") }
    }

    @Test
    fun aQuoteTakenOutOfTheSavedOnesIsOfferedToSaveAgain() {
        freshApp()
        ShadowPausedAsyncTask.overrideExecutor { }
        motivationIdea()
        val mot = Robolectric.buildActivity(IntroMotivation::class.java).setup().get()
        val ideas = mot.findViewById<RecyclerView>(R.id.rvIdeasMot)
        row(ideas).findViewById<View>(R.id.cards).performClick()
        val first = shown<DialogueMotivationView>(mot)
        first.dialog!!.findViewById<View>(R.id.favMotivation).performClick()
        settle { mot.taskCompleted.takeIf { it } }
        // The second button takes the saved quote out again, and the step reads incomplete.
        first.dialog!!.findViewById<View>(R.id.favMotivation2).performClick()
        settle { mot.taskCompleted.takeIf { !it } }

        val all = ideas.adapter
        mot.findViewById<View>(R.id.lifeMotTab).performClick()
        // Switching to the Life tab gives the list a new adapter.
        settle { ideas.adapter?.takeIf { it !== all } }
        row(ideas).findViewById<View>(R.id.cards).performClick()
        // A new dialog instance, not the first one.
        val again = settle { mot.supportFragmentManager.fragments.filterIsInstance<DialogueMotivationView>().lastOrNull()?.takeIf { it !== first } }
        // The save button is offered again for the quote that was taken out.
        assertEquals(View.VISIBLE, again.dialog!!.findViewById<View>(R.id.favMotivation).visibility)
    }

    @Test
    fun plannerRowsRedrawnForANewGoalComeBackFoldedAndLeaveTheirOldListsAndBars() {
        freshApp()
        GoalsViewModel(app).insert(goal("g1", "Read more", 5))
        rows(GoalsViewModel(app).allGoals)
        val planner = Robolectric.buildActivity(IntroPlanner::class.java).setup().get()
        fun goals() = row(planner.findViewById(R.id.rvGoalsPlan)).findViewById<RecyclerView>(R.id.rvGoalsTPlan)
        // The goal list's adapter and row from before the new goals arrive.
        val oldList = settle { goals().adapter }
        val oldRow = row(goals())
        // Unfolds the first row, so the next check shows the new list does not keep that state.
        oldRow.findViewById<View>(R.id.showSteps).performClick()

        GoalsViewModel(app).insert(goal("g2", "Save money", 5))
        // A new goal gives the row a new goal-list adapter with both goals.
        settle { goals().adapter?.takeIf { it !== oldList && it.itemCount == 2 } }
        assertEquals(View.VISIBLE, row(goals()).findViewById<View>(R.id.showSteps).visibility)
        // The new row comes back folded: its unfold button is shown and its steps area is hidden.
        assertEquals(View.GONE, row(goals()).findViewById<View>(R.id.subCon).visibility)

        GoalsViewModel(app).insert(goal("g3", "Run a marathon", 5))
        StepsViewModel(app).insertSteps(step("s1", "Chapter 1"))
        settle { goals().takeIf { it.adapter?.itemCount == 3 }?.findViewHolderForAdapterPosition(0)
            ?.itemView?.findViewById<TextView>(R.id.progressText)?.text?.toString()?.takeIf { it == "0/1 complete" } }
        // The old adapter never received the third goal.
        assertTrue(oldList.itemCount < 3)
        // The old row's progress bar keeps its old text.
        assertEquals("0/0 complete", oldRow.findViewById<TextView>(R.id.progressText).text.toString())
    }

    @Test
    fun todaysRitualsShowTheirTimesWhenScrolledTo() {
        freshApp()
        motivationIdea()
        for (n in 1..6) RitualsViewModel(app).insertRituals(DataRituals("", "", "", "Ritual $n", "", "1234567", "r$n", "", 1, 0, "",
            "", "Health", if (n <= 3) "" else "0$n:00"))
        rows(RitualsViewModel(app).allRituals) { it.size == 6 }
        val rituals = Robolectric.buildActivity(IntroDaily::class.java).setup().get().findViewById<RecyclerView>(R.id.rvRitD)
        for (p in 0 until 6) {
            // Scrolling binds the row, so row can find its holder.
            rituals.scrollToPosition(p)
            // Rituals with no time hide their time view.
            assertEquals("ritual $p", if (p < 3) View.GONE else View.VISIBLE, row(rituals, p).findViewById<View>(R.id.ritTime).visibility)
        }
    }

    @Test
    fun todayWithNoMotivationsStoredStillOpensAndAsksForAStep() {
        freshApp()
        val daily = Robolectric.buildActivity(IntroDaily::class.java).setup().get()
        // With no motivation stored, the screen still opens and still asks for a step.
        daily.findViewById<View>(R.id.goNext).performClick()
        assertEquals("Pick a step to move forward", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun quotesWithNoneStoredHideTheirLoader() {
        freshApp()
        val quotes = Robolectric.buildActivity(IntroMotivation::class.java).setup().get()
        // With no quotes stored, the loader is hidden.
        settle { quotes.findViewById<View>(R.id.loaderBG_Mot).takeIf { it.visibility == View.GONE } }
    }
}

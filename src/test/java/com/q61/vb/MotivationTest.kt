/*
 * Drives the Motivation screens under Robolectric against a fresh app. The test data lives in two
 * places: a Room database, read through rows(), and a Firestore "Motivation" collection, written
 * by idea(). Saved rows show in the favourites list and ideas in the ideas tab, and each test
 * checks what the screens list, store, share or notify. The helpers work together: shown() forces
 * a layout so the RecyclerView rows exist, open() taps a row, viewDialog() finds the dialog
 * fragment tagged "newtask", and menuItem() answers the latest popup menu. Loading runs off the
 * main thread, so results are polled through waitFor with lambdas that return null until the
 * expected state holds; settle() gives background work a fixed time when there is nothing to poll
 * for.
 */
package com.q61.vb

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import kotlin.concurrent.thread

/** The Motivation screen, adding, editing and viewing a motivation, and the daily motivation notification. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MotivationTest {
    /**
     * Set in setUp before each test; the helpers resolve services, files and databases through it.
     */
    private lateinit var app: Application
    /**
     * life and wealth are category labels read from string resources, so the assertions match
     * whatever text those resources hold.
     */
    private lateinit var life: String
    private lateinit var wealth: String

    @Before
    fun setUp() {
        app = freshApp() as Application
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        life = app.getString(R.string.motIdeasLife)
        wealth = app.getString(R.string.motIdeasMoney)
        // The theme row StartGuide stores; Motivation fills its favourites tab when it arrives.
        UserAppDataViewModel(app).insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d,
            R.color.t99e, 1, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
    }

    @Test
    fun favouritesAndIdeasTabsListTheirMotivations() {
        // A file URI in the cache dir, so the idea's picture is read from local storage.
        val url = Uri.fromFile(png("idea.png")).toString()
        // "none" is the imagePath that the add screen stores when no picture is chosen, as the
        // test at 364 checks.
        save("s1", "Keep going", "none", life)
        idea("i1", "Dream big", life, 1, url)
        // Two ideas in different categories, with motID 1 and 2. The ideas tab is expected to list
        // both in that order, and the life tab only the first.
        idea("i2", "Save more", wealth, 2, url)
        val screen = Robolectric.buildActivity(Motivation::class.java).setup()
        val m = screen.get()
        // takeIf turns any other list into null, so the wait ends only when the favourites list
        // shows exactly this one title.
        waitFor { shown(m, R.id.rvFavMot).takeIf { it == listOf("Keep going") } }

        m.findViewById<View>(R.id.ideasMotTabCard).performClick()
        waitFor { shown(m, R.id.rvIdeasMot).takeIf { it == listOf("Dream big", "Save more") } }
        m.findViewById<View>(R.id.lifeMotTab).performClick()
        waitFor { shown(m, R.id.rvIdeasMot).takeIf { it == listOf("Dream big") } }

        // Coming back to the screen (e.g. from Premium) keeps the open tab.
        screen.pause().stop().restart().start().resume()
        // Runs the queued main-looper tasks so the resumed screen has applied its state before the
        // visibility checks.
        idle()
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.rvMotIdeasCon).visibility)
        assertEquals(View.GONE, m.findViewById<View>(R.id.rvMotFaveCon).visibility)
    }

    @Test
    fun addedMotivationWithPhonePictureIsStoredAndListed() {
        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        m.findViewById<View>(R.id.addMot).performClick()
        // Robolectric only records the start intent, so it is replayed here into a real
        // AddMotivation.
        val add = Robolectric.buildActivity(AddMotivation::class.java, shadowOf(m).nextStartedActivity).setup().get()
        shadowOf(add).clearNextStartedActivities() // its storage permission request
        add.findViewById<EditText>(R.id.affirmAdd).setText("Stay curious")
        select(add.findViewById(R.id.spinnerCatAM), life)
        add.findViewById<View>(R.id.editDone2).performClick()
        // Chooses "phone" in the picture popup opened by editDone2; this must start an ACTION_PICK
        // for a result, which is then answered with a local PNG.
        menuItem(R.id.phone)
        val pick = shadowOf(add).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(add).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(png("pick.png"))))

        add.findViewById<View>(R.id.submitMotivation).performClick()
        // singleOrNull gives null for zero rows and also for more than one, so this waits until
        // exactly one row exists.
        val row = waitFor { rows().singleOrNull() }
        assertEquals(listOf("Stay curious", life), listOf(row.motivationName, row.cat))
        // imagePath is relative to the vb pictures folder; a non-empty file there shows the picked
        // picture was copied in, not just referenced.
        assertTrue(File(vb(), row.imagePath).length() > 0)
        // Replays AddMotivation's return intent into a new Motivation, which must list the new
        // title.
        val back = Robolectric.buildActivity(Motivation::class.java, shadowOf(add).nextStartedActivity).setup().get()
        waitFor { shown(back, R.id.rvFavMot).takeIf { it == listOf("Stay curious") } }
    }

    @Test
    fun editFromTheViewMenuChangesTextAndCategoryAndKeepsThePicture() {
        // The picture file must exist in vb before its name is stored as the row's imagePath.
        png("keep.webp", vb())
        // The category AddMotivation stores when none is chosen; it is not in EditMotivation's list.
        save("s1", "Old words", "keep.webp", app.getString(R.string.motIdeas))
        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        open(m, R.id.rvFavMot, 0)
        viewDialog(m).findViewById<View>(R.id.viewMotMenu).performClick()
        menuItem(R.id.edit)

        val edit = Robolectric.buildActivity(EditMotivation::class.java, shadowOf(m).nextStartedActivity).setup().get()
        // Drops whatever the edit screen started during setup, so the later check sees only the
        // return to Motivation.
        shadowOf(edit).clearNextStartedActivities()
        assertEquals("Old words", edit.findViewById<EditText>(R.id.affirmAdd).text.toString())
        edit.findViewById<EditText>(R.id.affirmAdd).setText("New words")
        select(edit.findViewById(R.id.spinnerCatAM), wealth)
        edit.findViewById<View>(R.id.submitMotivation).performClick()
        // Waits on the new name because the update is written on another thread; the row is then
        // read again for the checks below.
        waitFor { rows().singleOrNull()?.takeIf { it.motivationName == "New words" } }
        val row = rows().single()
        // The category changes to wealth while imagePath stays keep.webp, because no picture was
        // chosen during the edit.
        assertEquals(listOf(wealth, "keep.webp"), listOf(row.cat, row.imagePath))
        assertEquals(Motivation::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }

    @Test
    fun ideaIsFavouritedWithItsPictureAndUnfavourited() {
        val url = Uri.fromFile(png("idea.png")).toString()
        // A second favourite keeps the list non-empty after i1 is removed, so the wait at 199 has
        // a definite list to match.
        save("other", "Other one", "none", life)
        // i1 is saved under the idea's uid with the remote url as its picture, so the idea opens
        // as already favourited.
        save("i1", "Dream big", url, life)
        idea("i1", "Dream big", life, 1, url)
        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        waitFor { shown(m, R.id.rvFavMot).takeIf { it.size == 2 } }
        m.findViewById<View>(R.id.ideasMotTabCard).performClick()
        waitFor { shown(m, R.id.rvIdeasMot).takeIf { it == listOf("Dream big") } }

        // A favourite opens with the filled button, which removes it.
        open(m, R.id.rvIdeasMot, 0)
        var d = viewDialog(m)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.favMotivation2).visibility)
        d.findViewById<View>(R.id.favMotivation2).performClick()
        // favList is read from the activity itself and must shrink to exactly "other".
        waitFor { m.favList.takeIf { it == listOf("other") } }
        // Unfavouriting is expected to close the view dialog.
        assertFalse(d.isShowing)

        // Opened again, it is no favourite; the empty button stores it and saves its picture.
        open(m, R.id.rvIdeasMot, 0)
        d = viewDialog(m)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.favMotivation).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.favMotivation2).visibility)
        d.findViewById<View>(R.id.favMotivation).performClick()
        // The new row is recognised by its .webp path, which shows the picture was stored as a
        // local file and not as the url.
        val row = waitFor { rows().find { it.motivationUID == "i1" && it.imagePath.endsWith(".webp") } }
        assertEquals(listOf("Dream big", life), listOf(row.motivationName, row.cat))
        assertTrue(File(vb(), row.imagePath).length() > 0)
    }

    @Test
    fun savedOneAndIdeaAreSharedAsPictureWithTextAndSavedOneDeleted() {
        png("kind.webp", vb())
        save("s1", "Be kind", "kind.webp", life)
        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        open(m, R.id.rvFavMot, 0)
        val d = viewDialog(m)
        assertEquals("Be kind", d.findViewById<TextView>(R.id.viewmotText).text.toString())
        d.findViewById<View>(R.id.shareMot).performClick()
        // The share tap starts a chooser, which is the next started activity.
        val chooser = waitFor { shadowOf(m).nextStartedActivity }
        // The chooser wraps the real send intent in EXTRA_INTENT, so text and stream are checked
        // on that inner intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Be kind"))
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java) != null)

        d.findViewById<View>(R.id.viewMotMenu).performClick()
        menuItem(R.id.delete)
        // Deleting through the view menu must remove the only row and close the dialog.
        waitFor { rows().takeIf { it.isEmpty() } }
        assertFalse(d.isShowing)

        // An idea's picture is fetched from its address first, here a server on this machine.
        served("idea.png", png("idea.png").readBytes()) { url ->
            idea("i1", "Dream big", life, 1, url)
            m.findViewById<View>(R.id.ideasMotTabCard).performClick()
            // A row can be opened only after the ideas tab is shown.
            open(m, R.id.rvIdeasMot, 0)
            viewDialog(m).findViewById<View>(R.id.shareMot).performClick()
            val idea = waitFor { shadowOf(m).nextStartedActivity }.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertTrue(idea.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Dream big"))
        }
    }

    @Test
    fun dailyAlarmPostsAMotivationSchedulesTheNextAndItsActionOpensDaily() {
        // Robolectric's shadows expose the scheduled alarms and posted notifications for
        // inspection.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
        AlarmSchedulerMotivation.updateAlarmsForMotivation(app)
        // single() asserts that exactly one alarm was set.
        val alarm = alarms.scheduledAlarms.single()

        // An empty collection sends nothing and the next alarm is still set.
        alarm.operation!!.send()
        // settle is used instead of a poll because the expected outcome is that nothing is posted,
        // and absence cannot be waited for.
        settle()
        assertTrue(notes.allNotifications.isEmpty())
        // The alarm is still scheduled even though nothing was posted.
        assertEquals(1, alarms.scheduledAlarms.size)

        idea("m1", "Rise and shine", life, 1, Uri.fromFile(png("n.png")).toString())
        // The alarm list is read again because handling the first send scheduled a new alarm.
        alarms.scheduledAlarms.single().operation!!.send()
        val n = waitFor { notes.allNotifications.singleOrNull() }
        settle()
        // savedIntent exposes the Intent wrapped by the action's PendingIntent, so its "key" extra
        // can be checked before the action is sent.
        val action = shadowOf(n.actions.single().actionIntent).savedIntent
        assertEquals("m1", action.getStringExtra("key"))
        // Sending the action must start Daily with the same key and remove the notification.
        n.actions.single().actionIntent.send()
        settle()
        val daily = shadowOf(app).nextStartedActivity
        assertEquals(Daily::class.java.name, daily.component!!.className)
        assertEquals("m1", daily.getStringExtra("key"))
        assertTrue(notes.allNotifications.isEmpty())
    }

    @Test
    fun emptyTextIsNotSavedAndPicturelessOneShowsItsCategory() {
        val add = Robolectric.buildActivity(AddMotivation::class.java).setup().get()
        shadowOf(add).clearNextStartedActivities()
        // No text was typed, so submitting must neither insert a row nor start another activity.
        add.findViewById<View>(R.id.submitMotivation).performClick()
        settle()
        assertTrue(rows().isEmpty())
        assertNull(shadowOf(add).nextStartedActivity)

        // The image path is empty here, unlike "none" elsewhere; the view dialog is expected to
        // show the category's drawable.
        save("s1", "Hold on", "", life)
        val edit = Robolectric.buildActivity(EditMotivation::class.java, Intent(app, EditMotivation::class.java)
            .putExtra("uid", "s1").putExtra("image", "").putExtra("cat", life).putExtra("title", "Hold on")).setup().get()
        // Clearing the text on the edit screen must leave the stored name unchanged.
        edit.findViewById<EditText>(R.id.affirmAdd).setText("")
        edit.findViewById<View>(R.id.submitMotivation).performClick()
        settle()
        assertEquals("Hold on", rows().single().motivationName)

        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        open(m, R.id.rvFavMot, 0)
        val img = viewDialog(m).findViewById<ImageView>(R.id.viewMotImage)
        // createdFromResId reports which drawable resource the ImageView's picture came from.
        assertEquals(R.drawable.catmot_life, shadowOf(img.drawable).createdFromResId)
    }

    /**
     * Runs only the main-looper tasks that are due; it does not wait for other threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the database, task and image threads finish. */
    private fun settle() = repeat(40) { idle(); Thread.sleep(10) }

    /**
     * Returns only once rows() sees the uid, so the later steps find the row stored.
     */
    private fun save(uid: String, name: String, image: String, cat: String) {
        MotivationViewModel(app).insertMotivation(DataMotivation(image, name, "", uid, 0, 0, cat))
        waitFor { rows().find { it.motivationUID == uid } }
    }

    private fun idea(uid: String, name: String, cat: String, motID: Int, image: String) {
        // set() is not awaited; callers then wait on what the screen or notification shows. motID
        // gives the order of the ideas list, as checked at 128.
        FirebaseFirestore.getInstance().collection("Motivation").document(uid).set(mapOf("motivationUID" to uid,
            "motivationName" to name, "motivationDescription" to "", "cat" to cat, "motID" to motID, "imagePath" to image, "type" to 1))
    }

    private fun rows(): List<DataMotivation> {
        var r: List<DataMotivation> = emptyList()
        // Room rejects queries on the main thread by default, so the read runs on a worker, and
        // join() makes r visible before it is returned.
        thread { r = MotivationRoomDB.getDatabase(app).motivationDao().getMotAll() }.join()
        return r
    }

    private fun vb() = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb").apply { mkdirs() }

    private fun png(name: String, dir: File = app.cacheDir): File {
        val f = File(dir, name)
        // A 40×30 solid blue bitmap; the tests only need a non-empty picture that can be decoded.
        val b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /** Lays the list out and gives the titles its rows show. */
    private fun shown(a: android.app.Activity, list: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(list)
        // The width is fixed at 1000 px and the height is left open, so the rows are not clipped
        // to a screen height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1000, rv.measuredHeight)
        // Children are sorted by adapter position because the order of views need not match it;
        // each row adds its visible texts.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
            .flatMap { texts(it) }
    }

    /**
     * The same walk as in the launch test: only the non-blank texts of visible TextViews count.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the card of row [pos] of the list and waits for the view dialog. */
    private fun open(a: Motivation, list: Int, pos: Int) {
        // The wait also forces a layout, so the view holder at pos exists when it is looked up.
        waitFor { shown(a, list).takeIf { it.size > pos } }
        val rv = a.findViewById<RecyclerView>(list)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.cards).performClick()
        idle()
    }

    /**
     * Before the fragment is shown, or while it has no dialog, the lambda gives null, so the wait
     * continues.
     */
    private fun viewDialog(a: Motivation): AlertDialog =
        waitFor { (a.supportFragmentManager.findFragmentByTag("newtask") as DialogueMotivationView?)?.dialog as AlertDialog? }

    private fun menuItem(id: Int) {
        // Uses the latest popup Robolectric recorded, so it must be called right after the tap
        // that opened the intended menu.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the listener directly, as a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idle()
    }

    private fun select(spinner: Spinner, label: String) {
        // first throws if no item equals the label, so a missing category fails the test here.
        val pos = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label }
        spinner.setSelection(pos)
        // Waits until the spinner reports the new position, so the screen's selection handler has
        // seen it.
        waitFor { spinner.selectedItemPosition.takeIf { it == pos } }
        idle()
    }

    @Test
    fun addKeepsThePictureChosenBeforeACancelledPicker() = served("stock.png", png("stock.png").readBytes()) { url ->
        val add = Robolectric.buildActivity(AddMotivation::class.java).setup().get()
        add.findViewById<EditText>(R.id.affirmAdd).setText("Look up")
        // The stock gallery opened and cancelled leaves no picture.
        stockGallery(add).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        add.findViewById<View>(R.id.submitMotivation).performClick()
        // The cancelled stock gallery must leave the stored imagePath at "none".
        assertEquals("none", waitFor { rows().singleOrNull() }.imagePath)

        // A stock picture, then the phone's picker cancelled: the stock picture is saved.
        pickStock(add, url)
        // Cancelling the phone picker after a stock choice must not clear the stock picture.
        cancelPhonePick(add)
        add.findViewById<View>(R.id.submitMotivation).performClick()
        // The stock picture must be stored as a non-empty local file in vb.
        waitFor<DataMotivation> { rows().find { it.imagePath != "none" && File(vb(), it.imagePath).length() > 0 } }
    }

    @Test
    fun editKeepsItsPictureOrTheStockOneWhenAPickerIsCancelled() = served("stock.png", png("stock.png").readBytes()) { url ->
        png("keep.webp", vb())
        save("s1", "Old words", "keep.webp", life)
        val edit = Robolectric.buildActivity(EditMotivation::class.java, Intent(app, EditMotivation::class.java)
            .putExtra("uid", "s1").putExtra("image", "keep.webp").putExtra("cat", life).putExtra("title", "Old words")).setup().get()
        // Cancelling the stock gallery on the edit screen must keep keep.webp.
        stockGallery(edit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        edit.findViewById<View>(R.id.submitMotivation).performClick()
        settle()
        assertEquals("keep.webp", rows().single().imagePath)

        pickStock(edit, url)
        cancelPhonePick(edit)
        edit.findViewById<View>(R.id.submitMotivation).performClick()
        // After a stock pick and a cancelled phone pick, the row must point to a new, non-empty
        // file.
        waitFor<DataMotivation> { rows().single().takeIf { it.imagePath != "keep.webp" && File(vb(), it.imagePath).length() > 0 } }
    }

    @Test
    fun categoryWithoutIdeasHidesTheLoader() {
        save("s1", "Keep going", "none", life)
        idea("i1", "Dream big", life, 1, Uri.fromFile(png("idea.png")).toString())
        val m = Robolectric.buildActivity(Motivation::class.java).setup().get()
        waitFor { shown(m, R.id.rvFavMot).takeIf { it == listOf("Keep going") } }
        m.findViewById<View>(R.id.moneyMotTab).performClick()
        // The only idea is in life, so the money tab finds nothing and must still hide its loader.
        waitFor { m.findViewById<View>(R.id.loaderBG_Mot).visibility.takeIf { it == View.GONE } }
    }

    @Test
    fun tappingTheDailyMotivationCarriesThatMotivation() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
        AlarmSchedulerMotivation.updateAlarmsForMotivation(app)
        idea("m1", "Rise and shine", life, 1, Uri.fromFile(png("n.png")).toString())
        alarms.scheduledAlarms.single().operation!!.send()
        val first = waitFor { notes.allNotifications.singleOrNull() }
        settle()

        // The next day's motivation is another one.
        FirebaseFirestore.getInstance().collection("Motivation").document("m1").delete()
        idea("m2", "Keep going", life, 1, Uri.fromFile(png("n.png")).toString())
        alarms.scheduledAlarms.single().operation!!.send()
        // The identity check skips the earlier notification object, so only a newly posted one
        // ends the wait.
        val n = waitFor { notes.allNotifications.singleOrNull()?.takeIf { it !== first } }
        // The content intent must carry the newer idea's key, m2.
        assertEquals("m2", shadowOf(n.contentIntent).savedIntent.getStringExtra("key"))
    }

    /** Opens the stock gallery from the picture menu of the add or edit screen. */
    private fun stockGallery(a: FragmentActivity): AlertDialog {
        // editDone2 opens the picture menu, which the add and edit screens both have.
        a.findViewById<View>(R.id.editDone2).performClick()
        menuItem(R.id.gallery)
        return waitFor { (a.supportFragmentManager.findFragmentByTag("newtask") as StockGal?)?.dialog as AlertDialog? }
    }

    /** Picks the picture at [url] in the stock gallery, as its grid does, and confirms it. */
    private fun pickStock(a: FragmentActivity, url: String) {
        val dialog = stockGallery(a)
        (a.supportFragmentManager.findFragmentByTag("newtask") as StockGal).getResult(url)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun cancelPhonePick(a: android.app.Activity) {
        a.findViewById<View>(R.id.editDone2).performClick()
        menuItem(R.id.phone)
        // Only an ACTION_PICK request ends the wait; takeIf turns any other request into null.
        val pick = waitFor { shadowOf(a).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_PICK } }
        // Answers the picker with RESULT_CANCELED and no data, as a dismissed picker would.
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_CANCELED, null)
        idle()
    }
}

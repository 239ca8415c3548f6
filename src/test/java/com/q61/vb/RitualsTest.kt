/*
 * Robolectric tests that drive the rituals screens (Rituals, AddRitual and EditRitual) through
 * their views, dialogs and popup menus, then read what reached the Room rituals table, the saved
 * picture files, AlarmManager and NotificationManager. Each test begins with freshApp(), seeds
 * rows through RitualsViewModel (store) or idea documents through FirebaseFirestore (idea), and
 * only then builds the activity, so the screen loads what was seeded. Database reads, Firestore
 * answers and image saving finish on other threads, so almost every check polls through waitFor,
 * which idles the main looper between tries. The private helpers read rows off the main thread,
 * collect visible text from a view tree and list the alarms still scheduled.
 */
package com.q61.vb

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.GlobalScope
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Native graphics mode makes Bitmap creation and compression in png() and in the app's image
 * saving produce real pixels and bytes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RitualsTest {

    /**
     * Checks that one stored ritual shows on my list, that the ideas tab shows a Firestore idea,
     * and that tapping that idea's add button stores it as a ritual with its picture saved as a
     * WebP file.
     */
    @Test
    fun screenListsMyRitualsAndSavesAnIdeaWithItsImage() {
        val context = freshApp()
        store(context, ritual("r1", "Morning run"))
        idea("i1", "Read a book", "file://" + png(context).path)
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        // texts() skips hidden subtrees, so this only succeeds once the name is on screen.
        waitFor { texts(activity.window.decorView).takeIf { "Morning run" in it } }

        activity.findViewById<View>(R.id.ideasRitTabCard).performClick()
        waitFor { texts(activity.window.decorView).takeIf { "Read a book" in it } }
        // Only one idea exists, so card() returns its card as the list's first child.
        card(activity, R.id.rvIdeasRit).findViewById<View>(R.id.addRitIdeas).performClick()
        // The condition requires the .webp ending as well, so the wait lasts until the stored path
        // names the saved picture, not only until the row exists.
        val saved = waitFor { rows(context).find { it.ritualUID == "i1" && it.imagePath.endsWith(".webp") } }
        assertEquals("Read a book", saved.ritualName)
        // Stored image paths are relative; the file lies under the pictures folder in its vb
        // subfolder, and a length above zero shows bytes were written.
        assertTrue(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb/" + saved.imagePath).length() > 0)
    }

    /**
     * freshApp() clears every idea document, so no idea can arrive; the grid's container shows at
     * once while the list still has no adapter.
     */
    @Test
    fun ideasTabBeforeAnyIdeaHasArrivedShowsAnEmptyGrid() {
        freshApp()
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        activity.findViewById<View>(R.id.ideasRitTabCard).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rvRitIdeasCon).visibility)
        assertEquals(null, activity.findViewById<RecyclerView>(R.id.rvIdeasRit).adapter)
    }

    /**
     * With user type 0 the add button leads to Premium tagged "r"; after the type is raised to 1
     * the premium banner hides and the same button opens AddRitual.
     */
    @Test
    fun addingIsForPaidUsersOnlyFreeUsersGoToPremium() {
        val context = freshApp()
        user(context, 0)
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        // Lets the user row reach the screen's observers before the button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.addRit).performClick()
        val premium = shadowOf(activity).nextStartedActivity
        assertEquals(Premium::class.java.name, premium.component!!.className)
        assertEquals("r", premium.getStringExtra("activity"))

        // The change goes through a separate view model and the user table, so the screen only
        // learns of it later; hence the wait for the banner to hide.
        UserViewModel(context as Application).updateUserType(1)
        waitFor { activity.findViewById<View>(R.id.premiumMainRit).takeIf { it.visibility == View.GONE } }
        activity.findViewById<View>(R.id.addRit).performClick()
        assertEquals(AddRitual::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Fills in the whole AddRitual form, attaches a phone photo and submits, then checks every
     * stored field and the saved file; first a denied storage permission must produce a toast.
     */
    @Test
    fun addRitualStoresNameDaysTimeCategoryAndPhonePhotoAndADeniedReadIsToasted() {
        val context = freshApp()
        val activity = Robolectric.buildActivity(AddRitual::class.java).setup().get()
        // Calls the permission callback directly with a denial, as the system would after the
        // prompt.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops you have denied permission"))
        activity.findViewById<EditText>(R.id.affirmAdd).setText("Stretch")
        activity.findViewById<EditText>(R.id.ritDesc).setText("Ten minutes")
        activity.findViewById<CheckBox>(R.id.monday).isChecked = true
        activity.findViewById<CheckBox>(R.id.friday).isChecked = true
        activity.findViewById<Spinner>(R.id.spinnerCatAR).setSelection(4)
        activity.findViewById<View>(R.id.selectTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // 7 and 5 are stored zero padded as "07:05", as the assertion below expects.
            updateTime(7, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        activity.findViewById<View>(R.id.editDone2).performClick()
        // editDone2 opens the picture menu; its phone item starts an activity for result to pick
        // an image.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.phone, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answers the pick with the PNG's file Uri, as a gallery app would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png(context))))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.submitRitual).performClick()
        val r = waitFor { rows(context).firstOrNull() }
        // Monday and Friday become "[1, 5]", and spinner position 4 must be the Health category.
        assertEquals(listOf("Stretch", "Ten minutes", "[1, 5]", "07:05", context.getString(R.string.Health)),
            listOf(r.ritualName, r.ritualDescription, r.days, r.time, r.cat))
        assertTrue(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb/" + r.imagePath).length() > 0)
        assertEquals(Rituals::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Edits a ritual linked to goal g1 from its detail dialog, then checks that the goal link
     * survives, that Wednesday's alarm is gone and that the remaining alarm carries the new name.
     */
    @Test
    fun editFromTheDetailMenuKeepsTheGoalLinkAndMovesTheAlarms() {
        val context = freshApp()
        store(context, ritual("r1", "Morning run").apply { goalUID = "g1"; goalName = "Marathon" })
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        // Opening Rituals schedules one alarm for each stored day, two for "[1, 3]".
        waitFor { alarms(context).takeIf { it.size == 2 } }
        waitFor { texts(activity.window.decorView).takeIf { "Morning run" in it } }
        card(activity, R.id.rvFavRit).findViewById<View>(R.id.cards).performClick()
        // The ritual card opens its detail as a DialogFragment tagged "newtask"; waitFor retries
        // until its dialog exists.
        val dialog = waitFor { (activity.supportFragmentManager.findFragmentByTag("newtask") as DialogFragment?)?.dialog }
        dialog.findViewById<View>(R.id.editorRit).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.edit, 0)
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(EditRitual::class.java.name, open.component!!.className)

        // Building with the intent Rituals started passes its extras on to EditRitual.
        val edit = Robolectric.buildActivity(EditRitual::class.java, open).setup().get()
        // Typing waits until the form shows the stored name, so the stored values are not loaded
        // over the new name.
        val name = waitFor { edit.findViewById<EditText>(R.id.affirmAdd).takeIf { it.text.toString() == "Morning run" } }
        name.setText("Evening run")
        edit.findViewById<CheckBox>(R.id.wednesday).isChecked = false
        edit.findViewById<View>(R.id.submitRitual).performClick()
        val r = waitFor { rows(context).firstOrNull()?.takeIf { it.ritualName == "Evening run" } }
        assertEquals(listOf("g1", "Marathon", "[1]"), listOf(r.goalUID, r.goalName, r.days))
        val left = waitFor { alarms(context).takeIf { it.size == 1 } }
        // Each alarm's PendingIntent holds an intent whose type includes the ritual's name.
        assertTrue(shadowOf(left[0].operation).savedIntent.type!!.contains("Evening run"))
    }

    /**
     * The detail dialog shows a ritual of mine with its time, days and description, and deleting
     * it clears the row and both alarms; an idea's detail shows its name with no editor menu.
     */
    @Test
    fun detailShowsAnIdeaOrMyRitualAndDeleteRemovesItWithItsAlarms() {
        val context = freshApp()
        store(context, ritual("r1", "Morning run"))
        idea("i0", "Walk", "")
        idea("i1", "Read a book", "")
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        waitFor { alarms(context).takeIf { it.size == 2 } }
        waitFor { texts(activity.window.decorView).takeIf { "Morning run" in it } }
        card(activity, R.id.rvFavRit).findViewById<View>(R.id.cards).performClick()
        val mine = waitFor { (activity.supportFragmentManager.findFragmentByTag("newtask") as DialogFragment?)?.dialog }
        val shown = waitFor { texts(mine.window!!.decorView).takeIf { "Morning run" in it } }
        // "07:30" is shown as "7:30 am", and days "[1, 3]" as "Monday, Wednesday".
        assertTrue(shown.containsAll(listOf("7:30 am", "Monday, Wednesday", "About Morning run")))
        mine.findViewById<View>(R.id.editorRit).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.delete, 0)
        waitFor { rows(context).takeIf { it.isEmpty() } }
        assertEquals(0, alarms(context).size)

        activity.findViewById<View>(R.id.ideasRitTabCard).performClick()
        waitFor { texts(activity.window.decorView).takeIf { "Read a book" in it } }
        // Two ideas are listed in no set order, so the card is picked by its name.
        val rv = activity.findViewById<RecyclerView>(R.id.rvIdeasRit)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.ritIdeasName).text == "Read a book" }
            .findViewById<View>(R.id.cards).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The earlier detail dialog may still be held, so the last DialogFragment, the one just
        // added, is taken.
        val idea = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
        // ifEmpty returns null while the name is still blank, so waitFor keeps trying.
        assertEquals("Read a book", waitFor { idea.findViewById<TextView>(R.id.checkBox3).text.toString().ifEmpty { null } })
        assertEquals(View.GONE, idea.findViewById<View>(R.id.editorRit).visibility)
    }

    /**
     * Each stored day gets its own weekly wake-up alarm; firing r1's and r2's alarms posts two
     * notifications, and r1's first action (which opens Daily) removes only r1's notification.
     */
    @Test
    fun eachDayGetsAWeeklyAlarmThatNotifiesAndDoneClearsOnlyItsOwnNotification() {
        val context = freshApp()
        store(context, ritual("r1", "Morning run"))
        // Day 7 with time "24:15" is expected below as Sunday at 0:15.
        store(context, ritual("r2", "Journal", "[7]", "24:15"))
        Robolectric.buildActivity(Rituals::class.java).setup()
        val all = waitFor { alarms(context).takeIf { it.size == 3 } }
        val when_ = all.map { a -> Calendar.getInstance().apply { timeInMillis = a.triggerAtTime }
            .let { listOf(it.get(Calendar.DAY_OF_WEEK), it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) } }
        assertEquals(setOf(listOf(Calendar.MONDAY, 7, 30), listOf(Calendar.WEDNESDAY, 7, 30), listOf(Calendar.SUNDAY, 0, 15)), when_.toSet())
        // INTERVAL_DAY * 7 is 604,800,000 ms, a repeat once a week.
        assertTrue(all.all { it.type == AlarmManager.RTC_WAKEUP && it.interval == AlarmManager.INTERVAL_DAY * 7 })

        val nm = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The intent type begins with the ritual's uid and a dash, so the prefix picks out r1's
        // alarm; send() fires it as the alarm would.
        all.first { shadowOf(it.operation).savedIntent.type!!.startsWith("r1-") }.operation!!.send()
        all.first { shadowOf(it.operation).savedIntent.type!!.startsWith("r2-") }.operation!!.send()
        waitFor { nm.allNotifications.takeIf { it.size == 2 } }
        val first = rows(context).first { it.ritualUID == "r1" }
        // The notification id is the ritual's Room row id.
        nm.getNotification(first.id).actions[0].actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(Daily::class.java.name, shadowOf(context as Application).nextStartedActivity.component!!.className)
        assertEquals(listOf(rows(context).first { it.ritualUID == "r2" }.id), nm.activeNotifications.map { it.id })

        // Changing r1's state through the view model cancels r1's alarm, leaving only r2's.
        RitualsViewModel(context).updateRitualStateChange("1/1/2024", 1, "r1")
        val rest = waitFor { alarms(context).takeIf { it.size == 1 } }
        assertTrue(shadowOf(rest[0].operation).savedIntent.type!!.startsWith("r2-"))
    }

    /**
     * Builds a ritual for Monday and Wednesday at 07:30 in category General, with description
     * "About <name>".
     */
    private fun ritual(uid: String, name: String, days: String = "[1, 3]", time: String = "07:30") =
        DataRituals("", "", "", name, "About $name", days, uid, "", 0, 0, "", "", "General", time)

    /**
     * Waits until the row can be read back, so an activity built next finds it.
     */
    private fun store(context: Context, r: DataRituals) {
        RitualsViewModel(context as Application).insertRituals(r)
        waitFor { rows(context).find { it.ritualUID == r.ritualUID } }
    }

    /**
     * Writes one idea into the "Rituals" collection keyed by its uid; nothing waits here, as the
     * screen reads it later.
     */
    private fun idea(uid: String, name: String, image: String) {
        FirebaseFirestore.getInstance().collection("Rituals").document(uid).set(mapOf(
            "ritualName" to name, "ritualDescription" to "About $name", "days" to "135", "ritualUID" to uid,
            "imagePath" to image, "cat" to "General", "time" to "20:00"))
    }

    /** The paid plan is set here, in the test, as the brief allows; nothing in the app sets it. */
    private fun user(context: Context, type: Int) {
        // Stores a single user row whose type comes from the argument, then waits until the user
        // table has a row.
        UserViewModel(context as Application).insert(DataUser("1/1/2024", "", "", 0, 0, 0, type, "", "", 4))
        waitFor { rowsOf(context) { UserRoomDB.getDatabase(it, GlobalScope).userDAO().getUserInfo() }.takeIf { it.isNotEmpty() } }
    }

    /**
     * Writes an 8×8 PNG into the cache, overwriting the file from any earlier call.
     */
    private fun png(context: Context): File {
        val f = File(context.cacheDir, "idea.png")
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /**
     * Lists only the alarms still scheduled, so cancelled ones drop out of the count.
     */
    private fun alarms(context: Context) = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * A list has no children until its adapter is set and laid out, so the first child is awaited.
     */
    private fun card(activity: Activity, rv: Int): View = waitFor { activity.findViewById<RecyclerView>(rv).getChildAt(0) }

    /** Room refuses reads on the main thread. */
    private fun <T> rowsOf(context: Context, read: (Context) -> List<T>): List<T> =
        Executors.newSingleThreadExecutor().submit<List<T>> { read(context) }.get()

    /**
     * Every row in the rituals table, read through rowsOf on a worker thread.
     */
    private fun rows(context: Context) = rowsOf(context) { RitualsRoomDB.getDatabase(it).ritualDao().getRitualsAll() }

    /**
     * Walks the tree depth first and stops at any view that is not VISIBLE, so text in a hidden
     * parent is never collected.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // EditText is a TextView, so typed field contents are collected too; blank text is
        // dropped.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Cancelling the stock gallery must keep a phone photo already picked in AddRitual, and must
     * keep the stored image path when EditRitual saves.
     */
    @Test
    fun aCancelledStockGalleryKeepsThePhonePhotoOnAddAndTheStoredImageOnEdit() {
        val context = freshApp()
        val add = Robolectric.buildActivity(AddRitual::class.java).setup().get()
        add.findViewById<EditText>(R.id.affirmAdd).setText("Stretch")
        add.findViewById<View>(R.id.editDone2).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.phone, 0)
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png(context))))
        cancelGallery(add)
        add.findViewById<View>(R.id.submitRitual).performClick()
        val r = waitFor { rows(context).firstOrNull() }
        assertTrue(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb/" + r.imagePath).length() > 0)

        // EditRitual takes the ritual's uid from the "key" extra.
        val edit = Robolectric.buildActivity(EditRitual::class.java, Intent().putExtra("key", r.ritualUID)).setup().get()
        waitFor { edit.findViewById<EditText>(R.id.affirmAdd).takeIf { it.text.toString() == "Stretch" } }.setText("Stretch more")
        cancelGallery(edit)
        edit.findViewById<View>(R.id.submitRitual).performClick()
        assertEquals(r.imagePath, waitFor { rows(context).first().takeIf { it.ritualName == "Stretch more" } }.imagePath)
    }

    /**
     * A German default locale makes Calendar's week start on Monday; all seven alarms must still
     * fall within the coming week.
     */
    @Test
    fun whereTheWeekStartsOnMondayEachDaysAlarmIsTheNextOne() {
        val context = freshApp()
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // Days 1 to 7 give seven alarms, one for each weekday.
            store(context, ritual("r1", "Morning run", "[1, 2, 3, 4, 5, 6, 7]"))
            val now = System.currentTimeMillis()
            Robolectric.buildActivity(Rituals::class.java).setup()
            val all = waitFor { alarms(context).takeIf { it.size == 7 } }
            // Accepts triggers from a minute before now to an hour past seven days from now.
            assertTrue(all.all { it.triggerAtTime in now - 60_000..now + AlarmManager.INTERVAL_DAY * 7 + AlarmManager.INTERVAL_HOUR })
        } finally {
            // The default locale is process wide, so it is put back even when an assertion fails.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun anIdeaCardReboundFromOneOfMineToANewIdeaShowsAdd() {
        val context = freshApp()
        // A stored ritual with uid i1 makes idea i1 count as one of mine.
        store(context, ritual("i1", "Walk"))
        idea("i1", "Walk", "")
        idea("i2", "Read a book", "")
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        waitFor { texts(activity.window.decorView).takeIf { "Walk" in it } }
        activity.findViewById<View>(R.id.ideasRitTabCard).performClick()
        val rv = activity.findViewById<RecyclerView>(R.id.rvIdeasRit)
        // The cast lets createViewHolder and bindViewHolder take the adapter's own holder type.
        @Suppress("UNCHECKED_CAST")
        val adapter = waitFor { rv.adapter?.takeIf { it.itemCount == 2 } } as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, 0)
        // Position 0 is expected to be idea i1, the one already stored.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.addRitIdeas).visibility)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.addRitIdeas).visibility)
    }

    /** Opens the stock gallery from the picture menu and cancels it. */
    private fun cancelGallery(activity: Activity) {
        activity.findViewById<View>(R.id.editDone2).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.gallery, 0)
        // Lets the dialog appear before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    /**
     * Three ideas, one pointing at a file that holds text and not a picture, one at a file that
     * does not exist and one with an empty path, must each still be stored when added.
     */
    @Test
    fun ideaWhosePictureIsNoImageUnreadableOrEmptyIsSavedWithoutIt() {
        val context = freshApp()
        // The downloads run at once, on the thread that starts them, so what they throw reaches the test as it would end the app.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        idea("i1", "Read a book", "file://" + File(context.cacheDir, "note.png").apply { writeText("no picture") }.path)
        idea("i2", "Drink water", "file://" + File(context.cacheDir, "gone.png").path)
        idea("i3", "Stretch", "")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(Rituals::class.java).setup().get()
        activity.findViewById<View>(R.id.ideasRitTabCard).performClick()
        waitFor { texts(activity.window.decorView).takeIf { "Stretch" in it } }
        // Taps the add button on each of the three idea cards.
        for (i in 0..2) activity.findViewById<RecyclerView>(R.id.rvIdeasRit).getChildAt(i).findViewById<View>(R.id.addRitIdeas).performClick()
        // Sorting makes the check independent of the order in which the rows were inserted.
        assertEquals(listOf("i1", "i2", "i3"), waitFor { rows(context).map { it.ritualUID }.sorted().takeIf { it.size == 3 } })
    }
}

/*
 * Each test drives one Room-backed view model the way a screen does, then reads the result back
 * through the view model's LiveData with until and a condition on the list. Reads that block go
 * through off, so they run on the worker thread. The last two tests work on the database key.
 * closeGoals clears GoalsRoomDB's cached INSTANCE by reflection, so each later getDatabase call
 * builds a new instance from whatever the preferences then hold. The uncaught-exception handler is
 * swapped only for the duration of the fallback test and is restored in finally.
 */
package com.q61.vb

import android.app.Application
import android.database.sqlite.SQLiteException
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import javax.crypto.AEADBadTagException

/**
 * Each database through its view model, called as the screens call it: insert, read back, update
 * and delete. Then the key: the stored key opens a database again, another key does not.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * One thread shared by every off call in this class, so blocking reads run one after another.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /** A blocking read, off the main thread as Room requires (Visualize and the receivers read so). */
    private fun <T> off(read: () -> T): T = worker.submit(read).get()

    /**
     * The name, uid and last argument vary; the type is always "goal". The last argument sets list
     * order: in goals, g2 with 0 comes before g1 with 1.
     */
    private fun goal(uid: String, name: String, pos: Int) =
        GoalsData(name, "", "desc", "", "why", "Health", "", uid, 9, "goal", "", 0, 0, 0, 0, pos)

    @Test
    fun goals() {
        val app = freshApp() as Application
        val vm = GoalsViewModel(app)
        // The rows are inserted against their expected order, so the read below checks sorting and
        // not insertion order.
        vm.insert(goal("g1", "Run", 1))
        vm.insert(goal("g2", "Read", 0))
        // The vision board lists a type in goalPos order.
        assertEquals(listOf("Read", "Run"), vm.getAllGoals("goal").until { it.size == 2 }.map { it.goalName })

        vm.updateName("Run far", "g1")
        vm.updateAchievement("01/2/2024", "achievement", "g1")
        // The wait only passes once both updates have landed. updateAchievement moves g1 from type
        // "goal" to "achievement", and updateName renamed it.
        val ach = vm.getAllGoals("achievement").until { it.size == 1 && it[0].goalName == "Run far" }.single()
        assertEquals("01/2/2024", ach.completedDate)
        // A direct DAO read confirms that g1 left the "goal" list and only g2 remains there.
        assertEquals(listOf("g2"), off { GoalsRoomDB.getDatabase(app).goalDao().getGoals("goal") }.map { it.goalUID })

        vm.deleteGoal("g1")
        assertEquals(listOf("g2"), vm.allGoals.until { it.size == 1 }.map { it.goalUID })
    }

    @Test
    fun gallery() {
        val app = freshApp() as Application
        val vm = GalleryViewModel(app)
        // The fifth argument groups images under a goal (g1 holds k1 and k2, g2 holds k3), and the
        // sixth is the image's own uid that updates and deletes select.
        vm.insertGallery(GalleryData("a.webp", "", "", "a", "g1", "k1", 0))
        vm.insertGallery(GalleryData("b.webp", "", "", "b", "g1", "k2", 1))
        vm.insertGallery(GalleryData("c.webp", "", "", "c", "g2", "k3", 0))
        vm.allGallery.until { it.size == 3 }

        // Selects by image uid, so only k1's path changes.
        vm.updateGalleryImage("a2.webp", "k1")
        // DialogueGalleryView removes one image by its own uid.
        vm.deleteGalleryAll("k2")
        // Waiting for the delete to show in allGallery orders it before the blocking read below.
        vm.allGallery.until { it.size == 2 }
        assertEquals(listOf("a2.webp"), off { vm.getGalByGoal("g1") }.map { it.imagePath })

        // Removing a goal removes its images only.
        vm.deleteGalByGoal("g1")
        // k1 and k2 belonged to g1 and are gone, while g2's k3 is kept.
        assertEquals(listOf("k3"), vm.allGallery.until { it.size == 1 }.map { it.galUID })
    }

    @Test
    fun motivation() {
        val app = freshApp() as Application
        val vm = MotivationViewModel(app)
        // The description is empty and the category is the last argument.
        vm.insertMotivation(DataMotivation("a.webp", "Title", "", "m1", 0, 0, "Health"))
        vm.allMotivation.until { it.size == 1 }

        // As EditMotivation saves: image, title, category, uid.
        vm.updateMotivation("b.webp", "New title", "Money", "m1")
        // Waits on the category because it is the last value updateMotivation sets.
        val m = vm.allMotivation.until { it.single().cat == "Money" }.single()
        assertEquals("b.webp", m.imagePath)
        assertEquals("New title", m.motivationName)
        // updateMotivation takes no description, so the stored one stays as inserted.
        assertEquals("", m.motivationDescription)
        assertEquals(listOf("m1"), off { vm.getMotAll() }.map { it.motivationUID })

        vm.deleteMotivationAll("m1")
        vm.allMotivation.until { it.isEmpty() }
    }

    @Test
    fun rituals() {
        val app = freshApp() as Application
        val vm = RitualsViewModel(app)
        // The last argument is the time, "09:00" here against "07:30" for r2.
        vm.insertRituals(DataRituals("", "", "", "Walk", "note", "[1]", "r1", "", 0, 0, "", "goal", "Health", "09:00"))
        vm.insertRituals(DataRituals("", "", "", "Stretch", "note", "[2]", "r2", "", 0, 0, "", "goal", "Health", "07:30"))
        // The rituals screen lists them by time.
        assertEquals(listOf("r2", "r1"), vm.allRituals.until { it.size == 2 }.map { it.ritualUID })

        // Ticking a ritual stores the day and the count, and keeps its other fields.
        vm.updateRitualStateChange("01/2/2024", 1, "r1")
        // Waits until some row carries the stored day, then picks r1.
        val r1 = vm.allRituals.until { l -> l.any { it.completed == "01/2/2024" } }.first { it.ritualUID == "r1" }
        assertEquals(1, r1.count)
        // The state update leaves ritGoal untouched.
        assertEquals("goal", r1.ritGoal)

        vm.deleteRitualAll("r1")
        assertEquals(listOf("r2"), vm.allRituals.until { it.size == 1 }.map { it.ritualUID })
    }

    @Test
    fun steps() {
        val app = freshApp() as Application
        val goals = GoalsViewModel(app)
        goals.insert(goal("g1", "Run", 0))
        val vm = StepsViewModel(app)
        // s1 and s2 belong to goal g1 and s3 to g2. The second-to-last numbers are 2, 1 and 3, the
        // same order as the expected s2, s1, s3.
        vm.insertSteps(DataSteps("Run", 9, "", "Shoes", "", "", "Health", "s1", "g1", 1, 0, 0, "incomplete", 0, 2, 0))
        vm.insertSteps(DataSteps("Run", 9, "", "Jog", "", "[1, 3]", "07:30", "s2", "g1", 2, 0, 1, "incomplete", 0, 1, 0))
        vm.insertSteps(DataSteps("Read", 9, "", "Book", "", "", "Health", "s3", "g2", 1, 0, 0, "incomplete", 0, 3, 0))
        // Every step comes back, incomplete ones too, in planner order; the screens filter them.
        assertEquals(listOf("s2", "s1", "s3"), vm.allSteps.until { it.size == 3 }.map { it.stepUID })

        vm.updateStepStateChange("01/2/2024", "s1")
        // Waits for the state change to land before the image update, so the rows read next hold
        // both.
        vm.allSteps.until { l -> l.any { it.completed == "01/2/2024" } }
        // A goal's new image reaches its own steps only.
        vm.changeGoalImage("g.webp", "g1")
        // s3 belongs to g2, so its imagePath stays empty.
        assertEquals(mapOf("s1" to "g.webp", "s2" to "g.webp", "s3" to ""),
            vm.allSteps.until { l -> l.any { it.imagePath != "" } }.associate { it.stepUID to it.imagePath })

        // Removes s1 and s2 together, since both carry goal uid g1.
        vm.deleteStepByGoal("g1")
        assertEquals(listOf("s3"), vm.allSteps.until { it.size == 1 }.map { it.stepUID })
    }

    @Test
    fun user() {
        val app = freshApp() as Application
        val vm = UserViewModel(app)
        // The last argument is the user's flow, 0 here.
        vm.insert(DataUser("01/1/2024", "", "", 0, 0, 0, 0, "", "", 0))
        // The one user row is id 0: a second insert is skipped.
        vm.insert(DataUser("02/1/2024", "", "Other", 0, 0, 0, 0, "", "", 0))
        // The join date of the first insert survives, which shows the second insert did not
        // replace the row.
        val u = vm.allUserInfo.until { it.isNotEmpty() }.single()
        assertEquals(0, u.id)
        assertEquals("01/1/2024", u.joinDate)

        // The updates select the row WHERE ID = 0.
        vm.updateProfileName("Sam")
        vm.updateIntro(5)
        // Waits on userFlow, the value updateIntro sets.
        val updated = vm.allUserInfo.until { it.single().userFlow == 5 }.single()
        assertEquals("Sam", updated.profileName)
        // The name and flow updates leave userType as inserted.
        assertEquals(0, updated.userType)

        // deleteAll is called on the DAO inside runBlocking, and the list must then drain to
        // empty.
        runBlocking { UserRoomDB.getDatabase(app, GlobalScope).userDAO2().deleteAll() }
        vm.allUserInfo.until { it.isEmpty() }
    }

    @Test
    fun userAppData() {
        val app = freshApp() as Application
        val vm = UserAppDataViewModel(app)
        // Starts on theme 99 with its five colors.
        vm.insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e,
            1, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
        vm.allGetter.until { it.size == 1 }

        // Five colors, then the theme number.
        vm.updateAllColors(R.color.t3a, R.color.t3b, R.color.t3c, R.color.t3d, R.color.t3e, 3)
        vm.updateVBType(2)
        // Waits on vbType from the later call; the theme and colors asserted next come from
        // updateAllColors.
        val d = vm.allGetter.until { it.single().vbType == 2 }.single()
        assertEquals(3, d.theme)
        assertEquals(R.color.t3a, d.color1)
        assertEquals(R.color.t3e, d.color5)

        runBlocking { UserAppDataRoomDB.getDatabase(app, GlobalScope).userAppDataDAO().deleteAll() }
        vm.allGetter.until { it.isEmpty() }
    }

    private fun closeGoals() {
        val f = GoalsRoomDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (f.get(null) as GoalsRoomDB?)?.close()
        f.set(null, null)
    }

    @Test
    fun theStoredKeyReopensADatabaseAndAnotherKeyDoesNot() {
        val app = freshApp() as Application
        val vm = GoalsViewModel(app)
        vm.insert(goal("g1", "Run", 0))
        // Waiting for the row ensures it is in the file before the instance is closed.
        vm.allGoals.until { it.size == 1 }

        // Without clearing INSTANCE, getDatabase would hand back the open instance and never touch
        // the stored key.
        closeGoals()
        // A new instance opened with the stored key reads the row written before the close.
        assertEquals("Run", off { GoalsRoomDB.getDatabase(app).goalDao().getGoals("goal") }.single().goalName)

        // Another passcode cannot unwrap the stored key.
        closeGoals()
        // After getKeyNew and saveToPrefsNew, unwrapping the stored key fails its authentication
        // tag, and getDatabase lets that out as AEADBadTagException.
        val passcode = getKeyNew(app)
        saveToPrefsNew(app)
        assertThrows(AEADBadTagException::class.java) { GoalsRoomDB.getDatabase(app) }

        // Another raw key, wrapped with the right passcode, does not open the file.
        app.getSharedPreferences("nnq", 0).edit().putString("key", passcode).commit()
        // With "key" gone from "database", getDatabase has no stored key to unwrap.
        app.getSharedPreferences("database", 0).edit().remove("key").commit()
        // Room opens the file on first use, so getDatabase returns here and the failure only shows
        // at the first query.
        val other = GoalsRoomDB.getDatabase(app)
        // Future.get wraps the read's exception in ExecutionException, so the SQLite failure is
        // its cause.
        val e = assertThrows(ExecutionException::class.java) { off { other.goalDao().getGoals("goal") } }
        assertTrue(e.cause is SQLiteException)
    }

    @Test
    fun withNoStoredKeyTypeAndNoPinTheDatabasesOpenOnTheFallbackWithoutACrash() {
        val app = freshApp() as Application
        // Removes "userType" so that no stored key type is present.
        app.getSharedPreferences("database", 0).edit().remove("userType").commit()
        FirebaseAuth.getInstance().signInAnonymously()
        // A device ends the app when a thread dies of an exception.
        val crashes = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Collects what any thread throws instead of letting it go unseen.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            RitualsRoomDB.getDatabase(app)
            StepsRoomDB.getDatabase(app, GlobalScope)
            MotivationRoomDB.getDatabase(app)
            // Gives work started by the three getDatabase calls time to run and, if it fails, to
            // reach the handler.
            Thread.sleep(500)
        } finally {
            // Restored in finally so later tests keep the previous handler even if an open throws.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // An empty list means no thread died during the opens.
        assertEquals(listOf<Throwable>(), synchronized(crashes) { crashes.toList() })
    }
}

package com.q61.vb

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Intro.IntroVisionBoard
import com.squareup.picasso.Picasso
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Goal ideas, taking an idea, quick reads and the stock galleries, on documents in the Firestore stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoalIdeasTest {
    /**
     * A getter, so the context is fetched on each read; it supplies strings, view models and the
     * app's directories.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun goalIdeasListTheChosenCategoryAndATapShowsTheIdea() {
        // user must follow freshApp: it resets Picasso and stores the user and app data rows, and
        // waits until both are readable before any screen opens.
        freshApp(); user()
        // The first check expects only the Fitness idea, so the screen opens on the category that
        // holds it; the Travel idea shows only after its tab is tapped.
        idea("g1", "Run a marathon", app.getString(R.string.Fitness), 1)
        idea("g2", "See Paris", app.getString(R.string.Travel), 0)
        val screen = Robolectric.buildActivity(GoalIdeas::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rvGoalIdeas)
        // titles skips unbound rows and may be empty while the query is pending, so takeIf makes
        // settle retry until a row is laid out.
        assertEquals(listOf("Run a marathon"), settle { titles(grid, R.id.title).takeIf { it.isNotEmpty() } })

        screen.findViewById<View>(R.id.TravelTabCard).performClick()
        // The old Fitness rows stay on screen until the Travel query answers, so the wait is for
        // any list other than the Fitness one.
        assertEquals(listOf("See Paris"), settle { titles(grid, R.id.title).takeIf { it != listOf("Run a marathon") } })
        row(grid).findViewById<View>(R.id.cards).performClick()
        val dialog = shown<ViewGoalIdea>(screen).dialog!!
        // The dialog fills its name only after the idea's document is read, so the text is polled.
        settle { dialog.findViewById<TextView>(R.id.goalNameVW).text.toString().takeIf { it == "See Paris" } }
    }

    @Test
    fun takingAnIdeaCopiesItsGoalStepsAndGalleryWithTheirImages() {
        freshApp(); user()
        ideaWithStepsAndGallery()
        val screen = Robolectric.buildActivity(GoalIdeas::class.java).setup().get()
        row(screen.findViewById(R.id.rvGoalIdeas)).findViewById<View>(R.id.cards).performClick()
        val dialog = shown<ViewGoalIdea>(screen).dialog!!
        val steps = dialog.findViewById<RecyclerView>(R.id.rvStepsVW)
        // The steps are stored as Run 5 km with pos 2 and Buy shoes with pos 1, so this order
        // shows the list is sorted by pos and not by insertion.
        assertEquals(listOf("Buy shoes", "Run 5 km"), settle { titles(steps, R.id.stepsText).takeIf { it.size == 2 } })
        // Opening the gallery tab and waiting for its row makes sure the gallery list is loaded
        // before the idea is taken; the steps tab is then reopened and awaited.
        dialog.findViewById<View>(R.id.galleryTabCardVG).performClick()
        settle { row(dialog.findViewById(R.id.rvGal)) }
        dialog.findViewById<View>(R.id.stepTabCardVG).performClick()
        settle { titles(steps, R.id.stepsText).takeIf { it.size == 2 } }

        val complete = dialog.findViewById<View>(R.id.completeVGCard)
        complete.performClick()
        // The single stored goal must carry a .webp image name, which shows the idea's PNG was
        // copied and renamed; a second goal would make singleOrNull null and keep settle waiting.
        val goal = rows(GoalsViewModel(app).allGoals) { it.singleOrNull()?.imagePath?.endsWith(".webp") == true }.single()
        assertEquals(listOf("g1", "goal", "Run a marathon"), listOf(goal.goalUID, goal.type, goal.goalName))
        val taken = rows(StepsViewModel(app).allSteps) { s -> s.size == 2 && s.all { it.imagePath.endsWith(".webp") } }
        // Each taken step keeps its name and the idea's goalUID g1; sorting by pos gives a fixed
        // order to compare.
        assertEquals(listOf("Buy shoes" to "g1", "Run 5 km" to "g1"), taken.sortedBy { it.pos }.map { it.stepName to it.goalUID })
        val gallery = rows(GalleryViewModel(app).allGallery) { g -> g.size == 1 && g[0].imagePath.endsWith(".webp") }.single()
        assertEquals("g1", gallery.goalUID)
        // Stored image paths are names relative to pictures(), so each one must resolve to a file
        // there.
        for (name in listOf(goal.imagePath, gallery.imagePath, taken[0].imagePath)) assertTrue(File(pictures(), name).isFile)
        // The complete card hides only after the save, so its visibility is polled.
        assertEquals(View.GONE, settle { complete.visibility.takeIf { it == View.GONE } })
    }

    @Test
    fun theFreePlanStopsAtFiveGoalsAndPremiumGoesOn() {
        freshApp(); user()
        ideaWithStepsAndGallery()
        // Five own goals o1 to o5 fill the free plan; the next line waits until all five are
        // stored so the screen counts them.
        for (n in 1..5) GoalsViewModel(app).insert(goal("o$n"))
        rows(GoalsViewModel(app).allGoals) { it.size == 5 }
        val screen = Robolectric.buildActivity(GoalIdeas::class.java).setup().get()
        row(screen.findViewById(R.id.rvGoalIdeas)).findViewById<View>(R.id.cards).performClick()
        val idea = shown<ViewGoalIdea>(screen)
        val dialog = idea.dialog!!
        settle { titles(dialog.findViewById(R.id.rvStepsVW), R.id.stepsText).takeIf { it.size == 2 } }

        dialog.findViewById<View>(R.id.completeVGCard).performClick()
        // On the free plan the tap starts Premium, with the extra activity set to vb, instead of
        // saving the idea.
        val premium = settle { shadowOf(screen).nextStartedActivity }
        assertEquals(Premium::class.java.name to "vb", premium.component!!.className to premium.getStringExtra("activity"))
        // The pause gives any late save time to happen, so the count of five shows none was made.
        pause()
        assertEquals(5, rows(GoalsViewModel(app).allGoals).size)

        // Raising the user type to 1 reaches the open dialog through its premium field, which is
        // awaited before the second tap.
        UserViewModel(app).updateUserType(1)
        settle { idea.premium.takeIf { it == 1 } }
        dialog.findViewById<View>(R.id.completeVGCard).performClick()
        rows(GoalsViewModel(app).allGoals) { g -> g.any { it.goalUID == "g1" } }
        pause()
    }

    @Test
    fun theIntroListsIdeasAndTakesAtMostThreeGoals() {
        freshApp(); user()
        ideaWithStepsAndGallery()
        // Three goals already stored meet the intro screen's limit.
        for (n in 1..3) GoalsViewModel(app).insert(goal("o$n"))
        rows(GoalsViewModel(app).allGoals) { it.size == 3 }
        val screen = Robolectric.buildActivity(IntroVisionBoard::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rvGoalIdeas)
        assertEquals(listOf("Run a marathon"), settle { titles(grid, R.id.title).takeIf { it.isNotEmpty() } })
        row(grid).findViewById<View>(R.id.cards).performClick()
        val dialog = shown<ViewGoalIdea>(screen).dialog!!
        settle { titles(dialog.findViewById(R.id.rvStepsVW), R.id.stepsText).takeIf { it.size == 2 } }

        dialog.findViewById<View>(R.id.completeVGCard).performClick()
        assertEquals("You can add up to 3 goals here, you can add more later", ShadowToast.getTextOfLatestToast())
        pause()
        // The toast is shown and, after the pause, no fourth goal was stored.
        assertEquals(3, rows(GoalsViewModel(app).allGoals).size)
    }

    @Test
    fun quickReadsListTheArticlesAndATapOpensItsLink() {
        freshApp(); user()
        // Two articles, one with a local picture and one with an empty imageURL, so a row without
        // a picture must still be listed.
        document("QuickReads", "q1", mapOf("key" to "q1", "title" to "Small habits", "description" to "Start tiny",
            "url" to "https://example.com/habits", "imageURL" to png("qr.png", Color.BLUE), "category" to "Habits"))
        document("QuickReads", "q2", mapOf("key" to "q2", "title" to "Deep work", "description" to "Focus",
            "url" to "https://example.com/focus", "imageURL" to "", "category" to "Focus"))
        val screen = Robolectric.buildActivity(QuickReads::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvIdeasRit)
        // The list's order is not checked, so titles are sorted before comparing.
        assertEquals(listOf("Deep work", "Small habits"), settle { titles(list, R.id.ritIdeasName).sorted().takeIf { it.size == 2 } })

        // The Small habits row may sit at either position, so both bound rows are searched for it.
        val habits = (0..1).map { row(list, it) }.single { it.findViewById<TextView>(R.id.ritIdeasName).text == "Small habits" }
        habits.findViewById<View>(R.id.cards).performClick()
        val open = shadowOf(screen).nextStartedActivity
        // A tap on the card opens the article's url with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "https://example.com/habits", open.action to open.dataString)

        // Choosing nav_SC starts Account; that intent is then used to build Account, whose back
        // press must start QuickReads again.
        screen.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.nav_SC
        val account = Robolectric.buildActivity(Account::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        account.onBackPressed()
        assertEquals(QuickReads::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
    }

    @Test
    fun stockGalleryListsTheCategoryAndHandsThePickToTheMotivation() {
        freshApp(); user()
        // Two categories, Health with h1 and Travel with t1, each with a single picture.
        stock(app.getString(R.string.Health), "h1", png("health.png", Color.GREEN))
        val travel = png("travel.png", Color.RED)
        stock(app.getString(R.string.Travel), "t1", travel)
        val screen = Robolectric.buildActivity(AddMotivation::class.java).setup().get()
        // editDone2 opens a popup menu, and pick chooses its gallery entry, which opens StockGal.
        screen.findViewById<View>(R.id.editDone2).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu())
        val dialog = shown<StockGal>(screen).dialog as AlertDialog
        val grid = dialog.findViewById<RecyclerView>(R.id.rv_Gallery)
        // One item means the first category's picture is shown.
        settle { grid.adapter?.itemCount?.takeIf { it == 1 } }

        // Spinner position 1 selects the Travel category, whose list must become exactly t1.
        dialog.findViewById<Spinner>(R.id.spinnerGallery).setSelection(1)
        settle { (grid.adapter as SGRecyclerViewAdapter).list.takeIf { it.singleOrNull()?.key == "t1" } }
        // The card is tapped to choose the picture, and the positive button hands it to the
        // screen.
        row(grid).findViewById<View>(R.id.cards).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The screen keeps the picked image for its submit (its preview is Picasso's, which does not finish here).
        val kept = AddMotivation::class.java.getDeclaredField("imageURL").apply { isAccessible = true }
        // The field starts as an empty string, so the wait ends once the pick arrives, and it must
        // equal the Travel file URL.
        assertEquals(travel, settle { (kept.get(screen) as String).takeIf { it != "" } })
    }

    @Test
    fun goalStockGalleryHandsThePickToTheGoalAsItsImage() {
        freshApp(); user()
        // Goal g7 is stored and awaited so ViewGoal can load it from the goalUID extra.
        GoalsViewModel(app).insert(goal("g7"))
        rows(GoalsViewModel(app).allGoals) { it.size == 1 }
        stock(app.getString(R.string.Health), "h1", png("health.png", Color.GREEN))
        val screen = Robolectric.buildActivity(ViewGoal::class.java, Intent(app, ViewGoal::class.java).putExtra("goalUID", "g7")).setup().get()
        screen.findViewById<View>(R.id.changeImageButton).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu())
        val dialog = shown<StockGalforGal>(screen).dialog as AlertDialog
        row(dialog.findViewById(R.id.rv_Gallery)).findViewById<View>(R.id.cards).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The pick replaces the goal's image with a .webp copy stored under pictures().
        val goal = rows(GoalsViewModel(app).allGoals) { it.single().imagePath.endsWith(".webp") }.single()
        assertTrue(File(pictures(), goal.imagePath).isFile)
        pause()
    }

    // ---- helpers ----

    private fun pick(menu: android.widget.PopupMenu) {
        // The popup's listener is called directly with the gallery item, as a tap on that entry
        // would call it.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.gallery))
    }

    /** Lets the looper and the background threads run a while, for checks that nothing more happens. */
    private fun pause() = repeat(50) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); Thread.sleep(10) }

    /**
     * The vb folder in the app's external Pictures directory, where taken images are written.
     */
    private fun pictures() = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vb")

    /** As waitFor, letting the clock run so that views are laid out and lists get their rows; images take a while on a busy machine. */
    private fun <T> settle(get: () -> T?): T {
        // Each pass advances the main looper by 16 ms of its clock, checks once, then really
        // sleeps 10 ms for background threads; at least 10 ms per pass gives at most about 3000
        // passes in the 30 seconds.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            get()?.let { return it }
            Thread.sleep(10)
        }
        // A null on every pass until the deadline fails the test.
        throw AssertionError("nothing arrived")
    }

    /**
     * Returns once the holder at the position is bound, which needs the list to have its data and
     * a layout.
     */
    private fun row(rv: RecyclerView, position: Int = 0): View = settle { rv.findViewHolderForAdapterPosition(position)?.itemView }

    /**
     * Positions without a bound holder are dropped by mapNotNull, so the result can be shorter
     * than itemCount; callers check its size for that.
     */
    private fun titles(rv: RecyclerView, id: Int): List<String> =
        (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }

    /**
     * reified T lets filterIsInstance pick the dialog class; the fragment counts only once its
     * dialog is showing.
     */
    private inline fun <reified T : DialogFragment> shown(activity: FragmentActivity): T =
        settle { activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.takeIf { it.dialog?.isShowing == true } }

    /**
     * The empty observer keeps the LiveData active so it loads a value; it is never removed. With
     * the default until, any non-null list is returned.
     */
    private fun <T> rows(data: LiveData<List<T>>, until: (List<T>) -> Boolean = { true }): List<T> {
        data.observeForever { }
        return settle { data.value?.takeIf(until) }
    }

    private fun user() {
        // Picasso's singleton would keep the threads of an earlier test, which have stopped.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The user and app data rows are built positionally; the wait for both lists below is what
        // lets screens read them on open.
        UserViewModel(app).insert(DataUser("01/1/2024", "", "", 0, 0, 0, 0, "", "", 1))
        UserAppDataViewModel(app).insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e,
            1, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
        rows(UserViewModel(app).allUserInfo) { it.isNotEmpty() }
        rows(UserAppDataViewModel(app).allGetter) { it.isNotEmpty() }
    }

    /**
     * An own goal in the General category with the given uid and type goal.
     */
    private fun goal(uid: String) =
        GoalsData("Own goal $uid", "", "", "", "", app.getString(R.string.General), "", uid, 0, "goal", "", 0, 0, 0, 0, 0)

    /**
     * The write's result is not awaited; tests rely on the screens' queries finding the document.
     */
    private fun document(path: String, id: String, fields: Map<String, Any>) {
        FirebaseFirestore.getInstance().collection(path).document(id).set(fields)
    }

    /**
     * image defaults to an empty string, for an idea without a picture.
     */
    private fun idea(uid: String, name: String, cat: String, catType: Int, image: String = "") =
        document("GoalIdeas", uid, mapOf("goalUID" to uid, "goalName" to name, "goalCat" to cat, "catType" to catType,
            "imagePath" to image, "goalDescription" to "About $name", "imgname" to "", "goalWhy" to "", "importance" to "",
            "goalTimeline" to 3, "type" to "goal", "completedDate" to ""))

    /** Idea g1 with two steps, stored out of their pos order, and one gallery image; every image is a local file. */
    private fun ideaWithStepsAndGallery() {
        val image = png("idea.png", Color.YELLOW)
        idea("g1", "Run a marathon", app.getString(R.string.Fitness), 1, image)
        // Both steps are written with the idea's image and goalUID g1, and their pos values are 2
        // and 1 in the order written.
        for ((id, name, pos) in listOf(Triple("a", "Run 5 km", 2), Triple("b", "Buy shoes", 1)))
            document("GoalIdeas/g1/Steps", id, mapOf("goalName" to "Run a marathon", "goalTimeline" to 3, "imagePath" to image,
                "stepName" to name, "stepDescription" to "", "days" to "", "cat" to "", "stepUID" to "s$id", "goalUID" to "g1",
                "type" to 1, "count" to 0, "routine" to 0, "completed" to "incomplete", "pos" to pos, "planpos" to 999, "dailypos" to 0))
        // The idea's one gallery picture lives in the Gal collection under the idea.
        document("GoalIdeas/g1/Gal", "p1", mapOf("key" to "p1", "imageURL" to png("gal.png", Color.CYAN), "imagename" to "", "category" to ""))
    }

    /**
     * Stock pictures of a category are stored under Gallery/cat/cat, with the category name used
     * twice.
     */
    private fun stock(cat: String, key: String, url: String) =
        document("Gallery/$cat/$cat", key, mapOf("key" to key, "imageURL" to url, "imagename" to key, "category" to cat))

    /** A small picture this test writes, as a file:// URL. */
    private fun png(name: String, color: Int): String {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "file://" + file.path
    }

    @Test
    fun anIdeaWhoseScreenClosesBeforeItsGoalArrivesIsQuiet() {
        freshApp(); user()
        ideaWithStepsAndGallery()
        // The controller is kept so the activity's lifecycle can be driven after the tap.
        val controller = Robolectric.buildActivity(GoalIdeas::class.java).setup()
        row(controller.get().findViewById(R.id.rvGoalIdeas)).findViewById<View>(R.id.cards).performClick()
        // The dialog opens, and the screen closes before the idea's document answers.
        controller.get().supportFragmentManager.executePendingTransactions()
        // The activity is taken through pause, stop and destroy while the idea's queries are still
        // pending; the test passes if their late answers throw nothing.
        controller.pause().stop().destroy()
        pause()
        assertTrue(controller.get().isDestroyed)
    }

    @Test
    fun tabsTappedBeforeTheirListsArriveTakeEachStepAndPictureOnce() {
        freshApp(); user()
        ideaWithStepsAndGallery()
        val screen = Robolectric.buildActivity(GoalIdeas::class.java).setup().get()
        row(screen.findViewById(R.id.rvGoalIdeas)).findViewById<View>(R.id.cards).performClick()
        screen.supportFragmentManager.executePendingTransactions()
        // single is taken right after the transaction runs, before any list has loaded, so the
        // tabs below are tapped early.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<ViewGoalIdea>().single().dialog!!
        dialog.findViewById<View>(R.id.galleryTabCardVG).performClick()
        dialog.findViewById<View>(R.id.stepTabCardVG).performClick()
        settle { titles(dialog.findViewById(R.id.rvStepsVW), R.id.stepsText).takeIf { it.size == 2 } }

        dialog.findViewById<View>(R.id.completeVGCard).performClick()
        // Waiting until every stored picture and step has a .webp name means the copies are done
        // before counting.
        rows(GalleryViewModel(app).allGallery) { g -> g.isNotEmpty() && g.all { it.imagePath.endsWith(".webp") } }
        rows(StepsViewModel(app).allSteps) { s -> s.size >= 2 && s.all { it.imagePath.endsWith(".webp") } }
        pause()
        // After the pause there are still two steps and one gallery picture, so the early tab taps
        // caused no second copy.
        assertEquals(listOf("Buy shoes", "Run 5 km"), rows(StepsViewModel(app).allSteps).map { it.stepName }.sorted())
        assertEquals(1, rows(GalleryViewModel(app).allGallery).size)
    }

    @Test
    fun stockPicturesThatAreNoImageOrCannotBeFetchedAreSkippedByEachScreen() {
        freshApp(); user()
        // The downloads run at once, on the thread that starts them, so what they throw reaches the test as it would end the app.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // note.png is text, and any other picture is not found.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val asked = AtomicInteger()
        server.createContext("/") {
            // The app's downloads come from java.net, Picasso's previews from OkHttp.
            if (it.requestHeaders.getFirst("User-Agent").orEmpty().startsWith("Java")) asked.incrementAndGet()
            // note.png answers 200 with a text body, any other path 404; a length of 0 sends the
            // body chunked.
            it.sendResponseHeaders(if (it.requestURI.path == "/note.png") 200 else 404, 0)
            it.responseBody.write("no picture".toByteArray())
            it.close()
        }
        server.start()
        try {
            // The base URL uses the loopback host name and the chosen port.
            val host = "http://${InetAddress.getLoopbackAddress().hostName}:${server.address.port}"
            stock(app.getString(R.string.Health), "h1", "$host/note.png")
            stock(app.getString(R.string.Health), "h2", "$host/gone.png")
            GoalsViewModel(app).insert(goal("g7"))
            rows(GoalsViewModel(app).allGoals) { it.size == 1 }
            val goal = Robolectric.buildActivity(ViewGoal::class.java, Intent(app, ViewGoal::class.java).putExtra("goalUID", "g7")).setup().get()
            val editMotivation = Intent(app, EditMotivation::class.java).putExtra("uid", "m1").putExtra("image", "none")
                .putExtra("cat", app.getString(R.string.motIdeasLife)).putExtra("title", "Keep going")
            // Each of the four screens is paired with the button that submits it.
            val screens = listOf(
                Robolectric.buildActivity(AddMotivation::class.java).setup().get() to R.id.submitMotivation,
                Robolectric.buildActivity(EditMotivation::class.java, editMotivation).setup().get() to R.id.submitMotivation,
                Robolectric.buildActivity(AddRitual::class.java).setup().get() to R.id.submitRitual,
                Robolectric.buildActivity(EditRitual::class.java, Intent(app, EditRitual::class.java).putExtra("key", "r1")).setup().get() to R.id.submitRitual)
            // The gallery closed without a pick, a picture that is text, and one that is not found.
            for (position in listOf(null, 0, 1)) {
                goal.findViewById<View>(R.id.changeImageButton).performClick()
                pick(ShadowPopupMenu.getLatestPopupMenu())
                // The goal screen's own gallery is taken first in each pass, then each other
                // screen's gallery in turn.
                take(shown<StockGalforGal>(goal), position)
                for ((screen, submit) in screens) {
                    screen.findViewById<View>(R.id.editDone2).performClick()
                    pick(ShadowPopupMenu.getLatestPopupMenu())
                    take(shown<StockGal>(screen), position)
                    // The screen is submitted after each pick so any download it starts runs.
                    screen.findViewById<View>(submit).performClick()
                }
                pause()
            }
            // Each of the five screens fetched both pictures.
            assertEquals(10, asked.get())
            // The goal keeps its empty image path and no picture file was written.
            assertEquals("", rows(GoalsViewModel(app).allGoals).single().imagePath)
            assertEquals(0, pictures().listFiles()?.size ?: 0)
        } finally {
            // The server is stopped in finally so it closes even when a check fails.
            server.stop(0)
        }
    }

    /** Takes the stock picture at [position] in this gallery dialog, or cancels it for null. */
    private fun take(gallery: DialogFragment, position: Int?) {
        val dialog = gallery.dialog as AlertDialog
        // A null position cancels with the negative button.
        if (position == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        } else {
            // Otherwise the card at the position is tapped and the pick confirmed with the
            // positive button.
            row(dialog.findViewById(R.id.rv_Gallery), position).findViewById<View>(R.id.cards).performClick()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // The dialog's buttons answer through the main looper.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aStockCardWithoutAnImageIgnoresATap() {
        freshApp(); user()
        val health = app.getString(R.string.Health)
        // The stock document has no imageURL field at all.
        document("Gallery/$health/$health", "h0", mapOf("key" to "h0", "imagename" to "h0", "category" to health))
        val screen = Robolectric.buildActivity(AddMotivation::class.java).setup().get()
        screen.findViewById<View>(R.id.editDone2).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu())
        val dialog = shown<StockGal>(screen).dialog as AlertDialog
        row(dialog.findViewById(R.id.rv_Gallery)).findViewById<View>(R.id.cards).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming with that card selected shows the toastPic message.
        assertEquals(app.getString(R.string.toastPic), settle { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun closingTheStockGalleryBeforeItsQueriesAnswerIsQuiet() {
        freshApp(); user()
        stock(app.getString(R.string.Health), "h1", png("health.png", Color.GREEN))
        val screen = Robolectric.buildActivity(AddMotivation::class.java).setup().get()
        screen.findViewById<View>(R.id.editDone2).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu())
        // The dialog opens and asks for its first category, the spinner reports that category as
        // its first selection, and the user closes the dialog, all before the queries answer.
        screen.supportFragmentManager.executePendingTransactions()
        val gallery = screen.supportFragmentManager.fragments.filterIsInstance<StockGal>().single()
        val spinner = gallery.dialog!!.findViewById<Spinner>(R.id.spinnerGallery)
        // The listener is called by hand with position 0, as the spinner reports its first
        // selection.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 0, 0L)
        // Dismissing before the queries answer must leave no StockGal fragment behind, and the
        // late answers must throw nothing.
        gallery.dismiss()
        screen.supportFragmentManager.executePendingTransactions()
        pause()
        assertTrue(screen.supportFragmentManager.fragments.none { it is StockGal })
    }
}

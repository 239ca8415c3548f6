/*
 * Robolectric tests that drive Customize, Account, GoogleDrive, Custom, VisionBoard and
 * DialogueMotivationView by clicks and check what they store, start, toast or write. Each test
 * begins with seed, which signs in anonymously and inserts one user row and one app-data row with
 * the given user type, so free and paid paths differ only by that number. Stored rows are read
 * through appData and users and awaited with until, and views and fragments are awaited with
 * waitFor, since loading and saving finish after the click returns. Drive tests point GoogleDrive
 * at a DriveServer through the drive.rootUrl system property, which dropDriveSetting clears after
 * every test.
 */
package com.q61.vb

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.googleapis.drive.DriveServer
import com.q61.vb.Customize.Customize
import com.q61.vb.Starter.DialogData
import com.q61.vb.Themes.Custom
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomizeAccountDriveTest {

    /**
     * Runs after every test, including ones that set the property without onDriveServer or fail
     * midway, so a later test never inherits the URL of a closed server.
     */
    @After
    fun dropDriveSetting() {
        System.clearProperty("drive.rootUrl")
    }

    @Test
    fun layoutChoiceIsStoredAndShownAndPremiumLayoutsSendFreeUsersToPremium() {
        val app = seed(userType = 0)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        // The list counts as ready only once at least one card is laid out; a click before that
        // would find no view holder.
        val rv = waitFor { fragment<LayoutFragment>(customize)?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 } }
        val layouts = Defaults().getLayouts(app)

        // The first free layout whose layout value is not 1; the board check at the end expects
        // this choice to give a one-column goals grid.
        val free = layouts.indexOfFirst { it.type == 0 && it.layout != 1 }
        card(rv, free).performClick()
        appData().until { it.single().vbType == layouts[free].layout }
        val premium = layouts.indexOfFirst { it.type == 1 }
        card(rv, premium).performClick()
        // A free user's tap on a premium card starts Premium with activity C, and the stored
        // vbType must still be the free choice.
        val next = shadowOf(customize).nextStartedActivity
        assertEquals(Premium::class.java.name, next.component!!.className)
        assertEquals("C", next.getStringExtra("activity"))
        assertEquals(layouts[free].layout, appData().until { true }.single().vbType)

        // A new VisionBoard reads the stored layout when it is set up, so the grid's span count
        // shows which layout was saved.
        val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
        val goals = board.findViewById<RecyclerView>(R.id.rvGoalsVB)
        assertEquals(1, waitFor { (goals.layoutManager as? GridLayoutManager)?.spanCount })
    }

    @Test
    fun paidUserPicksPremiumLayoutsAndThemes() {
        val app = seed(userType = 1)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        val rv = waitFor { fragment<LayoutFragment>(customize)?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 } }
        val layout = Defaults().getLayouts(app).first { it.type == 1 }
        // unlocked waits for the premium star to hide before the click, so the pick is made on a
        // card already shown as open to a paid user.
        unlocked(rv, Defaults().getLayouts(app).indexOf(layout)).performClick()
        appData().until { it.single().vbType == layout.layout }

        customize.findViewById<View>(R.id.colorsTabCustom).performClick()
        val themes = waitFor { fragment<ThemeFragment>(customize)?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 } }
        val theme = Defaults().getThemes(app, 0).first { it.premium == 1 }
        unlocked(themes, Defaults().getThemes(app, 0).indexOf(theme)).performClick()
        appData().until { it.single().theme == theme.theme }
        // Neither premium pick started an activity, so a paid user was not sent to Premium.
        assertNull(shadowOf(customize).nextStartedActivity)
    }

    @Test
    fun themeAndCustomColoursAreStoredAndPremiumThemesSendFreeUsersToPremium() {
        val app = seed(userType = 0)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        customize.findViewById<View>(R.id.colorsTabCustom).performClick()
        val themes = waitFor { fragment<ThemeFragment>(customize)?.view }
        // This tab switches the list to the themes of group 1, so the wait below holds until the
        // adapter holds exactly that many themes.
        themes.findViewById<View>(R.id.t1TabCard).performClick()
        val list = Defaults().getThemes(app, 1)
        val rv = waitFor { themes.findViewById<RecyclerView>(R.id.ccRV).takeIf { it.adapter?.itemCount == list.size } }

        val free = list.indexOfFirst { it.premium == 0 && it.theme != 99 }
        card(rv, free).performClick()
        // Picking a theme copies its colours into the row, checked here on the first and the
        // fifth.
        val stored = appData().until { it.single().theme == list[free].theme }.single()
        assertEquals(list[free].color1, stored.color1)
        assertEquals(list[free].color5, stored.color5)
        card(rv, list.indexOfFirst { it.premium == 1 }).performClick()
        assertEquals("C", shadowOf(customize).nextStartedActivity.getStringExtra("activity"))

        themes.findViewById<View>(R.id.goCustom).performClick()
        val toCustom = shadowOf(customize).nextStartedActivity
        assertEquals(Custom::class.java.name, toCustom.component!!.className)
        // Custom is started with the very intent the theme screen sent, so any extras it carries
        // reach it.
        val custom = Robolectric.buildActivity(Custom::class.java, toCustom).setup().get()
        val swatches = waitFor { custom.findViewById<RecyclerView>(R.id.rvCustom1).takeIf { it.childCount > 0 } }
        card(swatches, 2).performClick()
        // Picking a swatch stores theme 0, which marks the colours as the user's own.
        val own = appData().until { it.single().theme == 0 }.single()
        // Only the first colour becomes swatch 2 of palette a; the second keeps the free theme's,
        // so Custom edits on top of the stored theme.
        assertEquals(Defaults().getColors(app, "a")[2], own.color1)
        assertEquals(list[free].color2, own.color2)
    }

    @Test
    fun backgroundFromTheGalleryIsSavedAndShownOnTheBoard() {
        val app = seed(userType = 0)
        val png = pngBytes(Color.BLUE, 40, 30)
        // served hands the block a URL from which the PNG can be fetched during the block.
        served("bg.png", png) { url ->
            val travel = app.getString(R.string.Travel)
            // One gallery row in the Travel category whose imageURL is the served address.
            FirebaseFirestore.getInstance().collection("Gallery").document(travel).collection(travel).document("g1")
                .set(mapOf("key" to "g1", "imageURL" to url, "imagename" to "bg", "category" to travel))
            val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
            customize.findViewById<View>(R.id.backgroundsTabCustom).performClick()
            val backgrounds = waitFor { fragment<BackgroundFragment>(customize)?.view }
            val rv = waitFor { backgrounds.findViewById<RecyclerView>(R.id.ccRV).takeIf { it.childCount == 1 } }
            rv.getChildAt(0).findViewById<View>(R.id.cards).performClick()

            // The tapped image is saved in the pictures folder under a name beginning BGRS and
            // recorded as profileImage; a width of 40 proves the file is the served PNG.
            val name = users().until { it.single().profileImage.startsWith("BGRS") }.single().profileImage
            val saved = BitmapFactory.decodeFile(File(pictures(app), name).path)
            assertEquals(40, saved.width)
            assertEquals("Background image updated", waitFor { ShadowToast.getTextOfLatestToast() })
            // Ticking this box stores bg as 1, read back by the wait below.
            backgrounds.findViewById<CheckBox>(R.id.bgText).performClick()
            appData().until { it.single().bg == 1 }

            val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
            // The board must show the background view with an image loaded into it.
            waitFor<ImageView> { board.findViewById<ImageView>(R.id.ppImageVB).takeIf { it.visibility == View.VISIBLE && it.drawable != null } }
        }
    }

    @Test
    fun accountOpensLinksDataDialogSharePremiumAndGoesBackToItsCaller() {
        val app = seed(userType = 0)
        // profBack p is passed on to Premium below and decides where Back leads.
        val account = Robolectric.buildActivity(Account::class.java, Intent(app, Account::class.java).putExtra("profBack", "p")).setup().get()
        val links = mapOf(R.id.privacyCon to R.string.privacylink, R.id.termsCon to R.string.termslink,
            R.id.reviewCon to R.string.applink, R.id.supportCon to R.string.supportlink)
        for ((view, link) in links) {
            account.findViewById<View>(view).performClick()
            // Each row opens an intent whose data is the matching link string.
            assertEquals(Uri.parse(app.getString(link)), shadowOf(account).nextStartedActivity.data)
        }

        account.findViewById<View>(R.id.dataIcon).performClick()
        waitFor { account.supportFragmentManager.fragments.filterIsInstance<DialogData>().firstOrNull() }

        val image = ByteArrayOutputStream()
        // Sharing writes a picture to the first MediaStore images entry; this stream captures
        // those bytes so the test can decode them.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), image)
        account.findViewById<View>(R.id.shareIcon).performClick()
        // The started intent is a chooser, and the send intent sits inside it under EXTRA_INTENT.
        val send = shadowOf(account).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertNotNull(BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size()))

        account.findViewById<View>(R.id.premiumMainACCT).performClick()
        val premium = shadowOf(account).nextStartedActivity
        assertEquals("a", premium.getStringExtra("activity"))
        // Premium gets activity a and the same profBack, so it can lead back to where Account came
        // from.
        assertEquals("p", premium.getStringExtra("profBack"))

        // A fresh Account is used because the first one has already started several activities;
        // with profBack p its Back starts Planner.
        val again = Robolectric.buildActivity(Account::class.java, Intent(app, Account::class.java).putExtra("profBack", "p")).setup().get()
        again.onBackPressed()
        assertEquals(Planner::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun backFromDriveAndCustomizeReturnsToTheScreenThatOpenedThem() {
        val app = seed(userType = 0)
        val account = Robolectric.buildActivity(Account::class.java, Intent(app, Account::class.java).putExtra("profBack", "d")).setup().get()
        account.findViewById<View>(R.id.brCon).performClick()
        val drive = Robolectric.buildActivity(GoogleDrive::class.java, shadowOf(account).nextStartedActivity).setup().get()
        drive.onBackPressed()
        val toAccount = shadowOf(drive).nextStartedActivity
        assertEquals(Account::class.java.name, toAccount.component!!.className)
        // Back from GoogleDrive starts Account and hands profBack d back to it.
        assertEquals("d", toAccount.getStringExtra("profBack"))

        account.findViewById<View>(R.id.customCon).performClick()
        val fromAccount = Robolectric.buildActivity(Customize::class.java, shadowOf(account).nextStartedActivity).setup().get()
        fromAccount.onBackPressed()
        // Customize opened from Account returns to Account on Back.
        assertEquals(Account::class.java.name, shadowOf(fromAccount).nextStartedActivity.component!!.className)

        val custom = Robolectric.buildActivity(Custom::class.java).setup().get()
        custom.onBackPressed()
        // Back from Custom starts Customize without the Account origin, so Back from there goes to
        // VisionBoard.
        val fromCustom = Robolectric.buildActivity(Customize::class.java, shadowOf(custom).nextStartedActivity).setup().get()
        fromCustom.onBackPressed()
        assertEquals(VisionBoard::class.java.name, shadowOf(fromCustom).nextStartedActivity.component!!.className)
    }

    @Test
    fun driveBackupThenRestoreAfterClearingBringsBackTheRowsAndImages() {
        val app = seed(userType = 0)
        // A goal whose image is run.png, so the backup has to carry both the row and the file.
        GoalsViewModel(app as Application).insert(GoalsData("Run a marathon", "run.png", "", "", "", "Fitness", "Medium",
            "goal-1", 12, "goal", "", 0, 0, 0, 0, 0))
        GoalsViewModel(app).getAllGoals("goal").until { it.size == 1 }
        // An 8 by 8 red PNG, checked at its centre pixel after the restore.
        File(pictures(app).apply { mkdirs() }, "run.png").writeBytes(pngBytes(Color.RED, 8, 8))

        onDriveServer {
            signedInDrive(app).findViewById<View>(R.id.backUp).performClick()
            // A finished backup ends by starting VisionBoard.
            waitForStart(VisionBoard::class.java)

            // A new phone: no databases, pictures or preferences; the sign-in makes a new key.
            closeDatabases()
            // The databases folder is found as the parent of any database path, and all files in
            // it, the pictures folder and shared_prefs are deleted.
            for (dir in listOf(app.getDatabasePath("x").parentFile!!, pictures(app), File(app.applicationInfo.dataDir, "shared_prefs"))) {
                dir.listFiles()?.forEach { it.delete() }
            }
            forgetLoadedPreferences()
            seed(userType = 0)
            // After the wipe and a new seed, the phone holds no goals.
            assertEquals(0, GoalsViewModel(app).getAllGoals("goal").until { true }.size)

            signedInDrive(app).findViewById<View>(R.id.addUp).performClick()
            waitForStart(VisionBoard::class.java)
        }
        // The app starts again on the restored files.
        closeDatabases()
        forgetLoadedPreferences()
        // The goal and its picture come back from the Drive copy alone, as nothing of them was
        // left on the phone.
        assertEquals("Run a marathon", GoalsViewModel(app).getAllGoals("goal").until { it.isNotEmpty() }.single().goalName)
        assertEquals(Color.RED, BitmapFactory.decodeFile(File(pictures(app), "run.png").path).getPixel(4, 4))
    }

    @Test
    fun restoreWithNoBackupSaysSoAndOpensTheBoard() {
        val app = seed(userType = 0)
        onDriveServer {
            signedInDrive(app).findViewById<View>(R.id.addUp).performClick()
            waitForStart(VisionBoard::class.java)
            // A restore that finds no backup still opens the board and says so in a toast.
            assertEquals("No backup found...", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun sharingAMotivationDrawsItsTextAndTheWatermarkOnTheImage() {
        val app = seed(userType = 0)
        // A 2000 by 1500 black picture, so that white text and the watermark stand out by pixel
        // colour.
        File(pictures(app).apply { mkdirs() }, "mot.png").writeBytes(pngBytes(Color.BLACK, 2000, 1500))
        val host = Robolectric.buildActivity(Account::class.java).setup().get()
        // Opens the motivation dialog over Account with image mot.png, type 0 and text Keep going.
        DialogueMotivationView.newInstance("m1", "mot.png", "Keep going", 0, "Life", false).show(host.supportFragmentManager, "mot")
        val dialog = waitFor { host.supportFragmentManager.findFragmentByTag("mot") as? DialogueMotivationView }
        val image = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), image)

        waitFor { dialog.dialog?.findViewById<View>(R.id.shareMot) }.performClick()
        val send = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The send intent's text carries the motivation's words as well as the picture.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Keep going"))
        val shared = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size())
        // The shared picture is 1000 by 750, half of 2000 by 1500, with the same aspect ratio.
        assertEquals(1000, shared.width)
        assertEquals(750, shared.height)
        // Counts the pixels in row y whose red channel is above 200; on a black picture only drawn
        // text or watermark can reach that.
        val white = { y: Int -> (0 until 1000).count { Color.red(shared.getPixel(it, y)) > 200 } }
        assertEquals(0, white(100))
        // Some row between 330 and 420, around the middle of the 750 rows, holds text.
        assertTrue("text in the middle", (330..420).any { white(it) > 0 })
        // Row 690, near the bottom, differs from the blank row 100, so the watermark is drawn
        // there.
        assertTrue("watermark at the bottom", shared.getPixel(500, 690) != shared.getPixel(500, 100))
    }

    /** freshApp, a signed-in Firebase user and the rows the first run stores, with the given user type. */
    private fun seed(userType: Int): Context {
        val app = freshApp()
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The screens under test read the signed-in Firebase user, so every test needs one.
        FirebaseAuth.getInstance().signInAnonymously()
        // The seventh argument is the user type that separates free users (0) from paid ones (1)
        // in these tests.
        UserViewModel(app as Application).insert(DataUser("1/1/2024", "", "", 0, 0, 0, userType, "", "", 5))
        UserAppDataViewModel(app).insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d, R.color.t99e,
            0, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
        // Both inserts run asynchronously; waiting for the rows keeps screens from starting on an
        // empty database.
        users().until { it.isNotEmpty() }
        appData().until { it.isNotEmpty() }
        return app
    }

    /** Runs the block with GoogleDrive's client pointed at a new Drive stand-in, which closes after it. */
    private fun <T> onDriveServer(block: () -> T): T =
        DriveServer().use { server -> System.setProperty("drive.rootUrl", server.rootUrl); block() }

    /** GoogleDrive as Account opens it, with the sign-in it asks for answered by the local account. */
    private fun signedInDrive(app: Context): GoogleDrive {
        // GoogleDrive is opened with profBack vb, as Account would open it.
        val drive = Robolectric.buildActivity(GoogleDrive::class.java, Intent(app, GoogleDrive::class.java).putExtra("profBack", "vb")).setup().get()
        val signIn = shadowOf(drive).nextStartedActivityForResult
        // The sign-in request is answered with RESULT_OK and its own intent as the data.
        shadowOf(drive).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent)
        waitFor { drive.googleDone.takeIf { it } }
        // nextStartedActivity removes an entry each time it is read; emptying the queue leaves
        // only what the next click starts.
        while (shadowOf(drive).nextStartedActivity != null) Unit
        return drive
    }

    /** Waits until an activity of this class is started (the latest started one is checked first). */
    private fun waitForStart(cls: Class<out Activity>): Intent =
        waitFor { shadowOf(app()).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    private fun appData() = UserAppDataViewModel(app()).allGetter

    private fun users() = UserViewModel(app()).allUserInfo

    private fun app(): Application = ApplicationProvider.getApplicationContext()

    /**
     * The same vb folder under external Pictures that VisualizeFragment loads images from.
     */
    private fun pictures(app: Context) = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")

    /**
     * Null until the tab's fragment has been attached, which callers wait out with waitFor.
     */
    private inline fun <reified F : Fragment> fragment(activity: Customize): F? =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()

    private fun card(rv: RecyclerView, position: Int): CardView {
        // RecyclerView binds holders only near the visible area, so the card is scrolled in first
        // and its holder awaited.
        rv.scrollToPosition(position)
        return waitFor { rv.findViewHolderForAdapterPosition(position) }.itemView.findViewById(R.id.themeMainCon)
    }

    /** The card at this position once its premium star is hidden. */
    private fun unlocked(rv: RecyclerView, position: Int): CardView {
        val card = card(rv, position)
        // The card's star goes GONE only after the screen has read the user as paid.
        waitFor { rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ptCard).takeIf { it.visibility == View.GONE } }
        return card
    }

    private fun pngBytes(color: Int, width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // PNG is lossless, so the quality value of 100 has no effect.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** Drops the preferences loaded in memory, so the next read comes from the files, as in a new process. */
    private fun forgetLoadedPreferences() {
        // ContextImpl keeps loaded preferences in this static cache; clearing it makes the next
        // read load the files again.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
    }

    @Test
    fun backupAndRestoreThatLoseDriveSaySoAndStayOnTheScreen() {
        val app = seed(userType = 0)
        // The server is not closed through use because the test closes it while the backup is
        // running.
        val server = DriveServer()
        System.setProperty("drive.rootUrl", server.rootUrl)
        val drive = signedInDrive(app)
        drive.findViewById<View>(R.id.backUp).performClick()
        // Drive goes away once the old backup is cleared, while the archives are made.
        waitFor { drive.findViewById<TextView>(R.id.counterGD).text.toString().takeIf { it == "Collecting your dreams..." } }
        server.close()
        // The failed backup shows a toast and leaves the screen open.
        assertEquals("Backup failed...", waitFor { ShadowToast.getTextOfLatestToast() })
        drive.findViewById<View>(R.id.addUp).performClick()
        // The takeIf skips the earlier toast, so the wait holds until the restore has failed too.
        assertEquals("Restore failed...", waitFor { ShadowToast.getTextOfLatestToast().takeIf { it != "Backup failed..." } })
        assertNull(shadowOf(app()).nextStartedActivity)
        // No activity was started and the loader is hidden again, so the user stays on
        // GoogleDrive.
        assertEquals(View.GONE, drive.findViewById<View>(R.id.loaderBU).visibility)
    }

    @Test
    fun restoreThatFindsNoBackupKeepsWhatThePhoneHolds() {
        val app = seed(userType = 0)
        val goals = GoalsViewModel(app as Application)
        goals.insert(GoalsData("Run a marathon", "", "", "", "", "Fitness", "Medium", "goal-1", 12, "goal", "", 0, 0, 0, 0, 0))
        goals.getAllGoals("goal").until { it.size == 1 }
        // The first backup stores one goal in this server's Drive.
        onDriveServer {
            signedInDrive(app).findViewById<View>(R.id.backUp).performClick()
            waitForStart(VisionBoard::class.java)
        }
        // A second goal added after the backup must survive a restore that finds nothing.
        goals.insert(GoalsData("See Paris", "", "", "", "", "Travel", "Medium", "goal-2", 12, "goal", "", 0, 0, 0, 0, 0))
        goals.getAllGoals("goal").until { it.size == 2 }
        // Another Google account, whose Drive holds no backup.
        onDriveServer {
            signedInDrive(app).findViewById<View>(R.id.addUp).performClick()
            waitForStart(VisionBoard::class.java)
        }
        closeDatabases()
        // Both goals remain, so a restore without a backup leaves the databases untouched.
        assertEquals(2, GoalsViewModel(app).getAllGoals("goal").until { true }.size)
    }

    @Test
    fun eachTabTakesThePlaceOfTheLastAndBackLeavesTheScreen() {
        seed(userType = 0)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        waitFor { fragment<LayoutFragment>(customize)?.view }
        customize.findViewById<View>(R.id.colorsTabCustom).performClick()
        waitFor { fragment<ThemeFragment>(customize)?.view }
        customize.findViewById<View>(R.id.backgroundsTabCustom).performClick()
        val shown = waitFor { fragment<BackgroundFragment>(customize)?.view }
        // The container holds just one view, the last tab's, so each tab replaces the previous one
        // instead of stacking.
        assertEquals(listOf(shown), customize.findViewById<ViewGroup>(R.id.customFrag).run { (0 until childCount).map { getChildAt(it) } })

        customize.onBackPressed()
        assertEquals(VisionBoard::class.java.name, shadowOf(customize).nextStartedActivity.component!!.className)
        // Back starts VisionBoard and finishes Customize.
        assertTrue(customize.isFinishing)
    }

    @Test
    fun customizeComesBackWhenTheSystemRecreatesIt() {
        seed(userType = 0)
        val controller = Robolectric.buildActivity(Customize::class.java).setup()
        controller.get().findViewById<View>(R.id.colorsTabCustom).performClick()
        controller.get().findViewById<View>(R.id.backgroundsTabCustom).performClick()
        waitFor { fragment<BackgroundFragment>(controller.get())?.view }
        // After the system recreates the activity, the layout tab is shown again with its cards.
        controller.recreate()
        waitFor { fragment<LayoutFragment>(controller.get())?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 } }
    }

    @Test
    fun onlyTheChosenThemeStaysHighlightedWhileTheListScrolls() {
        val app = seed(userType = 1)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        customize.findViewById<View>(R.id.colorsTabCustom).performClick()
        val themes = waitFor { fragment<ThemeFragment>(customize)?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 } }
        val list = Defaults().getThemes(app, 0)
        card(themes, 0).performClick()
        appData().until { it.single().theme == list[0].theme }
        // The chosen card is drawn in the theme's second colour, resolved here from its resource
        // id.
        val color = app.getColor(list[0].color2)
        highlighted(themes, 0, color)
        // Down to the end and back: the chosen card's view is handed to other themes on the way.
        card(themes, list.size - 1)
        card(themes, 0)
        // After the scroll only position 0 is drawn as chosen.
        assertEquals(listOf(0), highlighted(themes, 0, color))
    }

    @Test
    fun aPickThatCannotBeReadKeepsTheBackground() {
        val app = seed(userType = 0)
        // The current background is a file whose name begins BGRS, recorded in the user row below.
        val old = File(pictures(app).apply { mkdirs() }, "BGRSold.webp").apply { writeBytes(pngBytes(Color.RED, 4, 4)) }
        UserViewModel(app as Application).updateProfileImage(old.name)
        users().until { it.single().profileImage == old.name }
        // Picking a picture asks for storage permission, granted up front so the picker is started
        // at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        customize.findViewById<View>(R.id.backgroundsTabCustom).performClick()
        waitFor { fragment<BackgroundFragment>(customize)?.view }.findViewById<View>(R.id.choosePic).performClick()

        // The picked item cannot be read (a picture that is no longer there).
        val gone = Uri.fromFile(File(app.cacheDir, "gone.jpg"))
        // The picker answers RESULT_OK with the URI of a file that does not exist.
        shadowOf(customize).receiveResult(shadowOf(customize).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gone))
        shadowOf(Looper.getMainLooper()).idle()
        // The old file is still there and the row still names it, so a failed read replaces
        // nothing.
        assertTrue(old.isFile)
        assertEquals(old.name, users().until { true }.single().profileImage)
    }

    @Test
    fun aBackgroundWithoutAnImageIgnoresATap() {
        val app = seed(userType = 0)
        val travel = app.getString(R.string.Travel)
        // The gallery row has no imageURL, so its card has nothing to download.
        FirebaseFirestore.getInstance().collection("Gallery").document(travel).collection(travel).document("g1")
            .set(mapOf("key" to "g1", "imagename" to "bg", "category" to travel))
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        customize.findViewById<View>(R.id.backgroundsTabCustom).performClick()
        val backgrounds = waitFor { fragment<BackgroundFragment>(customize)?.view }
        val rv = waitFor { backgrounds.findViewById<RecyclerView>(R.id.ccRV).takeIf { it.childCount == 1 } }
        rv.getChildAt(0).findViewById<View>(R.id.cards).performClick()
        // The tap leaves profileImage at the empty value seed stored.
        assertEquals("", users().until { true }.single().profileImage)
    }

    @Test
    fun leavingBeforeTheBackgroundGalleryAnswersIsQuiet() {
        seed(userType = 0)
        val controller = Robolectric.buildActivity(Customize::class.java).setup()
        controller.get().findViewById<View>(R.id.backgroundsTabCustom).performClick()
        val spinner = waitFor { fragment<BackgroundFragment>(controller.get())?.view }.findViewById<Spinner>(R.id.spinnerGallery)
        // The user picks a category and leaves the screen before its query answers.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1L)
        controller.pause().stop().destroy()
        // Running the queued work after destroy passes only if nothing throws once the screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sharingWhenTheImageStoreTakesNoCopyOpensNothing() {
        val app = seed(userType = 0)
        val png = pngBytes(Color.BLACK, 40, 30)
        served("mot.png", png) { url ->
            // The store hands out an entry but cannot write it (a full disk, say).
            for (id in 1..3) shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$id"),
                object : OutputStream() { override fun write(b: Int) = Unit; override fun close() = throw IOException("no space left") })
            File(pictures(app).apply { mkdirs() }, "mot.png").writeBytes(png)
            val account = Robolectric.buildActivity(Account::class.java).setup().get()
            account.findViewById<View>(R.id.shareIcon).performClick()
            // One dialog uses a local file (type 0) and one the served URL (type 1), so both
            // loading paths share.
            for ((tag, image, type) in listOf(Triple("file", "mot.png", 0), Triple("url", url, 1))) {
                DialogueMotivationView.newInstance("m1", image, "Keep going", type, "Life", false).show(account.supportFragmentManager, tag)
                waitFor { (account.supportFragmentManager.findFragmentByTag(tag) as? DialogueMotivationView)?.dialog?.findViewById<View>(R.id.shareMot) }.performClick()
            }
            // Each of the three failed shares, from Account and from the two dialogs, deletes its
            // entry.
            waitFor { shadowOf(app.contentResolver).deletedUris.takeIf { it.size == 3 } }
            // No share intent is started after a failed write.
            assertNull(shadowOf(account).nextStartedActivity)
        }
    }

    /** Positions of the laid-out theme cards drawn as chosen (highlight colour or bold title), once the one at [chosen] is. */
    private fun highlighted(rv: RecyclerView, chosen: Int, color: Int): List<Int> = waitFor {
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .filter { it.findViewById<CardView>(R.id.themeMainCon).cardBackgroundColor.defaultColor == color || it.findViewById<TextView>(R.id.themeTitle).typeface?.isBold == true }
            .map { rv.getChildAdapterPosition(it) }.takeIf { chosen in it && !rv.isLayoutRequested }
    }
}

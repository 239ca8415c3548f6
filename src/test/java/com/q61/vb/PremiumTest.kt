/*
 * Robolectric tests of the Premium screen and of the premium gates in VisionBoard, Rituals,
 * Customize and Custom. seed() must run first in each test: it makes a fresh application,
 * registers Picasso's provider, stores a user row and a theme row, and waits until the user row
 * can be read. A gated action by a free user is expected to start Premium with an "activity" extra
 * naming the caller, and Premium's close and back use that extra to pick the screen to start.
 * payByTest() sets the stored user type to 1 and waits until it reads back, after which the gates
 * are expected to let the user through and the premium cards and ads to hide.
 */
package com.q61.vb

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.Customize.Customize
import com.q61.vb.Intro.IntroVisionBoard
import com.q61.vb.Themes.Custom
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Premium: it opens from the board's premium card, buying ends unpaid without a store,
 * close returns to the caller, and each premium gate sends a free user to it and lets a premium
 * user through. Only this file sets a user to paid.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PremiumTest {
    /**
     * Set by seed(), which every test calls before any other helper.
     */
    private lateinit var app: Application

    /** The rows StartGuide writes for a new, free user, past the what's-new slides (flow 5). */
    private fun seed() {
        app = freshApp() as Application
        // A device creates Picasso's provider (from its manifest) at start; it gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The user type is not set to 1 here, so every test starts as a free user.
        UserViewModel(app).insert(DataUser("1/1/2024", "", "", 0, 0, 0, 0, "", "", 5))
        UserAppDataViewModel(app).insert(UserAppData(99, R.color.t99a, R.color.t99b, R.color.t99c, R.color.t99d,
            R.color.t99e, 0, 1, 0, 0, 0, "", "", "", "", "", false, false, false))
        // Waits until the stored user row can be read, so the screens started after seed() find
        // it.
        users { it.isNotEmpty() }
    }

    /** Set paid by the test only. */
    private fun payByTest() {
        // Only payByTest sets the stored user type to 1.
        UserViewModel(app).updateUserType(1)
        // Returns only once the one stored user reads back as type 1.
        users { it.single().userType == 1 }
    }

    /**
     * Each call uses a new UserViewModel and returns the first user list that satisfies `ok`.
     */
    private fun users(ok: (List<DataUser>) -> Boolean) = UserViewModel(app).allUserInfo.until(ok)

    /** Lets the views' click animations run out. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    /** Drops what the screen started while it opened (VisionBoard asks for storage permissions). */
    private fun drain(a: android.app.Activity) {
        // nextStartedActivity removes one intent per call and returns null when none are left, so
        // after this loop a check sees only what later clicks started.
        while (shadowOf(a).nextStartedActivity != null) continue
    }

    /**
     * A Premium start must carry the caller's code in the "activity" extra; a null intent fails
     * the first assertEquals.
     */
    private fun assertOpensPremium(started: Intent?, code: String) {
        assertEquals(Premium::class.java.name, started?.component?.className)
        assertEquals(code, started!!.getStringExtra("activity"))
    }

    @Test
    fun premiumOpensFromTheBoardsCardAndBuyingEndsUnpaid() {
        seed()
        val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
        // The free user is expected to see the board's premium card once it loads.
        val card = waitFor { board.findViewById<View>(R.id.premiumMainVB).takeIf { it.visibility == View.VISIBLE } }
        drain(board)
        card.performClick()
        val open = shadowOf(board).nextStartedActivity
        assertOpensPremium(open, "vb")

        // Premium is started with the intent the board sent, so it receives the "vb" code.
        val premium = Robolectric.buildActivity(Premium::class.java, open).setup().get()
        premium.findViewById<View>(R.id.premiumButtonPro).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without a store connection, buying is expected to show this toast.
        assertEquals("Purchases are unavailable right now", ShadowToast.getTextOfLatestToast())
        premium.findViewById<View>(R.id.monthCardPro).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Neither buy button is expected to change the stored user type or start any screen.
        assertEquals(0, users { it.isNotEmpty() }.single().userType)
        assertNull(shadowOf(premium).nextStartedActivity)

        premium.findViewById<View>(R.id.backerPro).performClick()
        // Close returns to the screen named by "vb".
        assertEquals(VisionBoard::class.java.name, shadowOf(premium).nextStartedActivity.component!!.className)
    }

    @Test
    fun closeAndBackReturnToTheScreenThatOpenedPremium() {
        seed()
        // Each code maps to the screen close is expected to start; an empty code maps to
        // IntroVisionBoard.
        val screens = mapOf("vb" to VisionBoard::class.java, "a" to Account::class.java, "C" to Customize::class.java,
            "c" to Custom::class.java, "d" to Daily::class.java, "m" to Motivation::class.java, "p" to Planner::class.java,
            "r" to Rituals::class.java, "" to IntroVisionBoard::class.java)
        for ((code, screen) in screens) {
            val premium = Robolectric.buildActivity(Premium::class.java,
                Intent(app, Premium::class.java).putExtra("activity", code)).setup().get()
            premium.findViewById<View>(R.id.backerPro).performClick()
            // The failure message names the code being checked.
            assertEquals("activity \"$code\"", screen.name, shadowOf(premium).nextStartedActivity?.component?.className)
            assertTrue(premium.isFinishing)
        }
        // From Account, the "profBack" extra is expected to be passed back on the intent that back
        // starts.
        val fromAccount = Robolectric.buildActivity(Premium::class.java,
            Intent(app, Premium::class.java).putExtra("activity", "a").putExtra("profBack", "p")).setup().get()
        fromAccount.onBackPressed()
        assertEquals("p", shadowOf(fromAccount).nextStartedActivity.getStringExtra("profBack"))

        // The guide's slides: StartGuide is still open below, so Premium only closes.
        val fromGuide = Robolectric.buildActivity(Premium::class.java,
            Intent(app, Premium::class.java).putExtra("activity", "sg")).setup().get()
        fromGuide.onBackPressed()
        // For "sg", nothing is started; Premium only finishes.
        assertNull(shadowOf(fromGuide).nextStartedActivity)
        assertTrue(fromGuide.isFinishing)
    }

    @Test
    fun theBoardTakesSevenGoalsAndFiveAchievementsOnTheFreePlanAndShowsAds() {
        seed()
        val goals = GoalsViewModel(app)
        // Each item gets the uid "$type$n", timeline 9, and n as its last argument.
        fun store(type: String, vararg n: Int) = n.forEach {
            goals.insert(GoalsData("$type $it", "", "", "", "", "Health", "", "$type$it", 9, type, "", 0, 0, 0, 0, it))
        }
        // Six goals and four achievements, one short of each free limit.
        store("goal", 1, 2, 3, 4, 5, 6)
        store("achievement", 1, 2, 3, 4)
        val board = Robolectric.buildActivity(VisionBoard::class.java).setup().get()
        val goalTab = board.findViewById<TextView>(R.id.goalTabVB)
        // Waits for the count tab so that the stored goals have reached the board.
        waitFor { goalTab.text.toString().takeIf { it == "6 goals" } }
        // Free users are expected to see the ad placeholder.
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.adPlaceholderDash).visibility)
        drain(board)

        // The seventh goal and the fifth achievement are free.
        board.findViewById<View>(R.id.addWishVB).performClick()
        // At six goals and four achievements, both add buttons are expected to open their dialogs
        // instead of Premium.
        board.findViewById<View>(R.id.addAchVB).performClick()
        frames()
        assertNull(shadowOf(board).nextStartedActivity)
        assertTrue(board.supportFragmentManager.fragments.any { it is AddGoal })
        assertTrue(board.supportFragmentManager.fragments.any { it is AddAchievement })

        // Stored while the board is open, as those dialogs store them.
        store("goal", 7)
        // These bring the totals to seven goals and five achievements.
        store("achievement", 5)
        waitFor { goalTab.text.toString().takeIf { it == "7 goals" } }
        // At seven goals and five achievements, both add buttons are expected to send a free user
        // to Premium.
        for (add in listOf(R.id.addWishVB, R.id.addAchVB)) {
            board.findViewById<View>(add).performClick()
            assertOpensPremium(shadowOf(board).nextStartedActivity, "vb")
        }
        frames()

        payByTest()
        // Once paid, the premium card, the ad placeholder and the ad view are all expected to
        // hide.
        waitFor { board.findViewById<View>(R.id.premiumMainVB).takeIf { it.visibility == View.GONE } }
        assertEquals(View.GONE, board.findViewById<View>(R.id.adPlaceholderDash).visibility)
        assertEquals(View.GONE, board.findViewById<View>(R.id.adView_Dash).visibility)
        // Dismissing the open AddGoal dialogs makes the check below prove that a new one was
        // opened.
        board.supportFragmentManager.fragments.forEach { (it as? AddGoal)?.dismiss() }
        frames()
        board.findViewById<View>(R.id.addWishVB).performClick()
        frames()
        assertNull(shadowOf(board).nextStartedActivity)
        // A paid user passes the seven-goal gate.
        assertTrue(board.supportFragmentManager.fragments.any { it is AddGoal })
    }

    @Test
    fun addingARitualIsForPremiumUsers() {
        seed()
        val rituals = Robolectric.buildActivity(Rituals::class.java).setup().get()
        // Runs the queued main-thread work so the screen has loaded before the click.
        shadowOf(Looper.getMainLooper()).idle()
        rituals.findViewById<View>(R.id.addRit).performClick()
        // Rituals sends the caller code "r".
        assertOpensPremium(shadowOf(rituals).nextStartedActivity, "r")

        payByTest()
        // Waits for the premium panel to hide, which shows that the paid state has reached the
        // screen.
        waitFor { rituals.findViewById<View>(R.id.premiumMainRit).takeIf { it.visibility == View.GONE } }
        rituals.findViewById<View>(R.id.addRit).performClick()
        // A paid user is expected to get AddRitual instead.
        assertEquals(AddRitual::class.java.name, shadowOf(rituals).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumLayoutsAndThemesSendFreeUsersToPremium() {
        seed()
        val customize = Robolectric.buildActivity(Customize::class.java).setup().get()
        // The card is scrolled into view first, since the holder exists only after it is laid out.
        fun card(rv: RecyclerView, position: Int): View {
            rv.scrollToPosition(position)
            return waitFor { rv.findViewHolderForAdapterPosition(position) }.itemView.findViewById(R.id.themeMainCon)
        }
        // Waits for LayoutFragment's list to have children before picking a card.
        val layouts = waitFor {
            customize.supportFragmentManager.fragments.filterIsInstance<LayoutFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 }
        }
        // Taps the first layout whose type is 1.
        card(layouts, Defaults().getLayouts(app).indexOfFirst { it.type == 1 }).performClick()
        assertOpensPremium(shadowOf(customize).nextStartedActivity, "C")

        customize.findViewById<View>(R.id.colorsTabCustom).performClick()
        val themes = waitFor {
            customize.supportFragmentManager.fragments.filterIsInstance<ThemeFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.ccRV)?.takeIf { it.childCount > 0 }
        }
        // Taps the first theme marked premium == 1.
        card(themes, Defaults().getThemes(app, 0).indexOfFirst { it.premium == 1 }).performClick()
        assertOpensPremium(shadowOf(customize).nextStartedActivity, "C")
        frames()
        val stored = UserAppDataRoomDB.getDatabase(app, kotlinx.coroutines.GlobalScope).userAppDataDAO().getAppData()
        // Room's LiveData runs its query only while it is observed, so an empty observer is added
        // to load the value.
        stored.observeForever { }
        val appData = waitFor { stored.value }.single()
        // The free user's taps are expected to leave the seeded theme 99 and layout 1 in storage.
        assertEquals(listOf(99, 1), listOf(appData.theme, appData.vbType))
    }

    @Test
    fun customColoursShowTheirPremiumPanelToFreeUsersOnly() {
        seed()
        // Custom is started with the caller code "c", which it is expected to pass on to Premium.
        val custom = Robolectric.buildActivity(Custom::class.java,
            Intent(app, Custom::class.java).putExtra("activity", "c")).setup().get()
        val panel = custom.findViewById<View>(R.id.customPremiumCon)
        shadowOf(Looper.getMainLooper()).idle()
        // A free user is expected to see the premium panel.
        assertEquals(View.VISIBLE, panel.visibility)
        panel.performClick()
        assertOpensPremium(shadowOf(custom).nextStartedActivity, "c")

        payByTest()
        // After paying, the panel is expected to hide.
        waitFor { panel.takeIf { it.visibility == View.GONE } }
    }
}

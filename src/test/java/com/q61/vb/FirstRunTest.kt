package com.q61.vb

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.q61.vb.Starter.DataTerms
import com.q61.vb.Starter.DialogData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

/** The first run: splash, consent, start guide, intro screens and what's new on the board. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The rows [live] holds once [until] accepts them (by default, once it holds any). */
    private fun <T> rows(live: LiveData<List<T>>, until: (List<T>) -> Boolean = { it.isNotEmpty() }): List<T> {
        live.observeForever { }
        return waitFor { live.value?.takeIf(until) }
    }

    private fun next(activity: android.app.Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    @Test
    fun signedInUserWithInternetSkipsTheSplash() {
        freshApp()
        FirebaseAuth.getInstance().signInAnonymously()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(VisionBoard::class.java.name, next(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun offlineSplashWarnsAndSignInWaitsForInternet() {
        freshApp()
        FirebaseAuth.getInstance().signInAnonymously()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val signIn = waitFor { main.findViewById<View>(R.id.gsignIn) }
        assertEquals("Oops please check your internet connection", ShadowToast.getTextOfLatestToast())

        signIn.performClick()
        waitFor { ShadowToast.shownToastCount().takeIf { it == 2 } }
        assertNull(shadowOf(main).nextStartedActivity)

        shadowOf(cm).setActiveNetworkInfo(network)
        signIn.performClick()
        assertEquals(VisionBoard::class.java.name, next(main).component!!.className)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loaderConMA).visibility)
    }

    @Test
    fun consentLeftUntickedStaysOnDataTerms() {
        freshApp()
        val terms = Robolectric.buildActivity(DataTerms::class.java).setup().get()
        terms.findViewById<View>(R.id.dpGo).performClick()
        assertNull(shadowOf(terms).nextStartedActivity)
        assertEquals(app.getColor(R.color.colorWarning), terms.findViewById<CheckBox>(R.id.tcCheck).currentTextColor)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please read & agree"))
    }

    @Test
    fun tickedConsentGoesOnToTheStartGuide() {
        freshApp()
        val terms = Robolectric.buildActivity(DataTerms::class.java).setup().get()
        terms.findViewById<View>(R.id.tcCheck).performClick()
        terms.findViewById<View>(R.id.dpGo).performClick()
        assertEquals(StartGuide::class.java.name, next(terms).component!!.className)

        terms.findViewById<View>(R.id.goTerms).performClick()
        assertEquals(app.getString(R.string.termslink), next(terms).dataString)
        terms.findViewById<View>(R.id.goPrivacy).performClick()
        assertEquals(app.getString(R.string.privacylink), next(terms).dataString)
        terms.findViewById<View>(R.id.goMoreData).performClick()
        waitFor { terms.supportFragmentManager.fragments.filterIsInstance<DialogData>().firstOrNull() }

        terms.onBackPressed()
        assertEquals(MainActivity::class.java.name, next(terms).component!!.className)
        assertTrue(terms.isFinishing)
    }

    @Test
    fun startGuideSignsInStoresThePinSeedsTheUserAndOffersPremium() {
        freshApp()
        // The sample achievement's picture comes from the network; its download is not run here.
        ShadowPausedAsyncTask.overrideExecutor { }
        val key = app.getSharedPreferences("nnq", Context.MODE_PRIVATE).getString("key", null)
        val guide = Robolectric.buildActivity(StartGuide::class.java).setup().get()
        assertEquals(5, guide.findViewById<ViewPager>(R.id.sgVPcontainer).adapter!!.count)

        guide.findViewById<View>(R.id.sgGo).performClick()
        // The storage permission is asked for, and the user allows it.
        val asked = waitFor { shadowOf(guide).lastRequestedPermission }
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val premium = next(guide)
        assertEquals(Premium::class.java.name, premium.component!!.className)
        assertEquals("", premium.getStringExtra("activity"))
        assertTrue(guide.isFinishing)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val task = FirebaseFirestore.getInstance().collection("189f9j4nifinr").document(uid).get()
        val pin = waitFor<DocumentSnapshot> { if (task.isComplete) task.result else null }.toObject(Pin::class.java)!!
        assertEquals(uid, pin.UID)
        assertEquals(36, pin.Serial!!.length)
        assertEquals(36, pin.Pin!!.length)

        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertEquals(setOf("Rituals", "Routines", "Motivation").map { "com.q61.vb-$it" }.toSet(), channels.toSet())
        assertFalse(key == app.getSharedPreferences("nnq", Context.MODE_PRIVATE).getString("key", null))

        val user = rows(UserViewModel(app).allUserInfo).single()
        assertEquals(4, user.userFlow)
        assertEquals(0, user.userType)
        val data = rows(UserAppDataViewModel(app).allGetter) { it.singleOrNull()?.itemString3?.isNotEmpty() == true }.single()
        assertEquals(99, data.theme)
        assertTrue(data.itemString3.contains("has read agreed and consented"))
        val ach = rows(GoalsViewModel(app).getAllGoals("achievement")).single()
        assertEquals("Ach1", ach.goalUID)
        val steps = rows(StepsViewModel(app).allSteps) { it.size == 2 }
        assertTrue(steps.all { it.goalUID == "Ach1" })
    }
}

/*
 * Starts whichever activity the package manager reports as the launcher, under Robolectric with
 * native graphics, and waits for its sign-in view to appear. It then draws the whole window into a
 * bitmap and writes it to target/start.png, and writes the visible texts to target/start.txt, so
 * the start screen can be inspected after the run. Finally it taps sign-in and checks that
 * DataTerms is the next activity started.
 */
package com.q61.vb

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.q61.vb.Starter.DataTerms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the manifest's launcher activity, as the README's start command does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    @Test
    fun launcherShowsSignInAndItsTapOpensConsent() {
        val context = freshApp()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val signIn = waitFor { activity.findViewById<View>(R.id.gsignIn) }

        val root = activity.window.decorView
        // The decor view's size is known only after setup() has laid it out; a zero width or
        // height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val text = texts(root).joinToString("\n")
        File("target/start.txt").writeText(text + "\n")
        println("Screen of ${cls.simpleName}:\n$text")

        signIn.performClick()
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(DataTerms::class.java.name, next.component!!.className)
        assertTrue(text.isNotBlank())
    }

    /**
     * Walks the tree depth first and keeps the non-blank texts of visible TextViews; an invisible
     * group hides its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

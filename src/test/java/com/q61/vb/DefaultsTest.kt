/*
 * Checks three lookups on Defaults. A category name maps to its drawable, with fallbacks for
 * "Intro" and null. A 24-hour "HH:mm" string becomes 12-hour text with am or pm. The loader
 * numbers 1 to 12 each map to a drawable.
 */
package com.q61.vb

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun categoryPicksItsDrawableAndUnknownFallsBack() {
        val d = Defaults()
        // Categories are passed as the app's string resources, the same text the screens hold.
        assertEquals(R.drawable.cat_travel, d.getImageByCategory(context, context.getString(R.string.Travel)))
        assertEquals(R.drawable.cat_money, d.getImageByCategory(context, context.getString(R.string.Money)))
        assertEquals(R.drawable.tester, d.getImageByCategory(context, "Intro"))
        assertEquals(R.drawable.notritbig, d.getImageByCategory(context, null))
    }

    @Test
    fun timeIsShownOnTheTwelveHourClock() {
        val d = Defaults()
        // The hour 12 keeps its number and turns pm, 00 becomes 12 am, and a leading zero is
        // dropped from the hour only ("09:07" gives "9:07 am").
        assertEquals("12:15 pm", d.setTime("12:15"))
        assertEquals("12:30 am", d.setTime("00:30"))
        assertEquals("9:07 am", d.setTime("09:07"))
        assertEquals("11:00 am", d.setTime("11:00"))
        assertEquals("11:45 pm", d.setTime("23:45"))
    }

    @Test
    fun loaderNamesResolveToDrawables() {
        val d = Defaults()
        // 0 is never a valid resource id, so each number must reach a real drawable.
        for (n in 1..12) assertNotEquals(0, d.getLoader(context, n))
    }
}

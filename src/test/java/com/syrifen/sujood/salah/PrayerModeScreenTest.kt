/*
 * Drives PrayerModeScreen for Fajr inside MainActivity through its visible texts and button
 * clicks. It covers step timing from the per-word pace, a pause that freezes the countdown even
 * across a step change, Next and Back, and End calling the exit lambda. It then steps to
 * completion, checking that the Quran bookmark advanced and that the "Too long" feedback changes
 * the stored pace.
 */
package com.syrifen.sujood.salah

import android.os.Looper
import androidx.activity.compose.setContent
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.click
import com.syrifen.sujood.prayer.PrayerName
import com.syrifen.sujood.texts
import com.syrifen.sujood.ui.Copy
import com.syrifen.sujood.ui.PrayerModeScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Guided Fajr, timed from the pace, paused, stepped, finished, pace feedback. */
@RunWith(RobolectricTestRunner::class)
class PrayerModeScreenTest {
    @Test fun guidedFajr() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var exited = false
        a.setContent { PrayerModeScreen(a, Copy(false), PrayerName.FAJR) { exited = true } }
        // the screen times steps by System.currentTimeMillis, which is the real clock here
        fun wait(ms: Long) { Thread.sleep(ms); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        fun on(s: String) = texts(a).contains(s)
        // Reads the first countdown label of the form "10s" as whole seconds.
        fun sec() = texts(a).first { it.matches(Regex("\\d+s")) }.dropLast(1).toInt()
        assertTrue(on("Sunnah before Fajr · Rak'ah 1/2") && on("Takbiratul Ihram — say:") && sec() == 2)
        wait(2300) // "Allahu akbar": 2 words at 1 s a word, then on by itself
        assertTrue(on("Opening supplication:") && sec() == 10)
        // While paused, the countdown must show the same seconds after three real seconds.
        click(a, "Pause"); val p = sec(); wait(3000)
        assertTrue(on("Resume") && sec() == p)
        click(a, "Resume"); wait(300)
        assertTrue(sec() >= p - 1) // the pause is not counted
        click(a, "Next")
        assertTrue(on("Recite Al-Fatiha:"))
        click(a, "Back")
        assertTrue(on("Opening supplication:"))
        // Steps forward while paused; the three paused seconds must not be charged to the new step
        // either.
        click(a, "Pause"); click(a, "Next"); val q = sec(); wait(3000); click(a, "Resume"); wait(300)
        assertTrue(on("Recite Al-Fatiha:") && sec() >= q - 1) // nor a pause over a step change
        // End calls the exit lambda, but the screen stays composed, so the loop below can keep
        // stepping.
        click(a, "End")
        assertTrue(exited)
        val seen = mutableSetOf<String>()
        // Clicks Next, at most 100 times, until "Prayer complete" shows, collecting every text
        // seen on the way.
        repeat(100) { if (!on("Prayer complete")) { seen += texts(a); click(a, "Next") } }
        assertTrue(seen.contains("Continue (Al-Baqarah):") && seen.contains("Fajr (Fard) · Rak'ah 2/2"))
        // The completed Fajr leaves the Quran bookmark at 2:9.
        assertEquals(2 to 9, a.store.quranBookmarkSurah to a.store.quranBookmarkAyah)
        click(a, "Too long")
        // The pace is kept in tenths of a second a word: "Too long" takes the 1 s pace used above
        // down one tenth, from 10 to 9.
        assertEquals(9, a.store.wordTenths)
        assertTrue(on("Got it - saved for next time."))
    }
}

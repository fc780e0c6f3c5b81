/*
 * Checks the step plan that SalahEngine.buildPlan builds from the store. For Dhuhr, the tests
 * check the sub-prayers and their rak'ah counts, and which rak'ahs have Fatiha, Tashahhud and a
 * Quran reading. They also check the reading ranges and the bookmark they leave. A second test
 * checks that pace feedback stored in the store retimes the steps.
 */
package com.syrifen.sujood.salah

import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.prayer.PrayerName
import com.syrifen.sujood.quran.QuranRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SalahEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The Quran text is loaded before any plan is built, because the reading steps take their
     * ayahs from it.
     */
    private val store = SujoodStore(app).also { QuranRepository.ensureLoaded(app) }

    @Test fun dhuhrUnitsTashahhudAndQuran() {
        val plan = SalahEngine.buildPlan(PrayerName.DHUHR, store)
        // The distinct pairs of sub-prayer label and rak'ah total, in plan order.
        val subs = plan.map { it.subPrayerLabel to it.rakahTotal }.distinct()
        assertEquals(listOf("Sunnah before Dhuhr (1/2)" to 2, "Sunnah before Dhuhr (2/2)" to 2,
            "Dhuhr (Fard)" to 4, "Sunnah after Dhuhr" to 2), subs)
        for ((label, n) in subs) {
            val s = plan.filter { it.subPrayerLabel == label }
            fun at(k: StepKind) = s.filter { it.kind == k }.map { it.rakahIndex }
            assertEquals((1..n).toList(), at(StepKind.FATIHA))
            // Tashahhud comes after rak'ah 2, and also after rak'ah 4 in the four-rak'ah fard.
            assertEquals(if (n == 4) listOf(2, 4) else listOf(2), at(StepKind.TASHAHHUD))
            assertEquals(if (n == 4) listOf(1, 2) else listOf(), at(StepKind.QURAN_READING))
            // Only the four-rak'ah fard opens with a reminder step.
            assertEquals(n == 4, s.first().kind == StepKind.REMINDER)
        }
        val q = plan.filter { it.kind == StepKind.QURAN_READING }
        assertTrue(q.all { QuranRepository.arabicWordCount(it.arabic) >= 30 })
        // The two readings take 2:1 to 2:5 and then 2:6 to 2:8, each at least 30 words, so the
        // bookmark moves on to 2:9.
        assertEquals(listOf((1..5).toList(), (6..8).toList()), q.map { r -> r.ayahSlices.map { it.number } })
        assertEquals(2 to 9, store.quranBookmarkSurah to store.quranBookmarkAyah)
    }

    @Test fun paceFeedbackRetimesSteps() {
        // Feedback with false raises the pace one tenth, from 10 to 11 tenths of a second a word.
        store.applyPaceFeedback(false)
        assertEquals(11, store.wordTenths)
        // the first takbir: two words at 1.1 s
        assertEquals(2200L, SalahEngine.buildPlan(PrayerName.ASR, store)[1].durationMs)
    }
}

/*
 * Robolectric tests of QuranRepository. The init block loads the data once for each test instance
 * before any lookup runs. The tests cover Al-Fatiha, surah names, word counts and transliteration.
 * Both read functions return the ayahs read, paired with the surah and ayah to resume from.
 */
package com.syrifen.sujood.quran

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuranRepositoryTest {
    init { QuranRepository.ensureLoaded(RuntimeEnvironment.getApplication()) }

    /**
     * Reduces a read result to (surah, ayah) keys and the resume position, so comparisons ignore
     * the text.
     */
    private fun keys(r: Pair<List<QAyah>, Pair<Int, Int>>) = r.first.map { it.surah to it.ayah } to r.second

    /** Al-Fatiha, names, a 30-word read from 2:1, transliteration. */
    @Test fun quranStore() {
        val f = QuranRepository.fatiha()
        assertEquals((1..7).toList(), f.map { it.ayah })
        assertEquals("besme allahe arrahmane arraheeme", f[0].transliteration)
        assertEquals(9, QuranRepository.arabicWordCount(QuranRepository.ayah(1, 7)!!.textAr))
        val s = QuranRepository.surah(2)!!
        assertEquals(listOf("البقرة", "Al-Baqarah", "286"), listOf(s.nameArabic, s.nameEnglish, "${s.ayahCount}"))
        // Thirty words from 2:1 take ayahs 1 to 5, and the read resumes at 2:6.
        assertEquals((1..5).map { 2 to it } to (2 to 6), keys(QuranRepository.readUntilWords(2, 1, 30)))
    }

    /**
     * Started at 2:29, the read goes next to 2:1 instead of 2:30, reaches 30 words at 2:3 and
     * resumes at 2:4.
     */
    @Test fun readWrapsBackTo2v1() =
        assertEquals(listOf(2 to 29, 2 to 1, 2 to 2, 2 to 3) to (2 to 4), keys(QuranRepository.readUntilWords(2, 29, 30)))

    /**
     * Half a page from 2:6 covers 2:6 to 2:11 and resumes at 2:12.
     */
    @Test fun readByPageFraction() =
        assertEquals((6..11).map { 2 to it } to (2 to 12), keys(QuranRepository.readByPageFraction(2, 6, 0.5f)))

    @Test fun transliteratesSunArticleShaddaLongOo() =
        assertEquals("ashshamso nooron", Transliteration.of("ٱلشَّمْسُ نُورٌ"))
}

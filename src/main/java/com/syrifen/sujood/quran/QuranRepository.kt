package com.syrifen.sujood.quran

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * App-wide, in-memory Quran store backed by the bundled assets/quran/ corpus.
 * Loads once; ayah resolution and reads use the maps directly.
 *
 * Thread-safe: load happens under a lock; reads thereafter are lock-free.
 */
object QuranRepository {

    // Indexed once by ensureLoaded().
    @Volatile private var byKey: Map<Long, QAyah>? = null          // surah*1000+ayah
    @Volatile private var pageAyahCounts: Map<Int, Int>? = null    // page -> ayah count
    @Volatile private var orderedKeys: List<Long>? = null          // canonical order
    @Volatile private var surahList: List<QSurah>? = null
    @Volatile private var baqarahStartIndex: Int = 0

    fun isLoaded(): Boolean = byKey != null

    /** Idempotent; loads the corpus only on the first call. */
    fun ensureLoaded(context: Context) {
        if (byKey != null) return
        synchronized(this) {
            // Checked again under the lock so that concurrent first callers parse the assets only
            // once.
            if (byKey != null) return
            val ayahsByKey = HashMap<Long, QAyah>()
            val counts = HashMap<Int, Int>()

            val pagesJson = context.assets.open("quran/pages.json")
                .bufferedReader().use { it.readText() }
            val pages = JSONArray(pagesJson)
            for (i in 0 until pages.length()) {
                val pobj = pages.getJSONObject(i)
                val page = pobj.getInt("page")
                val ayahs = pobj.getJSONArray("ayahs")
                // If a page appears twice, the later entry's count replaces the earlier one.
                counts[page] = ayahs.length()
                for (j in 0 until ayahs.length()) {
                    val a = ayahs.getJSONObject(j)
                    val s = a.getInt("s"); val n = a.getInt("a")
                    // Strips byte-order marks so they don't end up in the displayed text or in
                    // word counts.
                    val text = a.getString("t")
                        .replace("\uFEFF", "")
                        .trim()
                    // If the same surah:ayah appears twice, the later entry wins.
                    ayahsByKey[key(s, n)] = QAyah(
                        surah = s, ayah = n,
                        textAr = text,
                        page = page,
                    )
                }
            }
            // Sorting the keys gives the canonical reading order used by both read passes.
            val canonical = ayahsByKey.keys.sorted()

            val surahJson = context.assets.open("quran/surahs.json")
                .bufferedReader().use { it.readText() }
            val meta = JSONObject(surahJson).getJSONArray("data")
            val surahs = ArrayList<QSurah>(meta.length())
            for (i in 0 until meta.length()) {
                val o = meta.getJSONObject(i)
                surahs.add(
                    QSurah(
                        number = o.getInt("number"),
                        nameArabic = o.getString("name"),
                        nameEnglish = o.getString("englishName"),
                        ayahCount = o.getInt("numberOfAyahs"),
                    )
                )
            }

            byKey = ayahsByKey
            pageAyahCounts = counts
            orderedKeys = canonical
            surahList = surahs
            // Baqarah opens at 2:1; used as the wrap target when a read runs
            // off the end of the Quran.
            baqarahStartIndex = canonical.indexOf(key(2, 1)).let { if (it < 0) 0 else it }
        }
    }

    /**
     * Linear scan; returns null before loading or for an unknown number.
     */
    fun surah(number: Int): QSurah? = surahList?.firstOrNull { it.number == number }

    fun fatiha(): List<QAyah> {
        val m = byKey ?: return emptyList()
        // Ayahs missing from the map are skipped, so the list may hold fewer than seven.
        return (1..7).mapNotNull { m[key(1, it)] }
    }

    fun ayah(surah: Int, ayahNum: Int): QAyah? = byKey?.get(key(surah, ayahNum))

    /**
     * Simulate a read pass, collecting ayahs by arabic word count until
     * [minWords] is reached. Returns the ayahs read plus the (surah, ayah)
     * of the next ayah after the read, so the caller can persist resume
     * position. Wraps to Baqarah 2:1 if it runs off the end.
     */
    fun readUntilWords(fromSurah: Int, fromAyah: Int, minWords: Int): Pair<List<QAyah>, Pair<Int, Int>> {
        // Before loading, nothing is read and the resume position stays the same as the input.
        val keys = orderedKeys ?: return emptyList<QAyah>() to (fromSurah to fromAyah)
        val map = byKey ?: return emptyList<QAyah>() to (fromSurah to fromAyah)
        if (keys.isEmpty()) return emptyList<QAyah>() to (fromSurah to fromAyah)
        // An unknown start position begins reading at 2:1.
        var idx = keys.indexOf(key(fromSurah, fromAyah)).let { if (it < 0) baqarahStartIndex else it }
        val out = ArrayList<QAyah>()
        var used = 0
        // Stop once the target is reached or after a hard ayah cap.
        while (used <= minWords && out.size < 12) {
            // Reading past the last ayah continues from 2:1, not from 1:1.
            if (idx >= keys.size) idx = baqarahStartIndex
            val a = map[keys[idx]] ?: break
            out.add(a)
            used += arabicWordCount(a.textAr)
            idx++
        }
        val nextKey = keys.getOrNull(if (idx >= keys.size) baqarahStartIndex else idx)
        val next = nextKey?.let { map[it] }
        // If the next ayah cannot be resolved, resume falls back to 2:1.
        return out to ((next?.surah ?: 2) to (next?.ayah ?: 1))
    }

    /** Counts the non-blank, whitespace-separated words of [text]. */
    fun arabicWordCount(text: String): Int =
        text.trim().split(Regex("\\s+")).count { it.isNotBlank() }

    /**
     * Simulate a read pass, collecting ayahs until their summed page share
     * reaches [fraction]; each ayah counts as 1 / (ayahs on its page).
     * Returns the ayahs read plus the (surah, ayah) just after the read
     * for resume.
     */
    fun readByPageFraction(fromSurah: Int, fromAyah: Int, fraction: Float): Pair<List<QAyah>, Pair<Int, Int>> {
        val keys = orderedKeys ?: return emptyList<QAyah>() to (fromSurah to fromAyah)
        val counts = pageAyahCounts ?: return emptyList<QAyah>() to (fromSurah to fromAyah)
        val map = byKey ?: return emptyList<QAyah>() to (fromSurah to fromAyah)
        if (keys.isEmpty()) return emptyList<QAyah>() to (fromSurah to fromAyah)
        var idx = keys.indexOf(key(fromSurah, fromAyah)).let { if (it < 0) baqarahStartIndex else it }
        val out = ArrayList<QAyah>()
        var used = 0f
        // Unlike readUntilWords, this stops as soon as the share reaches the fraction. It reads at
        // most 60 ayahs.
        while (used < fraction && out.size < 60) {
            if (idx >= keys.size) idx = baqarahStartIndex
            val a = map[keys[idx]] ?: break
            out.add(a)
            val total = counts[a.page] ?: 10
            // Each ayah adds 1/(ayahs on its page). On a 15-ayah page with fraction 0.5, eight
            // ayahs are read (8/15 ≈ 0.53). The coerce guards against a zero count.
            used += 1f / total.coerceAtLeast(1)
            idx++
        }
        val nextKey = keys.getOrNull(if (idx >= keys.size) baqarahStartIndex else idx)
        val next = nextKey?.let { map[it] }
        return out to ((next?.surah ?: 2) to (next?.ayah ?: 1))
    }

    /**
     * Ayah numbers stay below 1000, so sorting keys orders by surah, then ayah. Example: 2:255
     * becomes 2255, after 2:7 (2007) and before 3:1 (3001).
     */
    private fun key(surah: Int, ayah: Int): Long = surah.toLong() * 1000L + ayah
}

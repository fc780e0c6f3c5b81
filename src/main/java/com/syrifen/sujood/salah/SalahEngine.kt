/*
 * Turns a prayer into one flat, ordered list of timed steps for display. Blueprint sub-prayers are
 * split into 2-rak'ah copies where paired, then each sub-prayer gets an optional reminder, the
 * per-rak'ah steps and either a mid tashahhud or the closing sitting. Every duration goes through
 * timed, which scales a word count by the store's per-word speed. Building a plan also moves the
 * store's Qur'an bookmark forward, so two builds in a row recite different ayahs, and rak'ahs must
 * be generated in order for the recitation to run on.
 */
package com.syrifen.sujood.salah

import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.prayer.PrayerName
import com.syrifen.sujood.quran.QuranRepository

/**
 * Builds the full ordered list of [SalahStep]s for a prayer: expands sub-prayers into
 * rak'ahs (pairing >2-rak'ah sunnahs into 2-rak'ah sets), inserts tashahhud positions, and
 * sizes every dhikr from the user's speed setting.
 */
object SalahEngine {

    /**
     * Word target passed as minWords for each Qur'an recitation step, so each reading spans at
     * least about this many words.
     */
    private const val QURAN_MIN_WORDS = 30

    /**
     * Sub-prayers keep blueprint order. Only fard sub-prayers open with a reminder. This is not a
     * pure function, because Qur'an steps advance the bookmark in store.
     */
    fun buildPlan(prayer: PrayerName, store: SujoodStore): List<SalahStep> {
        val rawSubs = SalahBlueprint.subPrayers(prayer)
        // Expand paired sunnahs into individual 2-rakah prayers with labels like "Sunnah (1/2)".
        val subs = rawSubs.flatMap { sub -> expand(sub) }

        val plan = mutableListOf<SalahStep>()
        for (sub in subs) {
            plan += subPrayerSteps(sub, store, includeReminder = sub.kind == SubPrayerKind.FARD)
        }
        return plan
    }

    /**
     * Paired sub-prayers of more than two rak'ahs become totalRakahs / 2 copies of two rak'ahs
     * each. For example, a paired 4-rak'ah sunnah labelled "Sunnah" yields "Sunnah (1/2)" and
     * "Sunnah (2/2)".
     */
    private fun expand(sub: SubPrayer): List<SubPrayer> {
        if (!sub.pairedInTwos || sub.totalRakahs <= 2) return listOf(sub)
        val pairs = sub.totalRakahs / 2
        return (1..pairs).map { n -> sub.copy(totalRakahs = 2, label = "${sub.label} ($n/$pairs)") }
    }

    private fun subPrayerSteps(sub: SubPrayer, store: SujoodStore, includeReminder: Boolean): List<SalahStep> {
        val steps = mutableListOf<SalahStep>()

        // The reminder uses rakahIndex 0 to place it before the first rak'ah. It has no text to
        // time, so its length comes only from its 3 extra words.
        if (includeReminder) {
            steps += SalahStep(
                subPrayerLabel = sub.label,
                rakahIndex = 0,
                rakahTotal = sub.totalRakahs,
                posture = Posture.STANDING,
                kind = StepKind.REMINDER,
                instructionEn = "Stand and establish the prayer",
                instructionAr = "قم لإقامة الصلاة",
                durationMs = timed(store, "", extraWords = 3)
            )
        }

        for (rakah in 1..sub.totalRakahs) {
            val isFinalRakah = rakah == sub.totalRakahs
            // Only prayers of three or more rak'ahs sit after rak'ah 2. For 4 rak'ahs, rak'ah 2
            // gets the mid tashahhud, rak'ah 4 the final sitting, and rak'ahs 1 and 3 neither.
            val hasTashahhudAfterSecond = rakah == 2 && sub.totalRakahs > 2

            // Extra Qur'an recitation is limited to the first two rak'ahs of fard prayers. Every
            // other rak'ah recites Al-Fatiha only.
            steps += rakahSteps(
                label = sub.label,
                rakahIndex = rakah,
                rakahTotal = sub.totalRakahs,
                store = store,
                lastSujudOfPrayer = isFinalRakah,
                includeQuran = sub.kind == SubPrayerKind.FARD && rakah <= 2
            )

            // The final-rak'ah check comes first, so the last rak'ah always ends with the full
            // closing sitting.
            if (isFinalRakah) {
                steps += finalSitting(sub.label, rakah, sub.totalRakahs, store)
            } else if (hasTashahhudAfterSecond) {
                // Mid-prayer tashahhud for a 3+ rakah prayer.
                steps += takbir(sub.label, rakah, sub.totalRakahs, Posture.SITTING_TASHAHHUD,
                    "Sit, say:", "اجلس، وقل:", store)
                steps += SalahStep(sub.label, rakah, sub.totalRakahs, Posture.SITTING_TASHAHHUD,
                    StepKind.TASHAHHUD, "Tashahhud:", "التشهد:",
                    arabic = SalahContent.tashahhud.ar, transliteration = SalahContent.tashahhud.translit,
                    durationMs = timed(store, SalahContent.tashahhud.ar))
            }
        }
        return steps
    }

    /**
     * Returns six steps in fixed order: takbir, combined tashahhud, a rotating duaa, an open duaa
     * and two taslims. The rotating duaa is drawn at random on each call, so repeated builds may
     * differ.
     */
    private fun finalSitting(label: String, r: Int, total: Int, store: SujoodStore): List<SalahStep> {
        // Kotlin's random() throws on an empty list, so beforeSalamRotating needs at least one
        // entry.
        val rotating = SalahContent.beforeSalamRotating.random()
        // Tashahhud, salawat and the fixed duaa share one step, joined by newlines, and are timed
        // together as a single block.
        val combinedArabic = listOf(SalahContent.tashahhud.ar, SalahContent.salawat.ar,
            SalahContent.beforeSalamFixed.ar).joinToString("\n")
        val combinedTranslit = listOf(SalahContent.tashahhud.translit, SalahContent.salawat.translit,
            SalahContent.beforeSalamFixed.translit).joinToString("\n")
        return listOf(
            takbir(label, r, total, Posture.SITTING_TASHAHHUD, "Sit, say:", "اجلس، وقل:", store),
            SalahStep(label, r, total, Posture.SITTING_TASHAHHUD, StepKind.TASHAHHUD,
                "Tashahhud, then blessings, then:", "التشهد، ثم الصلاة الإبراهيمية، ثم:",
                arabic = combinedArabic, transliteration = combinedTranslit,
                durationMs = timed(store, combinedArabic)),
            SalahStep(label, r, total, Posture.SITTING_TASHAHHUD, StepKind.DUA,
                "Then say:", "ثم قل:",
                arabic = rotating.ar, transliteration = rotating.translit,
                durationMs = timed(store, rotating.ar)),
            SalahStep(label, r, total, Posture.SITTING_TASHAHHUD, StepKind.DUA,
                "Make any duaa you wish", "ادع بما شئت",
                durationMs = timed(store, "", extraWords = 10)),
            SalahStep(label, r, total, Posture.SITTING_TASHAHHUD, StepKind.TASLIM,
                "Salam to the right:", "السلام يميناً:", arabic = SalahContent.taslim.ar,
                transliteration = SalahContent.taslim.translit,
                durationMs = timed(store, SalahContent.taslim.ar)),
            SalahStep(label, r, total, Posture.SITTING_TASHAHHUD, StepKind.TASLIM,
                "Salam to the left:", "السلام شمالاً:", arabic = SalahContent.taslim.ar,
                transliteration = SalahContent.taslim.translit,
                durationMs = timed(store, SalahContent.taslim.ar)),
        )
    }

    /**
     * Builds one rak'ah from standing to the second prostration. The closing sitting is added by
     * the caller, not here.
     */
    private fun rakahSteps(
        label: String,
        rakahIndex: Int,
        rakahTotal: Int,
        store: SujoodStore,
        lastSujudOfPrayer: Boolean,
        includeQuran: Boolean
    ): List<SalahStep> {
        val steps = mutableListOf<SalahStep>()

        // Only the first rak'ah opens with the opening takbir and the first istiftah variant.
        // Later rak'ahs start with a plain takbir.
        if (rakahIndex == 1) {
            steps += SalahStep(label, rakahIndex, rakahTotal, Posture.STANDING, StepKind.TAKBIR,
                "Takbiratul Ihram — say:", "تكبيرة الإحرام — قل:",
                arabic = "اللَّهُ أَكْبَرُ", transliteration = "Allahu akbar",
                durationMs = timed(store, "اللَّهُ أَكْبَرُ"))
            val istiftah = SalahContent.istiftahVariants.first()
            steps += SalahStep(label, rakahIndex, rakahTotal, Posture.STANDING, StepKind.DUA,
                "Opening supplication:", "دعاء الاستفتاح:",
                arabic = istiftah.ar, transliteration = istiftah.translit,
                durationMs = timed(store, istiftah.ar))
        } else {
            steps += takbir(label, rakahIndex, rakahTotal, Posture.STANDING,
                "Say:", "قل:", store)
        }

        // Al-Fatiha — always recited in full.
        val fatihaAll = QuranRepository.fatiha()
        // The space-joined text drives both display and timing. The per-ayah slices below keep
        // each ayah's own text and number.
        val fatihaArabic = fatihaAll.joinToString(" ") { it.textAr }
        val fatihaSlices = fatihaAll.map { AyahSlice(it.ayah, it.textAr, it.transliteration) }
        steps += SalahStep(label, rakahIndex, rakahTotal, Posture.STANDING, StepKind.FATIHA,
            "Recite Al-Fatiha:", "اقرأ الفاتحة:",
            arabic = fatihaArabic, transliteration = fatihaAll.joinToString(" ") { it.transliteration },
            ayahSlices = fatihaSlices, durationMs = timed(store, fatihaArabic))

        // When the repository is not loaded, this step is skipped and the bookmark stays where it
        // is.
        if (includeQuran && QuranRepository.isLoaded()) {
            // Reading starts at the stored bookmark. The call returns the ayahs read together with
            // the surah and ayah pair to resume from next.
            val (ayahs, nextBookmark) = QuranRepository.readUntilWords(
                fromSurah = store.quranBookmarkSurah,
                fromAyah = store.quranBookmarkAyah,
                minWords = QURAN_MIN_WORDS
            )
            if (ayahs.isNotEmpty()) {
                // The words are counted per ayah and passed as extraWords rather than as text. At
                // least 1 word is used, so the step always has a duration.
                val words = ayahs.sumOf { QuranRepository.arabicWordCount(it.textAr) }
                // The label names the surah of the first ayah only. An unknown surah falls back to
                // a generic name.
                val surah = QuranRepository.surah(ayahs.first().surah)
                val slices = ayahs.map { AyahSlice(it.ayah, it.textAr, it.transliteration) }
                steps += SalahStep(label, rakahIndex, rakahTotal, Posture.STANDING,
                    StepKind.QURAN_READING,
                    "Continue (${surah?.nameEnglish ?: "Qur'an"}):",
                    "أكمل (${surah?.nameArabic ?: "القرآن"}):",
                    arabic = ayahs.joinToString(" ") { it.textAr },
                    transliteration = ayahs.joinToString(" ") { it.transliteration },
                    ayahSlices = slices,
                    durationMs = timed(store, "", extraWords = words.coerceAtLeast(1))
                )
                // The bookmark moves when the plan is built, not when the step is prayed. This
                // lets rak'ah 2 continue from where rak'ah 1 ended.
                store.advanceQuranBookmark(nextBookmark.first, nextBookmark.second)
            }
        }

        // Ruku'
        steps += takbir(label, rakahIndex, rakahTotal, Posture.BOWING, "Say:", "قل:", store)
        // With repeats = 3, the dhikr's word count is tripled for timing.
        steps += SalahStep(label, rakahIndex, rakahTotal, Posture.BOWING, StepKind.DHIKR_REPEAT,
            "Ruku' — say:", "الركوع — قل:", arabic = SalahContent.ruku.ar,
            transliteration = SalahContent.ruku.translit, repeatCount = 3,
            durationMs = timed(store, SalahContent.ruku.ar, repeats = 3))

        // Standing up from Ruku'
        steps += SalahStep(label, rakahIndex, rakahTotal, Posture.RISING_FROM_BOW,
            StepKind.TRANSITION_DHIKR, "Rise, say:", "قم، وقل:",
            arabic = SalahContent.risingSamiAllah.ar + "\n" + SalahContent.risingRabbana.ar,
            transliteration = SalahContent.risingSamiAllah.translit + "\n" + SalahContent.risingRabbana.translit,
            durationMs = timed(store, SalahContent.risingSamiAllah.ar + "\n" + SalahContent.risingRabbana.ar))

        // First Sujud
        steps += takbir(label, rakahIndex, rakahTotal, Posture.PROSTRATING, "Say:", "قل:", store)
        steps += SalahStep(label, rakahIndex, rakahTotal, Posture.PROSTRATING, StepKind.DHIKR_REPEAT,
            "Sujud — say:", "السجود — قل:", arabic = SalahContent.sujud.ar,
            transliteration = SalahContent.sujud.translit, repeatCount = 3,
            durationMs = timed(store, SalahContent.sujud.ar, repeats = 3))

        // Between the two Sujuds
        steps += takbir(label, rakahIndex, rakahTotal, Posture.SITTING_BETWEEN,
            "Sit up, say:", "اجلس، وقل:", store)
        steps += SalahStep(label, rakahIndex, rakahTotal, Posture.SITTING_BETWEEN, StepKind.DUA,
            "Between the two prostrations:", "بين السجدتين:",
            arabic = SalahContent.betweenSujud.ar, transliteration = SalahContent.betweenSujud.translit,
            durationMs = timed(store, SalahContent.betweenSujud.ar))

        // Second Sujud; the last one of the prayer leaves extra time for duaa.
        steps += takbir(label, rakahIndex, rakahTotal, Posture.PROSTRATING, "Say:", "قل:", store)
        // The last prostration of the sub-prayer adds 15 extra words of time for personal duaa.
        steps += SalahStep(
            subPrayerLabel = label,
            rakahIndex = rakahIndex,
            rakahTotal = rakahTotal,
            posture = Posture.PROSTRATING,
            kind = StepKind.DHIKR_REPEAT,
            instructionEn = if (lastSujudOfPrayer) "Sujud — say, then make duaa:" else "Sujud again — say:",
            instructionAr = if (lastSujudOfPrayer) "السجود — قل، ثم ادع:" else "السجود الثاني — قل:",
            arabic = SalahContent.sujud.ar,
            transliteration = SalahContent.sujud.translit,
            repeatCount = 3,
            durationMs = timed(store, SalahContent.sujud.ar, repeats = 3,
                extraWords = if (lastSujudOfPrayer) 15 else 0)
        )
        return steps
    }

    /**
     * Shared takbir step. Only posture and instruction text change between uses.
     */
    private fun takbir(
        label: String, r: Int, total: Int, posture: Posture,
        en: String, ar: String, store: SujoodStore
    ) = SalahStep(
        label, r, total, posture, StepKind.TAKBIR, en, ar,
        arabic = "اللَّهُ أَكْبَرُ", transliteration = "Allahu akbar",
        durationMs = timed(store, "اللَّهُ أَكْبَرُ")
    )

    /**
     * Converts words to milliseconds. A blank text counts as 0 words, then extraWords are added
     * and the total is raised to at least 1. For example, with wordTenths = 5, a 2-word dhikr
     * repeated 3 times gives 6 words, so 6 × 5 × 100 = 3000 ms.
     */
    private fun timed(store: SujoodStore, arabic: String, repeats: Int = 1, extraWords: Int = 0): Long {
        val words = if (arabic.isBlank()) 0 else QuranRepository.arabicWordCount(arabic)
        val totalWords = (words * repeats + extraWords).coerceAtLeast(1)
        return totalWords * store.wordTenths * 100L // tenths -> millis
    }
}

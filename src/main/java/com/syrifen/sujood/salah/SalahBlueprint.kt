/*
 * Maps a PrayerName to the ordered list of SubPrayer entries for it, building a new list from a
 * fixed table on each call.
 */
package com.syrifen.sujood.salah

import com.syrifen.sujood.prayer.PrayerName

object SalahBlueprint {

    /**
     * The when has no else branch, so any new PrayerName constant needs its own branch here or the
     * code will not compile.
     */
    fun subPrayers(prayer: PrayerName): List<SubPrayer> = when (prayer) {
        PrayerName.FAJR -> listOf(
            SubPrayer(SubPrayerKind.SUNNAH_BEFORE, 2, false, "Sunnah before Fajr"),
            SubPrayer(SubPrayerKind.FARD, 2, false, "Fajr (Fard)"),
        )
        // This is the only entry in the table whose third argument is true.
        PrayerName.DHUHR -> listOf(
            SubPrayer(SubPrayerKind.SUNNAH_BEFORE, 4, true, "Sunnah before Dhuhr"),
            SubPrayer(SubPrayerKind.FARD, 4, false, "Dhuhr (Fard)"),
            SubPrayer(SubPrayerKind.SUNNAH_AFTER, 2, false, "Sunnah after Dhuhr"),
        )
        PrayerName.ASR -> listOf(
            SubPrayer(SubPrayerKind.FARD, 4, false, "Asr (Fard)"),
        )
        PrayerName.MAGHRIB -> listOf(
            SubPrayer(SubPrayerKind.FARD, 3, false, "Maghrib (Fard)"),
            SubPrayer(SubPrayerKind.SUNNAH_AFTER, 2, false, "Sunnah after Maghrib"),
        )
        PrayerName.ISHA -> listOf(
            SubPrayer(SubPrayerKind.FARD, 4, false, "Isha (Fard)"),
            SubPrayer(SubPrayerKind.SUNNAH_AFTER, 2, false, "Sunnah after Isha"),
        )
        // SUNRISE yields an empty list, so callers must handle having zero entries.
        PrayerName.SUNRISE -> emptyList()
    }
}

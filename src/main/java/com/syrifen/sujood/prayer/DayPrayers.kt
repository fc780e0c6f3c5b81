/*
 * Holds one day's six computed times and gives them as named pairs.
 */
package com.syrifen.sujood.prayer

import java.time.LocalDate
import java.time.LocalDateTime

/** Computed prayer times for one calendar day. */
data class DayPrayers(
    val date: LocalDate,
    val fajr: LocalDateTime,
    val sunrise: LocalDateTime,
    val dhuhr: LocalDateTime,
    val asr: LocalDateTime,
    val maghrib: LocalDateTime,
    val isha: LocalDateTime,
) {
    /**
     * The list always has six pairs in a fixed order, with sunrise placed between fajr and dhuhr.
     */
    fun asList(): List<Pair<PrayerName, LocalDateTime>> = listOf(
        PrayerName.FAJR to fajr,
        PrayerName.SUNRISE to sunrise,
        PrayerName.DHUHR to dhuhr,
        PrayerName.ASR to asr,
        PrayerName.MAGHRIB to maghrib,
        PrayerName.ISHA to isha,
    )
}

/*
 * Post-processes a computed day. withOffsets shifts five of the times by stored per-prayer minute
 * offsets, and currentPrayer and nextAlert place those times in now's zone and compare them with
 * now. Both scans read the five prayers in calendar order and leave sunrise out.
 */
package com.syrifen.sujood.prayer

import com.syrifen.sujood.data.SujoodStore
import java.time.ZonedDateTime

/**
 * Sunrise is copied without any offset.
 */
fun DayPrayers.withOffsets(store: SujoodStore): DayPrayers = copy(
    fajr = fajr.plusMinutes(store.prayerOffsetMinutes(PrayerName.FAJR).toLong()),
    dhuhr = dhuhr.plusMinutes(store.prayerOffsetMinutes(PrayerName.DHUHR).toLong()),
    asr = asr.plusMinutes(store.prayerOffsetMinutes(PrayerName.ASR).toLong()),
    maghrib = maghrib.plusMinutes(store.prayerOffsetMinutes(PrayerName.MAGHRIB).toLong()),
    isha = isha.plusMinutes(store.prayerOffsetMinutes(PrayerName.ISHA).toLong()),
)

/** The prayer window that is currently active at [now] (null before Fajr). */
fun DayPrayers.currentPrayer(now: ZonedDateTime): PrayerName? {
    val zone = now.zone
    val entries = listOf(
        PrayerName.FAJR to fajr.atZone(zone),
        PrayerName.DHUHR to dhuhr.atZone(zone),
        PrayerName.ASR to asr.atZone(zone),
        PrayerName.MAGHRIB to maghrib.atZone(zone),
        PrayerName.ISHA to isha.atZone(zone),
    )
    // Relies on the list order and takes the last prayer at or before now, so between sunrise and
    // Dhuhr the result is still FAJR.
    return entries.lastOrNull { !it.second.isAfter(now) }?.first
}

/**
 * The next alert moment strictly after [now] (Fajr onward, sunrise excluded).
 * After Isha today this returns tomorrow's Fajr.
 */
fun DayPrayers.nextAlert(now: ZonedDateTime, tomorrow: DayPrayers): Pair<PrayerName, ZonedDateTime> {
    val zone = now.zone
    val today = listOf(
        PrayerName.FAJR to fajr.atZone(zone),
        PrayerName.DHUHR to dhuhr.atZone(zone),
        PrayerName.ASR to asr.atZone(zone),
        PrayerName.MAGHRIB to maghrib.atZone(zone),
        PrayerName.ISHA to isha.atZone(zone),
    ).firstOrNull { it.second.isAfter(now) }
    // A prayer whose time equals now is skipped, because the match must be strictly after now.
    if (today != null) return today
    // Tomorrow's Fajr is placed in now's zone, like today's times.
    return PrayerName.FAJR to tomorrow.fajr.atZone(zone)
}

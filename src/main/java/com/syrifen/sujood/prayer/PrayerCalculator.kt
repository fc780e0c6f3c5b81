/*
 * Turns a date, coordinates, zone and convention into six clock times. calculate reads the zone's
 * UTC offset at local noon, computeHours derives fractional hours, and timeAt turns each hour
 * value into a LocalDateTime. computeHours picks the Fajr and Isha rules from the method and
 * refines every event twice through midDay, sunHour and asrHour, which all take declination and
 * equation of time from sunPosition. It then fills unsolvable times with night-fraction or fixed
 * fallbacks. calculate indexes the result array in the order fajr, sunrise, dhuhr, asr, maghrib,
 * isha.
 */
package com.syrifen.sujood.prayer

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

/**
 * Offline prayer-time calculator based on sun position and hour-angle formulas.
 *
 * Pure functions only: the same inputs always produce the same [DayPrayers].
 */
object PrayerCalculator {

    /**
     * One offset, taken at local noon, is applied to all six times, so on a day with a DST switch
     * every time uses the noon offset.
     */
    fun calculate(
        date: LocalDate,
        lat: Double,
        lng: Double,
        zoneId: ZoneId,
        method: PrayerMethod,
        hanafiAsr: Boolean,
        ramadan: Boolean = false,
    ): DayPrayers {
        // Timezone offset in hours (DST-correct), used as the base for local-time output.
        val noon = date.atTime(12, 0).atZone(zoneId).toInstant()
        // Offsets are whole seconds, so +05:30 gives 5.5 and -03:00 gives -3.0.
        val tz = zoneId.rules.getOffset(noon).totalSeconds / 3600.0

        val times = computeHours(date, lat, lng, tz, method, hanafiAsr, ramadan)
        return DayPrayers(
            date = date,
            fajr = timeAt(date, times[0]),
            sunrise = timeAt(date, times[1]),
            dhuhr = timeAt(date, times[2]),
            asr = timeAt(date, times[3]),
            maghrib = timeAt(date, times[4]),
            isha = timeAt(date, times[5]),
        )
    }

    /**
     * Splits fractional hours into a day shift and a wall time: -0.5 becomes 23:30 on the previous
     * day, and 25.25 becomes 01:15 on the next day.
     */
    private fun timeAt(date: LocalDate, hours: Double): LocalDateTime {
        val h = (((hours % 24.0) + 24.0) % 24.0)
        // Rounding can reach 86400 (for example 23.99999 hours), and the clamp turns that into
        // 23:59:59 rather than an invalid LocalTime.
        val sec = Math.rint(h * 3600.0).toInt().coerceIn(0, 86399)
        return LocalDateTime.of(date.plusDays(floor(hours / 24.0).toLong()), LocalTime.of(sec / 3600, (sec % 3600) / 60, sec % 60))
    }

    // ---------------------------------------------------------------------
    // Standard algorithm (sun position + hour-angle iteration)
    // ---------------------------------------------------------------------

    private fun computeHours(
        date: LocalDate,
        lat: Double,
        lng: Double,
        tz: Double,
        method: PrayerMethod,
        hanafiAsr: Boolean,
        ramadan: Boolean,
    ): DoubleArray {
        // Shifts the Julian Day by the longitude as a fraction of a day, so 90° east moves it back
        // 0.25 days; later calls add hint/24 to this base.
        val jDate = julian(date) - lng / 360.0

        var fajrAngle = 0.0
        var ishaAngle = 0.0
        var ishaIsMin = false
        var ishaMinutes = 0.0
        // Angles are degrees below the horizon. UMM_AL_QURA sets Isha as a fixed interval after
        // Maghrib instead of an angle: 120 minutes when ramadan is true, otherwise 90.
        when (method) {
            PrayerMethod.UMM_AL_QURA -> {
                fajrAngle = 18.5
                ishaIsMin = true
                ishaMinutes = if (ramadan) 120.0 else 90.0
            }
            PrayerMethod.MWL -> {
                fajrAngle = 18.0
                ishaAngle = 17.0
            }
            PrayerMethod.EGYPTIAN -> {
                fajrAngle = 19.5
                ishaAngle = 17.5
            }
            PrayerMethod.KARACHI -> {
                fajrAngle = 18.0
                ishaAngle = 18.0
            }
            PrayerMethod.ISNA -> {
                fajrAngle = 15.0
                ishaAngle = 15.0
            }
        }
        // Shadow-length multiple passed to asrHour: 2 for Hanafi, otherwise 1.
        val asrFactor = if (hanafiAsr) 2.0 else 1.0

        // Initial guesses for the first pass.
        var fajr = 5.0
        var sunrise = 6.0
        var dhuhr = 12.0
        var asr = 13.0
        var sunset = 18.0
        var isha = 18.0

        // Two passes refine each time estimate from the previous pass's guesses.
        repeat(2) {
            // Each call samples the sun at the previous estimate, so the second pass refines the
            // first. A NaN from pass one is swapped for a fixed hint inside the callee.
            dhuhr = midDay(jDate, dhuhr)
            sunrise = sunHour(jDate, lat, 0.833, true, sunrise)
            sunset = sunHour(jDate, lat, 0.833, false, sunset)
            fajr = sunHour(jDate, lat, fajrAngle, true, fajr)
            asr = asrHour(jDate, lat, asrFactor, asr)
            // For fixed-interval methods Isha stays NaN here and is set after the loop.
            isha = if (ishaIsMin) Double.NaN else sunHour(jDate, lat, ishaAngle, false, isha)
        }

        // Maghrib is one minute after sunset.
        val maghrib = sunset + 1.0 / 60.0

        // Night fractions for the 1/7-night adjustments (used if values are missing).
        val nightTime = if (abs(sunrise) <= Double.MAX_VALUE && abs(sunset) <= Double.MAX_VALUE) {
            // Night runs from sunset to the next sunrise, wrapped into 0..24: sunset 18.0 and
            // sunrise 6.0 give fixHour(-12) = 12. The test abs(x) <= MAX_VALUE is false for NaN
            // and infinity, so throughout this method it checks that a value is finite.
            fixHour(sunrise - sunset)
        } else 12.0

        // If the Fajr angle is never reached (NaN), Fajr falls back to a seventh of the night
        // before sunrise; with a 7-hour night that is one hour earlier.
        if (!(abs(fajr) <= Double.MAX_VALUE) && abs(sunrise) <= Double.MAX_VALUE) {
            fajr = sunrise - nightTime / 7.0
        }
        // With a fixed interval, Maghrib 19.0 plus 90 minutes gives 20.5. Otherwise an unreached
        // Isha angle falls back to a seventh of the night after Maghrib.
        if (ishaIsMin) {
            isha = maghrib + ishaMinutes / 60.0
        } else if (!(abs(isha) <= Double.MAX_VALUE) && abs(maghrib) <= Double.MAX_VALUE) {
            isha = maghrib + nightTime / 7.0
        }
        if (abs(asr) <= Double.MAX_VALUE && abs(maghrib) <= Double.MAX_VALUE &&
            abs(dhuhr) <= Double.MAX_VALUE && asr >= maghrib
        ) {
            // If Asr lands at or after Maghrib, it moves to 62% of the way from Dhuhr to Maghrib:
            // Dhuhr 12.0 and Maghrib 18.0 give 15.72.
            asr = dhuhr + 0.62 * (maghrib - dhuhr)
        }

        // Adjust to the requested timezone.
        fun adj(v: Double, fallback: Double) =
            (if (abs(v) <= Double.MAX_VALUE) v else fallback) + (tz - lng / 15.0)

        // adj replaces a non-finite value with its fallback hour and adds tz - lng/15 to reach
        // zone clock time; at lng 45 and tz 3 the shift is zero.
        val out = DoubleArray(6)
        out[0] = adj(fajr, 5.0)
        out[1] = adj(sunrise, 6.0)
        out[2] = adj(dhuhr, 12.0)
        out[3] = adj(asr, 15.0)
        out[4] = adj(maghrib, 18.0)
        out[5] = adj(isha, 19.5)
        return out
    }

    /**
     * Gives the Julian Day at 12:00 UT, treating January and February as months 13 and 14 of the
     * previous year, with b as the Gregorian correction. For 2000-01-01: year 1999, month 13, a
     * 19, b -13, result 2451545.0, the same epoch that sunPosition subtracts.
     */
    private fun julian(date: LocalDate): Double {
        var year = date.year
        var month = date.monthValue
        val day = date.dayOfMonth + 0.5
        if (month <= 2) {
            year -= 1
            month += 12
        }
        val a = floor(year / 100.0)
        val b = 2 - a + floor(a / 4.0)
        return floor(365.25 * (year + 4716)) + floor(30.6001 * (month + 1)) + day + b - 1524.5
    }

    /** Returns (declination, equationOfTime-in-hours) for [jDate]. */
    private fun sunPosition(jDate: Double): Pair<Double, Double> {
        // d counts days from that epoch. g, q and l are degree angles wrapped by fixAngle, and
        // dividing ra by 15 puts it in hours, so eqt is in hours too.
        val d = jDate - 2451545.0
        val g = fixAngle(357.529 + 0.98560028 * d)
        val q = fixAngle(280.459 + 0.98564736 * d)
        val l = fixAngle(q + 1.915 * sin(dtr(g)) + 0.020 * sin(dtr(2 * g)))
        val e = 23.439 - 0.00000036 * d
        val ra = rtd(atan2(cos(dtr(e)) * sin(dtr(l)), cos(dtr(l)))) / 15.0
        val eqt = q / 15.0 - fixHour(ra)
        val declination = rtd(asin(sin(dtr(e)) * sin(dtr(l))))
        return declination to eqt
    }

    private fun midDay(jDate: Double, time: Double): Double {
        // Solar noon is 12 minus the equation of time, with the sun sampled at the hint hour (12
        // when the hint is not finite).
        val t = if (abs(time) <= Double.MAX_VALUE) time else 12.0
        val (_, eqt) = sunPosition(jDate + t / 24.0)
        return fixHour(12.0 - eqt)
    }

    /** Sunrise/sunset/fajr/isha hour for a given sun [angle]. [ccw] = east (sunrise/fajr). */
    private fun sunHour(jDate: Double, lat: Double, angle: Double, ccw: Boolean, timeHint: Double): Double {
        // Non-finite hints default to 5 for morning events and 18 for evening ones.
        val t0 = if (abs(timeHint) <= Double.MAX_VALUE) timeHint else if (ccw) 5.0 else 18.0
        val (decl, _) = sunPosition(jDate + t0 / 24.0)
        val noon = midDay(jDate, t0)
        val denom = cos(dtr(lat)) * cos(dtr(decl))
        // denom near zero means latitude or declination near ±90°, where the hour angle is
        // undefined; the NaN sends computeHours to its fallbacks.
        if (abs(denom) < 1e-6) return Double.NaN
        val cosH = (-sin(dtr(angle)) - sin(dtr(lat)) * sin(dtr(decl))) / denom
        // cosH outside -1..1 means the sun never reaches this angle that day, so NaN is returned.
        if (cosH < -1.0 || cosH > 1.0) return Double.NaN
        // Converts the hour angle at 15° per hour, so 90° is 6 hours from noon.
        val h = rtd(acos(cosH)) * (1.0 / 15.0)
        return noon + if (ccw) -h else h
    }

    /** Asr hour for shadow [factor] (1 = Shafi'i/Maliki, 2 = Hanafi). */
    private fun asrHour(jDate: Double, lat: Double, factor: Double, timeHint: Double): Double {
        val t0 = if (abs(timeHint) <= Double.MAX_VALUE) timeHint else 15.0
        val (decl, _) = sunPosition(jDate + t0 / 24.0)
        val noon = midDay(jDate, t0)
        // This is the sun altitude at which a shadow equals factor times the object's height plus
        // the noon shadow; when lat equals decl, factor 1 gives atan(1) = 45°.
        val angle = rtd(atan(1.0 / (factor + tan(abs(dtr(lat - decl))))))
        val denom = cos(dtr(lat)) * cos(dtr(decl))
        if (abs(denom) < 1e-6) return Double.NaN
        val cosH = (sin(dtr(angle)) - sin(dtr(lat)) * sin(dtr(decl))) / denom
        if (cosH < -1.0 || cosH > 1.0) return Double.NaN
        // The hour angle is only ever added, which places Asr after solar noon.
        return noon + rtd(acos(cosH)) * (1.0 / 15.0)
    }

    private fun dtr(deg: Double) = deg * PI / 180.0
    private fun rtd(rad: Double) = rad * 180.0 / PI

    /**
     * Kotlin's % keeps the dividend's sign, so -30 stays -30 and is then lifted to 330.
     */
    private fun fixAngle(a: Double): Double {
        var x = a % 360.0
        if (x < 0) x += 360.0
        return x
    }

    /**
     * Same wrap in hours: -12 becomes 12.
     */
    private fun fixHour(h: Double): Double {
        var x = h % 24.0
        if (x < 0) x += 24.0
        return x
    }
}

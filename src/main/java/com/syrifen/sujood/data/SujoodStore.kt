package com.syrifen.sujood.data

import android.content.Context
import android.content.SharedPreferences
import com.syrifen.sujood.prayer.PrayerMethod
import com.syrifen.sujood.prayer.PrayerName
import java.time.LocalDate
import java.util.UUID

/**
 * Thin, typed wrapper over SharedPreferences. Lat/lng are stored as raw
 * double bits.
 */
class SujoodStore(context: Context) {
    /**
     * App settings live in "sujood_app"; the install id is kept in its own file, so clearing this
     * one leaves the id in place.
     */
    private val app = context.getSharedPreferences("sujood_app", Context.MODE_PRIVATE)
    private val install = context.getSharedPreferences("sujood_install", Context.MODE_PRIVATE)

    /** Anonymous random id, generated once per install (again if the stored one is blank). */
    val installId: String
        get() {
            // A blank stored id counts as missing and is replaced with a fresh UUID.
            install.getString("id", null)?.takeIf { it.isNotBlank() }?.let { return it }
            val id = UUID.randomUUID().toString()
            install.edit().putString("id", id).apply()
            return id
        }

    var language: String
        get() = app.getString("language", "") ?: ""
        set(v) = app.edit().putString("language", v).apply()

    var method: PrayerMethod
        get() = PrayerMethod.fromId(app.getString("method", PrayerMethod.UMM_AL_QURA.id))
        set(v) = app.edit().putString("method", v.id).apply()

    /** true = Hanafi Asr calculation. */
    var hanafiAsr: Boolean
        get() = app.getBoolean("hanafi", false)
        set(v) = app.edit().putBoolean("hanafi", v).apply()

    var muted: Boolean
        get() = app.getBoolean("muted", false)
        set(v) = app.edit().putBoolean("muted", v).apply()

    // ---- Alert level. ----
    /** low | medium | high | silent */
    var alertLevel: String
        get() = app.getString("alert_level", "medium") ?: "medium"
        set(v) = app.edit().putString("alert_level", v).apply()

    /** Volume 0..1 for the alert; null = silent. Unknown levels use the medium volume. */
    fun alertVolume(): Float? = when (alertLevel) {
        "low" -> 0.25f
        "high" -> 1.0f
        "silent" -> null
        else -> 0.55f
    }

    /**
     * SharedPreferences has no double type, so the value is kept as its raw bit pattern in a Long.
     * When nothing is stored, this reads as 0.0.
     */
    var lat: Double
        get() = Double.fromBits(app.getLong("lat", 0.0.toRawBits()))
        set(v) = app.edit().putLong("lat", v.toRawBits()).apply()

    var lng: Double
        get() = Double.fromBits(app.getLong("lng", 0.0.toRawBits()))
        set(v) = app.edit().putLong("lng", v.toRawBits()).apply()

    /**
     * A stored 0.0 lat/lng cannot be told apart from the unset default, so this flag is what marks
     * a stored location.
     */
    var hasFix: Boolean
        get() = app.getBoolean("hasFix", false)
        set(v) = app.edit().putBoolean("hasFix", v).apply()

    /** Human label for the last resolved location, e.g. "Houston, TX". */
    var cityLabel: String
        get() = app.getString("city", "") ?: ""
        set(v) = app.edit().putString("city", v).apply()

    // ---- Minute offsets per prayer, clamped ±60. ----
    fun prayerOffsetMinutes(name: PrayerName): Int = when (name) {
        // Values are only written through setPrayerOffsetMinutes, which clamps them; SUNRISE never
        // has an offset.
        PrayerName.FAJR -> app.getInt("off_fajr", 0)
        PrayerName.DHUHR -> app.getInt("off_dhuhr", 0)
        PrayerName.ASR -> app.getInt("off_asr", 0)
        PrayerName.MAGHRIB -> app.getInt("off_maghrib", 0)
        PrayerName.ISHA -> app.getInt("off_isha", 0)
        PrayerName.SUNRISE -> 0
    }

    /**
     * The offset is clamped before saving, e.g. 90 becomes 60 and -75 becomes -60. SUNRISE returns
     * without writing anything.
     */
    fun setPrayerOffsetMinutes(name: PrayerName, minutes: Int) {
        val v = minutes.coerceIn(-60, 60)
        val key = when (name) {
            PrayerName.FAJR -> "off_fajr"
            PrayerName.DHUHR -> "off_dhuhr"
            PrayerName.ASR -> "off_asr"
            PrayerName.MAGHRIB -> "off_maghrib"
            PrayerName.ISHA -> "off_isha"
            PrayerName.SUNRISE -> return
        }
        app.edit().putInt(key, v).apply()
    }

    // ---- Pace: tenths of a second per word. Clamped 0.3..3.0. ----
    var wordTenths: Int
        get() = app.getInt("word_tenths", 10).coerceIn(3, 30)
        set(v) = app.edit().putInt("word_tenths", v.coerceIn(3, 30)).apply()

    /**
     * For example, 10 tenths gives 1.0 s per word, and the range runs from 0.3 to 3.0 s.
     */
    val secondsPerWord: Float get() = wordTenths / 10f

    /** Under/over nudge: shorten=true → faster by one notch. */
    fun applyPaceFeedback(shorten: Boolean?) {
        // null means no feedback was given. A step past either bound is clamped by the setter, so
        // 3 stays 3 when shortened.
        if (shorten == null) return
        wordTenths = if (shorten) wordTenths - 1 else wordTenths + 1
    }

    // ---- Quran bookmark. ----
    var quranBookmarkSurah: Int
        get() = app.getInt("q_surah", 2)
        set(v) = app.edit().putInt("q_surah", v).apply()

    var quranBookmarkAyah: Int
        get() = app.getInt("q_ayah", 1)
        set(v) = app.edit().putInt("q_ayah", v).apply()

    /**
     * Both keys go in one edit, so surah and ayah are applied together.
     */
    fun advanceQuranBookmark(toSurah: Int, toAyah: Int) {
        app.edit().putInt("q_surah", toSurah).putInt("q_ayah", toAyah).apply()
    }

    // ---- Supporter state. ----
    var supporterLifetime: Boolean
        get() = app.getBoolean("supporter_lifetime", false)
        set(v) = app.edit().putBoolean("supporter_lifetime", v).apply()

    /** Epoch day of the last daily tip; -1 if none. */
    var lastDailyTipEpochDay: Long
        get() = app.getLong("last_tip_day", -1L)
        set(v) = app.edit().putLong("last_tip_day", v).apply()

    /**
     * Compares against today's epoch day in the system default zone, so this turns false at local
     * midnight.
     */
    fun tippedToday(): Boolean =
        lastDailyTipEpochDay == LocalDate.now().toEpochDay()
}

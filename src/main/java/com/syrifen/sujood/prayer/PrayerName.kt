/*
 * The six daily times; the alert helpers never use SUNRISE.
 */
package com.syrifen.sujood.prayer

enum class PrayerName {
    FAJR, SUNRISE, DHUHR, ASR, MAGHRIB, ISHA
}

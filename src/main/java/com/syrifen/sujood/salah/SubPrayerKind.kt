/*
 * Classifies a sub-prayer as sunnah before, fard, or sunnah after.
 */
package com.syrifen.sujood.salah

enum class SubPrayerKind { SUNNAH_BEFORE, FARD, SUNNAH_AFTER }

/*
 * Translates known English sub-prayer labels to Arabic by exact match on the base text, after
 * splitting off a trailing counter and re-appending it unchanged.
 */
package com.syrifen.sujood.salah

/** Localises an English sub-prayer label for the Arabic UI, keeping any "(n/m)" suffix. */
fun localizedSubPrayerLabel(englishLabel: String, arabicUi: Boolean): String {
    if (!arabicUi) return englishLabel
    // The counter must follow one space and end the string, so "Asr (Fard) (1/2)" splits into "Asr
    // (Fard)" and "1/2", while "Asr (Fard)" has no digits in its parentheses and does not match.
    val m = Regex("^(.+) \\((\\d+)/(\\d+)\\)$").find(englishLabel)
    val base = m?.groupValues?.getOrNull(1) ?: englishLabel
    val frac = if (m != null) "${m.groupValues[2]}/${m.groupValues[3]}" else ""
    // An unknown base leaves early with the label rebuilt from base and counter, so it comes back
    // the same as the English input.
    val localized = when (base) {
        "Sunnah before Fajr" -> "سنة الفجر القبلية"
        "Sunnah after Maghrib" -> "سنة المغرب البعدية"
        "Sunnah after Isha" -> "سنة العشاء البعدية"
        "Fajr (Fard)" -> "فجر (فرض)"
        "Dhuhr (Fard)" -> "الظهر (فرض)"
        "Sunnah before Dhuhr" -> "سنة الظهر القبلية"
        "Sunnah after Dhuhr" -> "سنة الظهر البعدية"
        "Asr (Fard)" -> "العصر (فرض)"
        "Maghrib (Fard)" -> "المغرب (فرض)"
        "Isha (Fard)" -> "العشاء (فرض)"
        else -> return if (frac.isEmpty()) englishLabel else "$base ($frac)"
    }
    return if (frac.isEmpty()) localized else "$localized ($frac)"
}

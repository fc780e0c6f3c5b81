/*
 * Holds one step of a guided prayer, placed by sub-prayer label, rak'ah position and posture, with
 * English and Arabic instructions and optional recitation.
 */
package com.syrifen.sujood.salah

data class SalahStep(
    val subPrayerLabel: String,
    val rakahIndex: Int,
    val rakahTotal: Int,
    val posture: Posture,
    val kind: StepKind,
    val instructionEn: String,
    val instructionAr: String,
    val arabic: String = "",
    val transliteration: String = "",
    val ayahSlices: List<AyahSlice> = emptyList(),
    val repeatCount: Int = 0,
    val durationMs: Long = 1500L,
)

package com.syrifen.sujood.quran

/** Surah metadata from quran/surahs.json. */
data class QSurah(
    val number: Int,
    val nameArabic: String,
    val nameEnglish: String,
    val ayahCount: Int,
)

package com.syrifen.sujood.quran

/**
 * One Quran ayah. [textAr] is the full ayah text in Arabic script.
 * [transliteration] is derived lazily.
 */
data class QAyah(
    val surah: Int,        // 1-based
    val ayah: Int,         // 1-based within surah
    val textAr: String,
    val page: Int,
) {
    /** Romanized transliteration of [textAr]. */
    val transliteration: String by lazy { Transliteration.of(textAr) }
}

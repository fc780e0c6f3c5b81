package com.syrifen.sujood.cloud

/**
 * A promotion banner with English and Arabic texts. Tapping it opens [url].
 */
data class HouseAd(
    val url: String,
    val titleEn: String,
    val titleAr: String,
    val subtitleEn: String,
    val subtitleAr: String,
) {
    /** Localised-or-fall-back title. */
    fun title(ar: Boolean): String =
        if (ar) titleAr.ifBlank { titleEn } else titleEn.ifBlank { titleAr }

    /** Localised-or-fall-back subtitle. */
    fun subtitle(ar: Boolean): String =
        if (ar) subtitleAr.ifBlank { subtitleEn } else subtitleEn.ifBlank { subtitleAr }
}

/*
 * Lists the calculation conventions with stable string ids; fromId maps an id back, and an unknown
 * or null id gives UMM_AL_QURA.
 */
package com.syrifen.sujood.prayer

enum class PrayerMethod(val id: String) {
    UMM_AL_QURA("umm_al_qura"),
    MWL("mwl"),
    EGYPTIAN("egyptian"),
    KARACHI("karachi"),
    ISNA("isna");

    companion object {
        fun fromId(id: String?): PrayerMethod =
            entries.firstOrNull { it.id == id } ?: UMM_AL_QURA
    }
}

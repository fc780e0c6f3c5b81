package com.syrifen.sujood.salah

/** A displayable slice of one ayah: Arabic text and a Latin transliteration of that slice. */
data class AyahSlice(
    val number: Int,
    val textAr: String,
    val transliteration: String,
)

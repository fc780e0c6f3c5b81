package com.syrifen.sujood.salah

/** A short formulaic dhikr with its Arabic text, transliteration, and English meaning. */
data class Dhikr(val ar: String, val translit: String, val meaningEn: String)

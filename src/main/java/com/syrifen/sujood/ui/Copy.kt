package com.syrifen.sujood.ui

/** UI copy in the chosen language: [t] picks the English or the Arabic text. */
class Copy(val ar: Boolean) {
    fun t(en: String, ar: String): String = if (this.ar) ar else en
}

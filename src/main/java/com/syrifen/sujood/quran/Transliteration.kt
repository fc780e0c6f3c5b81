package com.syrifen.sujood.quran

import kotlin.text.Regex

/**
 * Pragmatic Arabic -> Latin transliteration for short Qur'anic texts.
 *
 * NOT academic-grade. It does not handle tajweed, waqf, iqlab, or other nuanced
 * recitation rules. It is a deterministic best-effort rendering. Long vowels use
 * double letters (aa, ee, oo) rather than macrons.
 *
 * Rules handled:
 *  - consonants -> Latin
 *  - shadda -> double the consonant
 *  - fatha -> a, kasra -> e, damma -> o
 *  - sukun -> no vowel
 *  - tanween fath/damm/kasr -> an/on/en
 *  - alif maddah / superscript alif -> aa
 *  - plain alif or alif-wasla without its own vowel after fatha -> absorbed into the "a"
 *  - waw/ya without their own vowel after damma/kasra -> oo/ee (long-vowel convention)
 *  - al- definite article: "al" before a sun letter assimilates ("ash-" etc. -> "a" + doubling)
 */
object Transliteration {

    // Diacritic code points
    private const val FATHA = 'َ'
    private const val KASRA = 'ِ'
    private const val DAMMA = 'ُ'
    private const val SUKUN = 'ْ'
    private const val SHADDA = 'ّ'
    private const val TANWIN_FATH = 'ً'
    private const val TANWIN_KASR = 'ٍ'
    private const val TANWIN_DAMM = 'ٌ'
    private const val DAGGER_ALIF = 'ٰ' // superscript alif

    /**
     * Several letters share one Latin form (ث and ذ give "th", س and ص give "s"), so output cannot
     * be mapped back. Hamza ء emits nothing but its vowel.
     */
    private val consonants = mapOf(
        'ب' to "b", 'ت' to "t", 'ث' to "th", 'ج' to "j", 'ح' to "h", 'خ' to "kh",
        'د' to "d", 'ذ' to "th", 'ر' to "r", 'ز' to "z", 'س' to "s", 'ش' to "sh",
        'ص' to "s", 'ض' to "d", 'ط' to "t", 'ظ' to "z", 'ع' to "a", 'غ' to "gh",
        'ف' to "f", 'ق' to "q", 'ك' to "k", 'ل' to "l", 'م' to "m", 'ن' to "n",
        'ه' to "h", 'و' to "w", 'ي' to "y", 'ء' to "", 'ئ' to "e", 'ؤ' to "o",
        'ا' to "a", 'أ' to "a", 'إ' to "e", 'آ' to "aa", 'ى' to "a", 'ة' to "h",
    )

    // Letters into which the "ل" of the article assimilates ("sun letters")
    private val sunLetters = setOf(
        'ت','ث','د','ذ','ر','ز','س','ش','ص','ض','ط','ظ','ل','ن'
    )

    /** Transliterate a full Arabic string to Latin. Whitespace runs become single spaces. */
    fun of(arabic: String): String {
        val out = StringBuilder()
        var i = 0
        val n = arabic.length
        while (i < n) {
            val c = arabic[i]
            if (c.isWhitespace()) {
                // collapse runs of whitespace into one space
                if (out.isNotEmpty() && out.last() != ' ') out.append(' ')
                i++; continue
            }
            // Skip annotation marks
            if (isIgnorable(c)) { i++; continue }

            // "al" definite article check: ا or ٱ followed by ل  (only at word start or after space)
            val atWordStart = i == 0 || arabic[i - 1].isWhitespace()
            // Only an alif at word start directly followed by ل counts. After a prefix such as و
            // there is no preceding space, so the alif is read as a letter.
            if (atWordStart && (c == 'ا' || c == 'ٱ') && i + 1 < n && arabic[i + 1] == 'ل') {
                // look ahead past diacritics to see the next consonant
                var j = i + 2
                // Skips the lam's own marks, such as sukun, before testing for a sun letter.
                while (j < n && isDiacritic(arabic[j].code)) j++
                val nextLetter = arabic.getOrNull(j)
                // Example: الشَّمْس gives "a" + "shsha" + "m" + "s" = "ashshams".
                if (nextLetter != null && nextLetter in sunLetters) {
                    out.append("a") // sun-letter assimilation: al-sh... -> "ash" written as 'a' + doubling
                    // next consonant will be doubled by its own shadda handling
                    i = j
                    continue
                } else {
                    out.append("al") // moon: al-k, al-b ...
                    // Leaves i on any lam mark, which the unmapped-character branch then drops.
                    i += 2
                    continue
                }
            }

            val base = consonants[c]
            if (base != null) {
                var token = base
                var j = i + 1
                // shadda -> duplicate consonant
                if (j < n && arabic[j] == SHADDA) { token += base; j++ }
                // vowel diacritic following
                if (j < n) {
                    // Only one mark is read, right after the consonant or its shadda. A further
                    // mark is dropped as unmapped.
                    when (arabic[j]) {
                        FATHA -> { token += "a"; j++ }
                        KASRA -> { token += "e"; j++ }
                        DAMMA -> { token += "o"; j++ }
                        SUKUN -> { j++ } // no vowel
                        TANWIN_FATH -> { token += "an"; j++ }
                        TANWIN_KASR -> { token += "en"; j++ }
                        TANWIN_DAMM -> { token += "on"; j++ }
                        DAGGER_ALIF -> { token += "aa"; j++ }
                    }
                }
                // long-vowel matres: following ا/ٱ/و/ي with no diacritic of its own
                if (j < n) {
                    val m = arabic[j]
                    // peek: if next is a madd letter matching the short vowel, consume it;
                    // waw/ya turn the short vowel into a doubled one, alif is simply absorbed
                    if (j < n && (arabic.getOrNull(j + 1) == null || (!isDiacritic(arabic[j + 1].code) && arabic[j + 1] != SHADDA))) {
                        // A plain alif adds no letter, so قَالَ reads "qala".
                        if ((m == 'ا' || m == 'ٱ') && token.endsWith("a")) {
                            j++
                        } else if (m == 'و' && token.endsWith("o")) {
                            token = token.dropLast(1) + "oo"; j++
                        } else if (m == 'ي' && token.endsWith("e")) {
                            token = token.dropLast(1) + "ee"; j++
                        }
                    }
                }
                out.append(token)
                i = j
            } else {
                // Unmapped characters are dropped: stray marks, punctuation, digits, Latin
                // letters, and ٱ outside the article.
                i++
            }
        }
        // Whitespace is already single here. Trim removes the one space left by trailing
        // whitespace.
        return out.toString().replace(Regex(" +"), " ").trim()
    }

    private fun isDiacritic(code: Int): Boolean =
        code in 0x064B..0x0652 || code == 0x0670

    /**
     * These are skipped only between tokens. One between a consonant and its vowel ends the token,
     * and that vowel is then dropped.
     */
    private fun isIgnorable(c: Char): Boolean {
        val code = c.code
        return (code in 0x06D6..0x06ED) ||   // small high annotation marks / stop signs
            (code in 0x08D4..0x08FF) ||     // Arabic Extended-A marks
            c == 'ـ' ||                   // tatweel
            c == '\uFEFF' ||
            c == '۩' ||             // sajdah symbol
            c == '۞'                  // hizb marker
    }

}

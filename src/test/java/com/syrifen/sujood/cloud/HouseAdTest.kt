/*
 * Checks that HouseAd picks its Arabic or English title and subtitle by the ar flag. When the
 * chosen text is blank, it falls back to the other language's text.
 */
package com.syrifen.sujood.cloud

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HouseAdTest {
    @Test fun textsInUiLanguage() {
        val ad = HouseAd("https://x", "Pray on time", "صل في الوقت", "Free app", "تطبيق مجاني")
        assertEquals("صل في الوقت", ad.title(ar = true))
        assertEquals("Free app", ad.subtitle(ar = false))
    }

    @Test fun blankTextFallsBackToOtherLanguage() {
        // The Arabic title and the English subtitle are blank here.
        val ad = HouseAd("https://x", "Pray on time", "", "", "تطبيق مجاني")
        assertEquals("Pray on time", ad.title(ar = true))
        assertEquals("تطبيق مجاني", ad.subtitle(ar = false))
    }
}

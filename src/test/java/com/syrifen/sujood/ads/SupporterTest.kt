/*
 * Robolectric tests of the ad banner in MainActivity. One test stores a UI language and expects a
 * shown banner that carries that language as a custom filter. The other has billing report a
 * same-day tip and expects it stored as today's tip, not lifetime support, with no banner. Each
 * test prepares the store or billing answer before building the activity, because setup reads
 * them.
 */
package com.syrifen.sujood.ads

import billing.service.BillingService
import com.appodeal.ads.Appodeal
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.data.SujoodStore
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class SupporterTest {
    /**
     * Called after each test with no purchase, so a tip answered for one test is not still the
     * billing answer in the next.
     */
    @After fun unpaid() = BillingService.answerForTest()

    @Test fun bannerAskedOnResumeWithUiLanguage() {
        // Written before the activity is built, because the banner filter is taken during setup
        // and resume.
        SujoodStore(getApplication()).language = "ar"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Appodeal.bannerShown)
        assertEquals("ar", Appodeal.customFilters["language"])
    }

    @Test fun tipTodayFromBillingIsStoredAndHidesBanner() {
        BillingService.answerForTest(BillingService.Purchase("daily_tip", System.currentTimeMillis()))
        val store = Robolectric.buildActivity(MainActivity::class.java).setup().get().store
        assertTrue(store.tippedToday())
        assertFalse(store.supporterLifetime)
        assertFalse(Appodeal.bannerShown)
    }
}

package com.syrifen.sujood.ads

import android.app.Application
import com.appodeal.ads.Appodeal
import com.syrifen.sujood.MainActivity
import java.util.Locale

/**
 * The one place the app talks to the ad SDK: a bottom banner, never shown to a supporter.
 */
object AdsController {
    // The app's key with the ad network; none is set in these sources.
    private const val APP_KEY = ""

    /** Once per process. */
    fun init(app: Application) {
        if (!Appodeal.isInitialized(Appodeal.BANNER)) Appodeal.initialize(app, APP_KEY, Appodeal.BANNER)
    }

    /** Per activity: load the banner so it is ready by onResume. */
    fun start(activity: MainActivity) {
        Appodeal.cache(activity, Appodeal.BANNER)
    }

    /** Hands the UI language on ("" = the system's). */
    fun applyLanguage(code: String) {
        Appodeal.setCustomFilter("language", code.ifBlank { Locale.getDefault().language })
    }

    /** On resume: the bottom banner, or none for a supporter (lifetime, or a tip today). */
    fun showBanner(activity: MainActivity) {
        val store = activity.store
        if (store.supporterLifetime || store.tippedToday()) Appodeal.hide(activity, Appodeal.BANNER_BOTTOM)
        else Appodeal.show(activity, Appodeal.BANNER_BOTTOM)
    }
}

// Stand-in for the Appodeal ad SDK (com.appodeal.ads.Appodeal): only the members the app calls.
// It records what it was asked (initialised ad types, custom filters, whether the bottom banner is
// to be shown) but loads nothing and shows no ad: there is never a fill.
package com.appodeal.ads

import android.app.Activity
import android.content.Context

object Appodeal {
    const val BANNER = 4
    const val BANNER_BOTTOM = 8

    private var initializedTypes = 0

    /** True while the bottom banner is asked for (shown and not hidden since); it stays empty. */
    var bannerShown = false
        private set

    /** Custom filters set by the app, by name. */
    val customFilters: Map<String, String> get() = filters
    private val filters = HashMap<String, String>()

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, appKey: String, adTypes: Int) {
        initializedTypes = initializedTypes or adTypes
    }

    fun isInitialized(adTypes: Int): Boolean = initializedTypes and adTypes == adTypes

    /** Nothing to load: no fill. */
    @Suppress("UNUSED_PARAMETER")
    fun cache(activity: Activity, adTypes: Int) {}

    /** Asks for the ad; false, since there is no ad to show. */
    @Suppress("UNUSED_PARAMETER")
    fun show(activity: Activity, adTypes: Int): Boolean {
        if (adTypes and BANNER_BOTTOM != 0) bannerShown = true
        return false
    }

    @Suppress("UNUSED_PARAMETER")
    fun hide(activity: Activity, adTypes: Int) {
        if (adTypes and BANNER_BOTTOM != 0) bannerShown = false
    }

    fun setCustomFilter(name: String, value: String) {
        filters[name] = value
    }
}

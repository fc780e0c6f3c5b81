package com.syrifen.sujood

import android.app.Application
import com.syrifen.sujood.alarm.PrayerAlarms

/**
 * Process-lifetime init: creates the notification channel and initialises the ads controller.
 */
class SujoodApp : Application() {
    /**
     * The channel exists as soon as the process starts, even when no activity is created.
     */
    override fun onCreate() {
        super.onCreate()
        PrayerAlarms.ensureChannel(this)
        com.syrifen.sujood.ads.AdsController.init(this)
    }
}

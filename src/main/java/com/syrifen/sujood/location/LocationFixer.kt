/*
 * Passes device locations to onFix. start() first sends the newest last-known fix from the enabled
 * providers, then registers this listener for GPS and network updates, each of which is forwarded
 * unchanged, so onFix can run many times until stop() unregisters.
 */
package com.syrifen.sujood.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * One-shot-then-refine location fix via LocationManager.
 */
class LocationFixer(context: Context, private val onFix: (Location) -> Unit) : LocationListener {
    private val mgr = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun start() {
        // Best recent last-known fix for an instant first paint.
        mgr.getProviders(true).mapNotNull { mgr.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.let(onFix)
        // Then ask for a fresh update from whatever's enabled.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        for (p in providers) if (mgr.isProviderEnabled(p)) {
            // Updates come at most every 12 seconds or 40 metres, and arrive on the main looper,
            // so onFix runs on the main thread.
            mgr.requestLocationUpdates(p, 12_000L, 40f, this, Looper.getMainLooper())
        }
    }

    fun stop() {
        // Any exception from removeUpdates is swallowed, so stop() returns normally.
        runCatching { mgr.removeUpdates(this) }
    }

    override fun onLocationChanged(location: Location) = onFix(location)
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}

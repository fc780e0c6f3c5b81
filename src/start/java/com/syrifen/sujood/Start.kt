/*
 * Runs the app headless under Robolectric as a single test: it fixes the default time zone, grants
 * location and notification permissions, feeds the GPS provider a location, then builds
 * MainActivity through its lifecycle. Settings come from system properties with defaults, so a
 * plain run needs none. The order matters: zone, permissions and location are set before the
 * activity is built, so the app reads them on start. Afterward it prints the screen's texts and
 * renders the window into a PNG file.
 */
package com.syrifen.sujood

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import java.io.File
import java.util.TimeZone
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): Robolectric plays the device. It grants what a user would grant,
 * gives the GPS a fix (-Dlat, -Dlng, -Dtz), starts SujoodApp and MainActivity from the manifest,
 * prints the texts on the screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // An unknown zone id makes getTimeZone fall back to GMT rather than fail.
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("tz", "America/New_York")))
        val app = RuntimeEnvironment.getApplication()
        // Any value other than exactly "true" skips all grants, showing the app as a user who
        // refused them would see it.
        if (System.getProperty("grant", "true") == "true") {
            shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS
            )
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        }
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A non-numeric -Dlat or -Dlng throws NumberFormatException; the time is set to now so the
        // location is current.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = System.getProperty("lat", "40.7128").toDouble()
            longitude = System.getProperty("lng", "-74.0060").toDouble()
            time = System.currentTimeMillis()
        })

        // setup runs create, start and resume; visible attaches the window so the decor view gets
        // a size.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Runs work posted during startup, so the texts reflect it.
        ShadowLooper.idleMainLooper()
        texts(activity).forEach(::println)

        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing on a zero size if the view was never
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target directory must already exist; the quality value has no effect for lossless
        // PNG.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: target/start.png")
    }
}

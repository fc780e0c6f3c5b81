/*
 * Robolectric tests of the app's root UI in MainActivity. They cover the setup checklist and its
 * system-settings buttons, and the switch to Home once permissions are granted. They also cover
 * storing GPS fixes with a geocoded city label, rescheduling only on large moves, and marking the
 * current and next prayer. Further tests cover prayer offsets, the qibla compass and settings. The
 * tests prepare the store, permissions and system shadows before the activity is built or resumed,
 * and read the results back from the store, the screen texts and the activity fields.
 */
package com.syrifen.sujood.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.provider.Settings
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.click
import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.prayer.PrayerMethod
import com.syrifen.sujood.prayer.PrayerName.FAJR
import com.syrifen.sujood.texts
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The OS geocoder answering one city (Robolectric's own is set per Geocoder instance). */
@Implements(Geocoder::class)
class CityGeocoder {
    /**
     * Replaces the asynchronous reverse-geocode call, so that any coordinate gets one Address with
     * locality "New York", delivered at once to the listener.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int, l: Geocoder.GeocodeListener) =
        l.onGeocode(listOf(Address(Locale.US).apply { locality = "New York" }))
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CityGeocoder::class])
class SujoodRootTest {
    /**
     * A Robolectric system property that makes built activities get a context with a display. It
     * is set only around the one build that needs it.
     */
    private val VISUAL = "robolectric.createActivityContexts"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Written before the activity starts, and read afterwards to see what the app stored.
     */
    private val store = SujoodStore(app)

    /**
     * Grants the given permissions before the build, so that setup sees them.
     */
    private fun start(vararg perms: String): ActivityController<MainActivity> {
        shadowOf(app).grantPermissions(*perms)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Setup done and a stored fix: the app opens on Home. */
    private fun home(lat: Double = 21.4, lng: Double = 39.8): MainActivity {
        store.lat = lat; store.lng = lng; store.hasFix = true
        // Allowing installs, together with the two permissions below, makes the app skip the setup
        // checklist and open on Home.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        return start(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS).get()
    }

    /** Location allowed and GPS on: returns a sender of fixes (second [s] of the fix). */
    private fun located(): Pair<MainActivity, (Double, Double, Long) -> Unit> {
        val c = start(ACCESS_FINE_LOCATION)
        val lm = shadowOf(c.get().getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(GPS_PROVIDER, true)
        // Pausing and resuming makes the activity see the enabled provider.
        c.pause().resume()
        return c.get() to { lat, lng, s ->
            lm.simulateLocation(Location(GPS_PROVIDER).apply {
                // The fix time comes from s in whole seconds, so later calls carry later fixes.
                latitude = lat; longitude = lng; elapsedRealtimeNanos = s * 1_000_000_000
            })
            // Drains the main looper so the location callback and any geocode result are handled
            // before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test fun setupChecklistAsksForEachPermission() {
        // Location is off, so "Turn on location" is one of the items shown as needed.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val a = start().get()
        // With nothing granted, five checklist items show "Needed".
        assertEquals(5, texts(a).count { it == "Needed" })
        click(a, "Allow location")
        assertTrue(ACCESS_FINE_LOCATION in shadowOf(a).lastRequestedPermission.requestedPermissions)
        click(a, "Allow notifications")
        assertEquals(POST_NOTIFICATIONS, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        mapOf(
            "Open app settings" to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            "Open notification settings" to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            "Turn on location" to Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            "Allow exact alarms" to Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            "Allow installs" to Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
        ).forEach { (button, action) ->
            click(a, button)
            // Each settings button must start an activity with its matching system settings
            // action.
            assertEquals(action, shadowOf(a).nextStartedActivity.action)
        }
    }

    @Test fun setupGivesWayToHomeOnceGranted() {
        val c = start()
        assertTrue("Set up Sujood" in texts(c.get()))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The resume re-checks the grants. Setup gives way to Home, which waits for a fix because
        // none is stored yet.
        c.pause().resume()
        val t = texts(c.get())
        assertTrue("Home" in t && "Set up Sujood" !in t)
        assertTrue(t.any { it.startsWith("Waiting for your location") })
    }

    @Test fun locationFixIsStoredWithCityLabel() {
        val (a, fix) = located()
        // a.tick is read before and after a fix to tell whether that fix caused a reschedule.
        val tick = a.tick
        fix(40.7128, -74.006, 1)
        assertTrue(store.hasFix && a.tick > tick)
        assertEquals(40.7128, store.lat, 1e-9)
        assertEquals(-74.006, store.lng, 1e-9)
        assertEquals("New York", store.cityLabel)
    }

    @Test fun onlyAMoveOver80mReschedules() {
        val (a, fix) = located()
        fix(40.7128, -74.006, 1)
        val tick = a.tick
        fix(40.7133, -74.006, 20) // 56 m
        assertEquals(40.7133, store.lat, 1e-9)
        // The 56 m move updates the stored coordinates but leaves tick unchanged; the 1.1 km move
        // below raises it by exactly one.
        assertEquals(tick, a.tick)
        fix(40.7233, -74.006, 40) // 1.1 km
        assertEquals(tick + 1, a.tick)
    }

    @Test fun homeMarksCurrentPrayerAndNext() {
        // A zone where it is now 13:30 at a place whose solar noon is 12:00 there: Dhuhr is current.
        val utc = ZonedDateTime.now(ZoneOffset.UTC)
        // The offset, in minutes, that makes local time 13:30 now. At 09:00 UTC it is (13.5 − 9) ×
        // 60 = 270, which is +04:30.
        val off = ((13.5 - utc.hour - utc.minute / 60.0) * 60).roundToInt()
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(off * 60)))
        // A longitude whose solar noon is 12:00 in that zone: 4 minutes a degree, so off / 4
        // degrees, wrapped into −180 to 180. For 270 that gives 67.5 + 540 = 607.5, then % 360 =
        // 247.5, then − 180 = 67.5.
        val t = texts(home(0.0, (off / 4.0 + 540) % 360 - 180))
        // On Home, the prayer name sits two texts before the "Now" marker.
        assertEquals("Dhuhr", t[t.indexOf("Now") - 2])
        assertTrue(t.any { it.startsWith("Next: Asr at") })
    }

    @Test fun offsetMovesShownTimeAndIsClampedAt60() {
        // Starting at 59 means the second +1 click below must stop at 60.
        store.setPrayerOffsetMinutes(FAJR, 59)
        val a = home()
        // The shown Fajr time is the text right after the "Fajr" label.
        fun fajr() = texts(a).let { LocalTime.parse(it[it.indexOf("Fajr") + 1]) }
        val before = fajr()
        click(a, "Settings")
        click(a, "+1")
        click(a, "+1")
        assertEquals(60, store.prayerOffsetMinutes(FAJR))
        click(a, "Home")
        // The shown time moved by only the one minute that fitted under the clamp.
        assertEquals(before.plusMinutes(1), fajr())
    }

    @Test fun qiblaNeedleAgainstHeadingWithCalibrationWarning() {
        System.setProperty(VISUAL, "true") // an activity context that has a display (for its rotation)
        val a = home(40.7128, -74.006)
        System.clearProperty(VISUAL)
        click(a, "Qibla")
        val event = SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)).setValues(FloatArray(3)).build()
        // An all-zero rotation vector, sent 40 times so the heading settles on the value for this
        // reading.
        repeat(40) { a.onSensorChanged(event) }
        assertEquals(347f, a.heading, 3f) // phone to magnetic north, New York's declination ~ -13°
        // Reporting low accuracy must bring up the calibration warning on the Qibla screen.
        a.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        val t = texts(a)
        // From New York the qibla shows as 58° from north, and the heading text is the rounded
        // activity heading.
        assertTrue("Qibla: 58° from north" in t && "Heading: ${a.heading.roundToInt()}°" in t)
        assertTrue(t.any { it.startsWith("Compass accuracy is low") })
    }

    @Test fun settingsChangeStoreAndLanguage() {
        val a = home()
        click(a, "Settings")
        // Clicked in this order; the last click, "Arabic", switches the UI language.
        listOf("Muslim World League", "Hanafi Asr", "High", "Mute alerts", "Arabic").forEach { click(a, it) }
        assertEquals(PrayerMethod.MWL, store.method)
        assertTrue(store.hanafiAsr && store.muted)
        assertEquals("high" to "ar", store.alertLevel to store.language)
        // The tab labels are now shown in Arabic.
        assertTrue(listOf("الرئيسية", "القبلة", "الإعدادات").all { it in texts(a) })
    }

    @Test fun paceIsClampedAt03SecondsAWord() {
        // Starting at 0.4 s a word, the two −0.1 clicks must stop at 0.3 s.
        store.wordTenths = 4
        val a = home()
        click(a, "Settings")
        repeat(2) { click(a, "−0.1") }
        assertEquals(3, store.wordTenths)
        assertTrue("0.3 s" in texts(a))
    }
}

package com.syrifen.sujood

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Surface
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.location.LocationFixer
import com.syrifen.sujood.ui.SujoodRoot
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Single-activity host. It owns:
 *  - [SensorManager] — compass heading from the rotation-vector sensor.
 *  - a single [LocationFixer] — location updates that feed the stored fix.
 *  - the runtime permission launchers.
 */
class MainActivity : AppCompatActivity(), SensorEventListener {

    /**
     * Assigned first thing in onCreate. Reading it earlier throws.
     */
    lateinit var store: SujoodStore

    // Device heading in degrees clockwise from north (0..360); true north once a location fix is known.
    var heading by mutableFloatStateOf(0f)

    // Bumped whenever something Compose should re-read (permissions, location, resume).
    var tick by mutableStateOf(0)

    // False when the compass sensor reports unreliable readings (e.g. magnetic interference).
    var compassAccurate by mutableStateOf(true)

    private var sensors: SensorManager? = null
    private var rotation: Sensor? = null
    private var locationFixer: LocationFixer? = null

    private val rotationMatrix = FloatArray(9)
    private val remappedMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    private var lastRawHeading = 0f

    private val locPerms = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Launchers are registered in property initializers because registration must happen before
     * the activity is started.
     */
    val locLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted.values.any { it }) startLocation()
            tick++
        }

    val notifyLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { tick++ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = SujoodStore(this)
        applyLanguage(store.language)
        com.syrifen.sujood.ads.AdsController.start(this)
        com.syrifen.sujood.ads.AdsController.applyLanguage(store.language)
        com.syrifen.sujood.billing.BillingBridge.start(this)
        com.syrifen.sujood.alarm.PrayerAlarms.ensureChannel(this)

        sensors = getSystemService(SENSOR_SERVICE) as SensorManager
        // If neither sensor exists, rotation stays null, nothing is registered and heading stays
        // 0.
        rotation = sensors?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: sensors?.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)

        setContent { SujoodRoot(this) }
    }

    // ── language ────────────────────────────────────────────────────────────
    // Per-app locale via the AppCompat API: recreates the activity with the new configuration and
    // applies the locale across the whole process, including attached XML/Compose resources.
    fun applyLanguage(code: String) {
        // A blank code gives an empty locale list, which makes AppCompat follow the system locale.
        val list = if (code.isBlank()) LocaleListCompat.getEmptyLocaleList()
        else LocaleListCompat.forLanguageTags(code)
        AppCompatDelegate.setApplicationLocales(list)
        com.syrifen.sujood.ads.AdsController.applyLanguage(code)
    }

    // ── permissions ─────────────────────────────────────────────────────────
    fun hasLocationPermission(): Boolean = locPerms.any {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    fun hasNotificationPermission(): Boolean {
        // Below API 33 notifications need no runtime permission, so they are treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun exactAlarmsAllowed(): Boolean {
        // Below API 31 exact alarms need no special access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = getSystemService(android.app.AlarmManager::class.java)
        return am?.canScheduleExactAlarms() == true
    }

    /** Whether the system "Location" toggle is on — separate from our runtime permission. */
    fun locationEnabled(): Boolean {
        val lm = getSystemService(LocationManager::class.java) ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lm.isLocationEnabled
        } else {
            // Before API 28 there is no single toggle, so location counts as on if either the GPS
            // or the network provider is enabled.
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    fun requestLocation() = locLauncher.launch(locPerms)

    fun requestNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notifyLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** Whether this app may install APKs (Android "Install unknown apps"). */
    fun canInstallPackages(): Boolean = packageManager.canRequestPackageInstalls()

    /** Opens this app's own "install unknown apps" toggle screen (API 26+). */
    fun openInstallPermissionSettings() {
        startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                .setData(android.net.Uri.parse("package:$packageName"))
        )
    }

    /**
     * True once location, notification and install permissions are all granted.
     * Exact-alarm scheduling is not part of this check.
     */
    fun setupComplete(): Boolean =
        hasLocationPermission() &&
            hasNotificationPermission() &&
            canInstallPackages()

    /** Opens this app's details screen in system settings. */
    fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)))
    }

    /** Opens the global location switch. Note: unlike per-app settings, this is NOT app-specific —
     *  it turns location on/off system-wide for every app on the device. */
    fun openGpsSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /** Opens this app's own "allow exact alarms / alarms & reminders" special-access screen (API 31+). */
    fun openExactAlarmSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    .setData(Uri.fromParts("package", packageName, null))
            )
        }
    }

    /** Opens this app's notification settings screen directly via APP_NOTIFICATION_SETTINGS. */
    fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    // ── location ────────────────────────────────────────────────────────────
    private fun startLocation() {
        // Both onResume and the permission callback call this. Stopping the old fixer first keeps
        // only one active.
        locationFixer?.stop()
        val fixer = LocationFixer(this) { loc ->
            val prev = FloatArray(1)
            val had = store.hasFix
            if (had) Location.distanceBetween(store.lat, store.lng, loc.latitude, loc.longitude, prev)
            // distanceBetween writes metres into prev[0]. Without an earlier fix nothing is
            // measured and the fix counts as moved. Jitter under 80 m only updates the stored
            // coordinates.
            val moved = !had || prev[0] > 80
            store.lat = loc.latitude
            store.lng = loc.longitude
            store.hasFix = true
            // Alarms are rescheduled only on a real move, so small GPS jitter doesn't reschedule
            // on every update.
            if (moved) {
                com.syrifen.sujood.alarm.PrayerAlarms.schedule(this)
                tick++
            }
            // Resolve the city name on the first fix or whenever the user moved meaningfully.
            if (!had || moved) geocode(loc)
        }
        fixer.start()
        locationFixer = fixer
    }

    /** Best-effort city label. Prefers the bare locality over longer address strings. The OS
     *  geocoder is async on API 33+; on older APIs it blocks, so it runs on a background thread. */
    private fun geocode(loc: Location) {
        val coder = Geocoder(this, Locale.getDefault())
        val apply: (android.location.Address?) -> Unit = { addr ->
            val name = placeName(addr)
            if (!name.isNullOrBlank() && name != store.cityLabel) {
                store.cityLabel = name
                // This may run off the main thread, so the Compose state is bumped on the UI
                // thread.
                runOnUiThread { tick++ }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            coder.getFromLocation(loc.latitude, loc.longitude, 1) { addrs -> apply(addrs.firstOrNull()) }
        } else {
            @Suppress("DEPRECATION")
            thread {
                // Geocoder failures are swallowed, so the city label just keeps its previous
                // value.
                runCatching { apply(coder.getFromLocation(loc.latitude, loc.longitude, 1)?.firstOrNull()) }
            }
        }
    }

    /** City/town name from the OS geocoder: locality, then sub-admin, then admin area. */
    private fun placeName(addr: android.location.Address?): String? =
        addr?.locality ?: addr?.subAdminArea ?: addr?.adminArea

    // ── compass ─────────────────────────────────────────────────────────────
    override fun onResume() {
        super.onResume()
        val s = rotation
        if (s != null) sensors?.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME)
        if (hasLocationPermission()) startLocation()
        // Re-read the entitlement on return.
        com.syrifen.sujood.billing.BillingBridge.refresh()
        com.syrifen.sujood.billing.BillingBridge.applyToStore(this)
        com.syrifen.sujood.ads.AdsController.showBanner(this)
        com.syrifen.sujood.alarm.PrayerAlarms.schedule(this)
        // Forces Compose to re-read permissions and settings the user may have changed while away.
        tick++
    }

    override fun onPause() {
        super.onPause()
        // The sensor listener and location updates run only while resumed. onResume restarts both.
        sensors?.unregisterListener(this)
        locationFixer?.stop()
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR &&
            event.sensor.type != Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) return

        // Rotation vector → rotation matrix → device orientation, remapped so the reported
        // azimuth is independent of how the phone happens to be held (flat, upright, …).
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        // The display rotation decides which device axes map to screen x and y.
        val rot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display?.rotation
        else @Suppress("DEPRECATION") windowManager.defaultDisplay.rotation
        val (axisX, axisY) = when (rot) {
            Surface.ROTATION_90 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
            Surface.ROTATION_180 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
            Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
            else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
        }
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix)
        SensorManager.getOrientation(remappedMatrix, orientation)

        // If the phone is near-vertical (pitch steep), fall back to a tilted-up remap so
        // azimuth stays meaningful instead of snapping as roll wraps.
        if (Math.abs(Math.toDegrees(orientation[1].toDouble())) > 40.0) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix)
            SensorManager.getOrientation(remappedMatrix, orientation)
        }

        // orientation[0] is in radians, −π..π.
        val azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat() // -180..180, from magnetic north
        var deg = azimuth
        // For example, −90° becomes 270°.
        if (deg < 0f) deg += 360f                                          // 0..360 magnetic heading

        // Magnetic → true north: add the local declination.
        if (store.hasFix) {
            // Declination is computed at sea level for the current time.
            val gm = GeomagneticField(
                store.lat.toFloat(), store.lng.toFloat(), 0f, System.currentTimeMillis()
            )
            // Adding 360 before the modulo keeps the result non-negative for negative declination:
            // 5° with −10° gives (5 − 10 + 360) % 360 = 355°.
            deg = (deg + gm.declination + 360f) % 360f
        }

        // Circular low-pass so the needle near 359° doesn't lerp the long way round.
        lastRawHeading = lerpAngle(lastRawHeading, deg, 0.18f)
        heading = lastRawHeading
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // SENSOR_STATUS_UNRELIABLE / LOW_ACCURACY mean the magnetometer is being disturbed
        // (metal, magnets, electronics nearby) — warn the user to calibrate.
        compassAccurate = accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE &&
            accuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW
    }

    private fun lerpAngle(from: Float, to: Float, t: Float): Float {
        // Wraps the difference into −180..180 so the shorter arc is taken. From 350 to 10: −340
        // becomes +20, and with t = 0.18 the result is 353.6°.
        var diff = (to - from) % 360f
        if (diff > 180f) diff -= 360f
        if (diff < -180f) diff += 360f
        // The +360 and % keep the result in 0..360 when from + diff·t goes negative.
        return ((from + diff * t) + 360f) % 360f
    }
}

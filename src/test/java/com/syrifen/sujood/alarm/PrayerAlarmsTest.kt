/*
 * Robolectric tests of the prayer-alert path. With a stored location fix, MainActivity schedules
 * an alarm. Firing it posts a notification, plays a sound unless muted, and schedules the next
 * alert with an exact or heuristic window, depending on the exact-alarm permission. A pure check
 * of nextAlert covers the rollover to the next day's Fajr and an Isha that falls after midnight.
 * Every test except the pure check shares one store, alarm shadow and player capture through
 * fixAndFire.
 */
package com.syrifen.sujood.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.prayer.*
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset.UTC
import java.time.ZonedDateTime
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PrayerAlarmsTest {
    private val app = getApplication()
    private val store = SujoodStore(app)
    /**
     * The shadow of the system AlarmManager, used to peek at and fire whatever the app scheduled.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Set by the MediaPlayer create listener; it stays null when the alert creates no player.
     */
    private var player: ShadowMediaPlayer? = null

    /**
     * Stores a fix with the MWL method and makes every media source report a 500 ms duration with
     * no preparation delay, so playback can start. It then starts the activity, fires its first
     * scheduled alarm and drains the main looper so the alert's work runs before the asserts.
     */
    private fun fixAndFire() {
        store.lat = 21.42; store.lng = 39.83; store.hasFix = true; store.method = PrayerMethod.MWL
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { _, s -> player = s }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every notification posted so far through the shadow NotificationManager.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test fun alertAtNextPrayerNotifiesPlaysAndReschedules() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val now = ZonedDateTime.now()
        // The expected next alert is the first of today's and tomorrow's times, without sunrise,
        // that is strictly after now. Tomorrow is included for runs late in the evening: at 23:30
        // nothing is left today, so tomorrow's Fajr is picked.
        val next = (0L..1L).flatMap { d ->
            PrayerCalculator.calculate(now.toLocalDate().plusDays(d), 21.42, 39.83, now.zone, PrayerMethod.MWL, false)
                .asList().filter { it.first != PrayerName.SUNRISE }
        }.map { it.second.atZone(now.zone) }.first { it.isAfter(now) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Without a stored fix, starting the activity schedules nothing.
        assertNull(alarms.peekNextScheduledAlarm())
        fixAndFire()
        // After the alarm has fired, the alarm now scheduled must match the next prayer after the
        // real now, with an exact window.
        assertEquals(next.toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm()!!.windowLengthMs)
        assertTrue(shadowOf(posted().single()).contentTitle.startsWith("Time for "))
        // The created player must have started, at a left volume of 0.55.
        assertEquals(0.55f, player!!.leftVolume)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
    }

    /**
     * Muting still posts the notification but creates no player. With exact alarms refused, the
     * rescheduled alarm uses the heuristic window.
     */
    @Test fun mutedPlaysNoSoundAndWithoutExactPermissionAlarmIsInexact() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        store.muted = true
        fixAndFire()
        assertEquals(1, posted().size)
        assertNull(player)
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms.peekNextScheduledAlarm()!!.windowLengthMs)
    }

    @Test fun afterIshaNextAlertIsTomorrowsFajr() {
        fun day(d: LocalDate) = PrayerCalculator.calculate(d, 21.42, 39.83, UTC, PrayerMethod.MWL, false)
        val today = day(LocalDate.of(2025, 1, 10))
        val tomorrow = day(LocalDate.of(2025, 1, 11))
        // One minute after today's Isha, nothing in today's times is left, so the answer comes
        // from tomorrow's: its Fajr.
        val (name, at) = today.nextAlert(today.isha.atZone(UTC).plusMinutes(1), tomorrow)
        assertEquals(PrayerName.FAJR, name)
        assertEquals(tomorrow.fajr.atZone(UTC), at)
        // Oslo at midsummer in Ramadan: Isha (Maghrib + 2 h) falls after midnight, on the next day
        val oslo = ZoneId.of("Europe/Oslo")
        val june = PrayerCalculator.calculate(LocalDate.of(2025, 6, 21), 59.91, 10.75, oslo, PrayerMethod.UMM_AL_QURA, false, true)
        assertEquals(LocalDate.of(2025, 6, 22), june.isha.toLocalDate())
        // The same day's times are passed as "tomorrow", so Isha can only be found because it is
        // stored with the next date, after Maghrib.
        assertEquals(PrayerName.ISHA to june.isha.atZone(oslo), june.nextAlert(june.maghrib.atZone(oslo).plusMinutes(1), june))
    }
}

/*
 * Keeps a single chained alarm for prayer alerts: schedule works out the next prayer from today's
 * and tomorrow's times and registers one broadcast under a fixed request code. When it fires,
 * PrayerAlarmReceiver posts the notification, may play the sound, then calls schedule again to set
 * the next link. Every method builds its own SujoodStore, so mute, volume, language and location
 * are read at the moment of use. ensureChannel must have run before notify, since on Android 8 and
 * later a notification posted to a missing channel is not shown.
 */
package com.syrifen.sujood.alarm

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.data.SujoodStore
import com.syrifen.sujood.prayer.PrayerName
import com.syrifen.sujood.prayer.nextAlert
import com.syrifen.sujood.ui.copyFor
import com.syrifen.sujood.ui.prayerName
import com.syrifen.sujood.ui.prayersOn
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Prayer alerts: one pending alarm at a time, always at the next prayer. [PrayerAlarmReceiver]
 * posts the alert when it fires and sets the one after it.
 */
object PrayerAlarms {
    /**
     * Shared by ensureChannel and the builder in notify, so the two must keep the same id.
     */
    private const val CHANNEL_ID = "prayer_alerts"
    /**
     * Both schedule and its cancel path build the same component intent with this code; extras are
     * not part of PendingIntent matching, so they always address the one alarm, and a new set
     * replaces the old one.
     */
    private const val REQUEST_CODE = 1
    /**
     * A fixed id makes each new alert replace the previous one in the shade instead of stacking.
     */
    private const val NOTIFICATION_ID = 1
    /**
     * Carries the enum constant's name; the receiver maps it back by exact match.
     */
    internal const val EXTRA_PRAYER = "prayer"

    /** The channel's own sound is off: the receiver plays the alert itself at the chosen volume. */
    fun ensureChannel(context: Context) {
        // The channel name is taken in the language stored at call time; calling again with the
        // same id renames the channel, but its sound setting does not change.
        val copy = copyFor(SujoodStore(context))
        val channel = NotificationChannel(
            CHANNEL_ID, copy.t("Prayer alerts", "تنبيهات الصلاة"), NotificationManager.IMPORTANCE_HIGH
        )
        // With no sound on the channel, a posted alert is silent unless playSound runs.
        channel.setSound(null, null)
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /** Sets the alarm for the next prayer after now (today's, or tomorrow's Fajr); none without a fix. */
    fun schedule(context: Context) {
        // Without an AlarmManager nothing is set or cancelled.
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val store = SujoodStore(context)
        // FLAG_NO_CREATE returns the existing PendingIntent or null, so cancel runs only when an
        // alarm is pending; the intent without the extra still matches it.
        if (!store.hasFix) {
            PendingIntent.getBroadcast(
                context, REQUEST_CODE, Intent(context, PrayerAlarmReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )?.let(am::cancel)
            return
        }
        val zone = ZoneId.systemDefault()
        val now = ZonedDateTime.now(zone)
        // Tomorrow's times are passed along so that after the day's last prayer, for example at
        // 23:00, nextAlert can fall through to tomorrow's Fajr.
        val today = prayersOn(store, now.toLocalDate(), zone)
        val tomorrow = prayersOn(store, now.toLocalDate().plusDays(1), zone)
        val (name, at) = today.nextAlert(now, tomorrow)

        val intent = Intent(context, PrayerAlarmReceiver::class.java).putExtra(EXTRA_PRAYER, name.name)
        // FLAG_UPDATE_CURRENT writes the new prayer name into the matching PendingIntent;
        // FLAG_IMMUTABLE is required on Android 12 and later.
        val op = PendingIntent.getBroadcast(
            context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val whenMs = at.toInstant().toEpochMilli()
        // Before Android 12 exact alarms need no permission; on 12 and later, without it
        // setExactAndAllowWhileIdle throws SecurityException, so the inexact call is used and the
        // alert may come late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenMs, op)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenMs, op)
        }
    }

    /** "Time for <prayer>"; tapping it opens the app. Posted only where notifications are allowed. */
    internal fun notify(context: Context, prayer: PrayerName) {
        val nm = NotificationManagerCompat.from(context)
        // A blocked app posts nothing here, but the receiver still decides the sound on its own.
        if (!nm.areNotificationsEnabled()) return
        val copy = copyFor(SujoodStore(context))
        val name = prayerName(prayer, copy)
        // NEW_TASK is needed because the context may be a receiver's, not an activity; CLEAR_TOP
        // reuses a running MainActivity.
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE
        )
        // PRIORITY_HIGH counts only before Android 8; from 8 on the channel's importance governs.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(copy.t("Time for $name", "حان وقت صلاة $name"))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Exceptions from posting, such as a permission revoked after the check, are dropped, and
        // the alert is lost.
        runCatching { nm.notify(NOTIFICATION_ID, notification) }
    }

    /** The default notification sound at [volume] (0..1); released when it ends or fails. */
    internal fun playSound(context: Context, volume: Float) {
        // With no default notification sound, nothing plays.
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        val player = MediaPlayer()
        // A new player for each alert; any setup exception releases it at once, and the release
        // paths below cover async failure.
        runCatching {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.setDataSource(context, uri)
            player.setVolume(volume, volume)
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { it.release() }
            // Returning true marks the error handled, so onCompletion is not called as well and
            // the player is released only once.
            player.setOnErrorListener { mp, _, _ -> mp.release(); true }
            // Preparing off the caller's thread keeps onReceive short; playback starts only once
            // prepared.
            player.prepareAsync()
        }.onFailure { player.release() }
    }
}

/** Target of the prayer alarm: posts the alert, plays its sound unless muted or silent, sets the next one. */
class PrayerAlarmReceiver : BroadcastReceiver() {
    /**
     * An extra that is missing or names no current enum constant skips the alert but still
     * reschedules.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val store = SujoodStore(context)
        val prayer = intent.getStringExtra(PrayerAlarms.EXTRA_PRAYER)
            ?.let { name -> PrayerName.entries.firstOrNull { it.name == name } }
        if (prayer != null) {
            PrayerAlarms.notify(context, prayer)
            val volume = store.alertVolume()
            // A null volume means no sound; muted skips it as well, and neither depends on
            // notifications being allowed.
            if (!store.muted && volume != null) PrayerAlarms.playSound(context, volume)
        }
        // Called on every delivery so that the chain of alarms continues even when this one
        // carried no valid prayer.
        PrayerAlarms.schedule(context)
    }
}

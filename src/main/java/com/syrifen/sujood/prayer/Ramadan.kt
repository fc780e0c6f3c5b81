package com.syrifen.sujood.prayer

import android.icu.util.IslamicCalendar
import java.time.LocalDate
import java.time.ZoneId

object Ramadan {
    /** True when [date] falls inside Ramadan per the system Islamic calendar. */
    fun isRamadan(date: LocalDate, zone: ZoneId): Boolean = runCatching {
        // Any exception from the calendar yields false. The day's start is taken in the given
        // zone.
        val cal = IslamicCalendar()
        cal.timeInMillis = date.atStartOfDay(zone).toInstant().toEpochMilli()
        cal.get(IslamicCalendar.MONTH) == IslamicCalendar.RAMADAN
    }.getOrDefault(false)
}

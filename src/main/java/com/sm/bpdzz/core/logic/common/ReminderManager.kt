package com.sm.bpdzz.core.logic.common

import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.android.base.application.BaseApp
import java.util.TimeZone

/**
 * Daily reminders in the device calendar, through its provider. Each reminder is an event marked
 * with the app's id for it, so it can be found and removed again.
 */
object ReminderManager {
    /**
     * The calendar provider needs the READ_CALENDAR and WRITE_CALENDAR permissions, and throws
     * SecurityException without them.
     */
    private fun resolver() = BaseApp.instance().contentResolver

    /**
     * Stored as the event's UID_2445, for example "bpdzz-reminder-3" for id 3.
     */
    private fun uid(id: Int) = "bpdzz-reminder-$id"

    /**
     * Adds (or replaces) reminder id: an event repeating daily from time (epoch ms) with an alert
     * at its start. False when the device has no calendar.
     */
    fun set(id: Int, title: String?, time: Long): Boolean {
        // The first calendar the provider lists is used. A null cursor or an empty list means
        // false.
        val calendarId = resolver().query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return false
        // Cancelling first makes a second set replace the reminder rather than add another.
        cancel(id)
        val event = ContentValues()
        event.put(Events.CALENDAR_ID, calendarId)
        event.put(Events.TITLE, title)
        event.put(Events.DTSTART, time)
        // The provider requires a DURATION for a repeating event; "PT10M" is 10 minutes.
        event.put(Events.DURATION, "PT10M")
        event.put(Events.RRULE, "FREQ=DAILY")
        // The provider requires an event time zone on insert.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        event.put(Events.HAS_ALARM, 1)
        event.put(Events.UID_2445, uid(id))
        // If the insert fails, the old reminder is already gone.
        val eventUri = resolver().insert(Events.CONTENT_URI, event) ?: return false
        val reminder = ContentValues()
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri))
        // An alert 0 minutes before the event, that is, at its start.
        reminder.put(Reminders.MINUTES, 0)
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT)
        resolver().insert(Reminders.CONTENT_URI, reminder)
        return true
    }

    /**
     * A null cursor counts as not set.
     */
    fun isSet(id: Int): Boolean =
        resolver().query(Events.CONTENT_URI, arrayOf(Events._ID), "${Events.UID_2445} = ?", arrayOf(uid(id)), null)
            ?.use { it.count > 0 } ?: false

    fun cancel(id: Int) {
        // Removes every event carrying this id's marker. With none, nothing changes.
        resolver().delete(Events.CONTENT_URI, "${Events.UID_2445} = ?", arrayOf(uid(id)))
    }
}

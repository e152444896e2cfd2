/*
 * Turns a stored CalendarEvent into a schedule row: the whole event, one occurrence of a recurring
 * event, or one day of a multi-day event. All three public factories go through create. create
 * uses each override it is given and falls back to the event's own field for any left null. The
 * factories differ only in the id, dates, minutes and summary they override.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent

class CalendarEventItem(
    id: String,
    startDate: Int,
    startMinute: Int,
    endDate: Int,
    endMinute: Int,
    summary: String,
    color: String,
    location: String,
    customEvent: Boolean,
    eventDescription: String,
    studoRoomId: String,
    note: String,
    striped: Boolean,
) : CalendarScheduleItem(
    id,
    startDate,
    startMinute,
    endDate,
    endMinute,
    summary,
    color,
    location,
    customEvent,
    eventDescription,
    studoRoomId,
    note,
    striped = striped && stripedEvents
) {
    companion object {
        private fun create(
            uniqueId: String? = null,
            calendarEvent: CalendarEvent,
            startDate: Int? = null,
            endDate: Int? = null,
            startMinute: Int? = null,
            endMinute: Int? = null,
            summary: String? = null
        ): CalendarEventItem {
            return CalendarEventItem(
                uniqueId ?: calendarEvent.id,
                startDate ?: calendarEvent.startDate,
                startMinute ?: calendarEvent.startMinute,
                endDate ?: calendarEvent.endDate,
                endMinute ?: calendarEvent.endMinute,
                summary ?: calendarEvent.summary,
                calendarEvent.color,
                calendarEvent.location,
                calendarEvent.customEvent,
                calendarEvent.eventDescription,
                calendarEvent.studoRoomId,
                calendarEvent.note,
                calendarEvent.remote && stripedEvents
            )
        }

        /**
         * The id gets the slice's start timestamp, e.g. event abc starting at 19000 becomes
         * abc___MULTIDAY___19000, so each day gets its own id. The summary is formatted from the
         * event summary, currentDay and totalDays.
         */
        fun createMultiDay(
            calendarEvent: CalendarEvent,
            startTimestamp: Int,
            endTimestamp: Int,
            startMinute: Int,
            endMinute: Int,
            currentDay: Int,
            totalDays: Int
        ) = create(
            uniqueId = calendarEvent.id + "___MULTIDAY___" + startTimestamp,
            calendarEvent = calendarEvent,
            startDate = startTimestamp,
            endDate = endTimestamp,
            startMinute = startMinute,
            endMinute = endMinute,
            summary = App.instance.getString(R.string.multiday_display_name, calendarEvent.summary, currentDay, totalDays)
        )

        /**
         * Start and end date are both the given timestamp, so the occurrence spans one day, with
         * times of day taken from the event.
         */
        fun createRecurring(calendarEvent: CalendarEvent, timestamp: Int) = create(
            uniqueId = calendarEvent.id + "___RECURRING___" + timestamp,
            calendarEvent = calendarEvent,
            startDate = timestamp,
            endDate = timestamp
        )

        fun createNormal(calendarEvent: CalendarEvent) = create(calendarEvent = calendarEvent)
    }
}

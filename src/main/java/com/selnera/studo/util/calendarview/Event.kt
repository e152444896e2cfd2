package com.selnera.studo.util.calendarview

import com.selnera.studo.db.CalendarEvent
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * One occurrence of a [CalendarEvent] in the week shown by [CalendarView], placed in its day
 * columns ([eventStartWeekday] to [eventEndWeekday], 0 = first shown day) and, unless it is a full
 * day event, at [start] to [end] minutes after the view's first hour [startTime].
 *
 * Dates are "vali dates" (yyyymmdd as Int).
 */
class Event(
    val data: CalendarEvent,
    val eventStartDate: Int,
    val eventEndDate: Int,
    weekStartDate: Int,
    weekEndDate: Int,
    startTime: Int,
) {
    /** Display slot among events at the same time (0 = leftmost), or the row of a full day event. */
    var eventIndex = 0
    var isPressed = false

    val isFullDayEvent: Boolean = isFullDayEvent(eventStartDate, data.startMinute, eventEndDate, data.endMinute)
    val eventStartWeekday: Int = daysBetween(weekStartDate, maxOf(eventStartDate, weekStartDate))
    val eventEndWeekday: Int = daysBetween(weekStartDate, minOf(eventEndDate, weekEndDate))

    val start: Int = if (eventStartDate < weekStartDate) 0 else maxOf(0, data.startMinute - startTime * 60)
    val end: Int = if (eventEndDate > eventStartDate) (24 - startTime) * 60 else maxOf(start, data.endMinute - startTime * 60)

    val initials: String get() = data.initials.ifEmpty { data.summary }
    val remote: Boolean get() = data.remote

    /** Demo events (e.g. in the layout editor) are not stored, so they have no id. */
    val isDummyEvent: Boolean get() = data.id.isEmpty()

    fun getLeft(weekdayPos: FloatArray, maxEventIndex: Int): Float {
        if (isFullDayEvent) return weekdayPos[eventStartWeekday]
        val columnWidth = weekdayPos[eventStartWeekday + 1] - weekdayPos[eventStartWeekday]
        return weekdayPos[eventStartWeekday] + eventIndex * columnWidth / (maxEventIndex + 1)
    }

    fun getRight(weekdayPos: FloatArray): Float =
        if (isFullDayEvent) weekdayPos[eventEndWeekday + 1] else weekdayPos[eventStartWeekday + 1]

    fun getTop(yFactor: Float, headerTextHeight: Float, fullDayHeaderHeight: Float, dp: Float): Float =
        if (isFullDayEvent) headerTextHeight + eventIndex * CalendarView.FULL_DAY_EVENT_HEIGHT * dp
        else headerTextHeight + fullDayHeaderHeight + start * yFactor

    fun getBottom(yFactor: Float, headerTextHeight: Float, fullDayHeaderHeight: Float, dp: Float): Float =
        if (isFullDayEvent) headerTextHeight + (eventIndex + 1) * CalendarView.FULL_DAY_EVENT_HEIGHT * dp
        else headerTextHeight + fullDayHeaderHeight + end * yFactor

    companion object {
        /** Draw events of external calendars striped. */
        var stripedEvents = true

        /** Show long events (20 hours and more) as full day events too. */
        var fulldayDetection = true

        /**
         * Events over several days, from midnight to midnight, or, with [fulldayDetection], of 20
         * hours and more are full day events.
         */
        fun isFullDayEvent(startDate: Int, startMinute: Int, endDate: Int, endMinute: Int): Boolean {
            if (endDate > startDate) return true
            if (startMinute <= 0 && endMinute >= 24 * 60 - 1) return true
            return fulldayDetection && endMinute - startMinute >= 20 * 60
        }

        private fun daysBetween(fromDate: Int, toDate: Int): Int =
            TimeUnit.MILLISECONDS.toDays(toCalendar(toDate).timeInMillis - toCalendar(fromDate).timeInMillis + TimeUnit.HOURS.toMillis(12)).toInt()

        private fun toCalendar(valiDate: Int): Calendar = Calendar.getInstance().apply {
            clear()
            set(valiDate / 10000, valiDate / 100 % 100 - 1, valiDate % 100)
        }
    }
}

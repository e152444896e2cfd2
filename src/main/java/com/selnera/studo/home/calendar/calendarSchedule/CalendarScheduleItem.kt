package com.selnera.studo.home.calendar.calendarSchedule

import com.selnera.studo.util.Calendar
import com.selnera.studo.util.calendarview.Event
import com.selnera.studo.util.toValiDate
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One row of the schedule. Rows are equal when all their fields are, so that the list differ keeps
 * unchanged rows and replaces edited ones.
 */
sealed class CalendarScheduleItem(
    val id: String,
    val startDate: Int,
    val startMinute: Int,
    val endDate: Int,
    val endMinute: Int,
    val summary: String,
    val color: String,
    val location: String,
    val customEvent: Boolean,
    val eventDescription: String,
    val studoRoomId: String,
    val note: String,
    val striped: Boolean = false,
) {
    companion object {
        private const val MULTIDAY_MARKER = "___MULTIDAY___"
        private const val RECURRING_MARKER = "___RECURRING___"

        /**
         * Whether events of remote calendars are drawn striped.
         */
        var stripedEvents = true
    }

    val isFullDayEvent: Boolean
        get() = Event.isFullDayEvent(startDate, startMinute, endDate, endMinute)

    val isMultiDayEvent: Boolean
        get() = id.contains(MULTIDAY_MARKER)

    val multiDayEventId: String
        get() = id.substringBefore(MULTIDAY_MARKER)

    val isRecurring: Boolean
        get() = id.contains(RECURRING_MARKER)

    val recurringEventId: String
        get() = id.substringBefore(RECURRING_MARKER)

    val isStudoEvent: Boolean
        get() = eventDescription.startsWith("__OPEN_URL=")

    /**
     * A new instance on every read, so callers may move it.
     */
    val startCalendarInstance: Calendar
        get() = Calendar(startDate, startMinute)

    val endCalendarInstance: Calendar
        get() = Calendar(endDate, endMinute)

    val isToday: Boolean
        get() = startDate == Calendar.getInstance().toValiDate()

    val dayNumberText: String
        get() = startCalendarInstance.get(Calendar.DAY_OF_MONTH).toString()

    val dayShortText: String
        get() = startCalendarInstance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) ?: ""

    val dayLongText: String
        get() = startCalendarInstance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) ?: ""

    val fullDateText: String
        get() = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(startCalendarInstance.time)

    private val fields: List<Any>
        get() = listOf(
            javaClass, id, startDate, startMinute, endDate, endMinute, summary, color, location,
            customEvent, eventDescription, studoRoomId, note, striped
        )

    override fun equals(other: Any?): Boolean {
        return other is CalendarScheduleItem && other.fields == fields
    }

    override fun hashCode(): Int = fields.hashCode()
}

/**
 * Header of the week starting on [valiDate]; sorts before the rows of that day.
 */
class WeekViewItem(valiDate: Int) :
    CalendarScheduleItem("week_$valiDate", valiDate, -2, valiDate, -2, "", "", "", false, "", "", "")

/**
 * Header of the month of [valiDate]; sorts before the week header of that day.
 */
class MonthViewItem(valiDate: Int) :
    CalendarScheduleItem("month_$valiDate", valiDate, -3, valiDate, -3, "", "", "", false, "", "", "")

/**
 * The go-pro banner on [valiDate], just outside the range a user without pro may see.
 */
class GoProItem(valiDate: Int) :
    CalendarScheduleItem("go_pro_$valiDate", valiDate, -1, valiDate, -1, "", "", "", false, "", "", "")

/**
 * A day without events. An empty [summary] shows the "nothing planned" placeholder.
 */
class NoEventsDayItem(valiDate: Int, summary: String = "") :
    CalendarScheduleItem("no_events_$valiDate", valiDate, 0, valiDate, 0, summary, "", "", false, "", "", "")

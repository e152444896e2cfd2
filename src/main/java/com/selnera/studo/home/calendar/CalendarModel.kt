/*
 * Loads and expands calendar events for a range of days. getEventsQuery narrows the Realm store to
 * candidate events. withRecurringEvents then walks a collection of events against the given days,
 * reporting each non-recurring event once and each recurring event once per matching day through
 * its two callbacks. Dates are compared as Int values throughout.
 */
package com.selnera.studo.home.calendar

import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.util.toValiDate
import io.realm.Realm
import io.realm.RealmQuery
import java.util.Calendar

object CalendarModel {

    /**
     * The events not hidden that touch a day from [startDate] to [endDate]: those overlapping the
     * range, and recurring ones that started by its end and recur until its start or later.
     */
    fun getEventsQuery(realm: Realm, startDate: Int, endDate: Int): RealmQuery<CalendarEvent> {
        // Reads as startDate <= endDate AND (endDate >= startDate OR (frequency not NONE AND
        // reoccurringUntil >= startDate)). The outer group keeps the OR from escaping the
        // startDate bound.
        return realm.where(CalendarEvent::class.java)
            .equalTo("hidden", false)
            .lessThanOrEqualTo("startDate", endDate)
            .beginGroup()
            .greaterThanOrEqualTo("endDate", startDate)
            .or()
            .beginGroup()
            .notEqualTo("reoccurringFrequencyRaw", CalendarReoccurringEventFrequency.NONE.name)
            .greaterThanOrEqualTo("reoccurringUntil", startDate)
            .endGroup()
            .endGroup()
    }
}

// Expands recurring events onto the matching days in range; events of hidden calendar groups are skipped
fun Collection<CalendarEvent>.withRecurringEvents(daysInRange: List<Calendar>,
                                                  onRecurringEventAdd: (CalendarEvent, Int) -> Unit,
                                                  onNormalEventAdd: (CalendarEvent) -> Unit,
) {
    // Only an explicit false hides a group. A group name missing from the map gives null, so its
    // events stay.
    val calendarGroups = App.settings.calendarGroups

    forEach { event ->
        if (calendarGroups[event.groupName] == false) {
            return@forEach
        }
        // Start day that the weekly, monthly and yearly branches match against.
        val startCalendar = com.selnera.studo.util.Calendar(event.startDate, event.startMinute)

        when (event.reoccurringFrequency) {
            CalendarReoccurringEventFrequency.DAILY -> {
                daysInRange.forEach { calendar ->
                    val valiDate = calendar.toValiDate()
                    // Every recurring branch uses the same gate: the day is not an excluded date
                    // and lies between the event's startDate and reoccurringUntil inclusive, so
                    // days before the first occurrence are skipped.
                    if (valiDate !in event.reoccurringExDates && event.reoccurringUntil >= valiDate && event.startDate <= valiDate) {
                        onRecurringEventAdd(event, valiDate)
                    }
                }
            }

            CalendarReoccurringEventFrequency.WEEKLY -> {
                val calendarDaysWithDayOfWeek = daysInRange.filter { it[Calendar.DAY_OF_WEEK] == startCalendar[Calendar.DAY_OF_WEEK] }
                calendarDaysWithDayOfWeek.forEach { dayOfWeek ->
                    val valiDate = dayOfWeek.toValiDate()
                    if (valiDate !in event.reoccurringExDates && event.reoccurringUntil >= valiDate && event.startDate <= valiDate) {
                        onRecurringEventAdd(event, valiDate)
                    }
                }
            }

            CalendarReoccurringEventFrequency.MONTHLY -> {
                // An event starting on the 31st only matches days numbered 31, so months without
                // one get no occurrence.
                val calendarDaysWithDayOfWeek = daysInRange.filter { it[Calendar.DAY_OF_MONTH] == startCalendar[Calendar.DAY_OF_MONTH] }
                calendarDaysWithDayOfWeek.forEach { dayOfMonth ->
                    val valiDate = dayOfMonth.toValiDate()
                    if (valiDate !in event.reoccurringExDates && event.reoccurringUntil >= valiDate && event.startDate <= valiDate) {
                        onRecurringEventAdd(event, valiDate)
                    }
                }
            }

            CalendarReoccurringEventFrequency.YEARLY -> {
                // Month and day of month must both equal the start's; the year is not compared
                // here, and the gate below bounds it.
                val calendarDaysWithDayOfWeek = daysInRange.filter {
                    it[Calendar.DAY_OF_MONTH] == startCalendar[Calendar.DAY_OF_MONTH] &&
                            it[Calendar.MONTH] == startCalendar[Calendar.MONTH]
                }
                calendarDaysWithDayOfWeek.forEach { monthAndDayOfMonth ->
                    val valiDate = monthAndDayOfMonth.toValiDate()
                    if (valiDate !in event.reoccurringExDates && event.reoccurringUntil >= valiDate && event.startDate <= valiDate) {
                        onRecurringEventAdd(event, valiDate)
                    }
                }
            }

            CalendarReoccurringEventFrequency.NONE -> {
                // Non-recurring events are passed on once, without any check against daysInRange.
                onNormalEventAdd(event)
            }
        }

    }
}

/*
 * Reads calendar events from Realm for the schedule: the events of a date range through the shared
 * calendar query, and every exam that is not hidden, ordered by start date and then by start
 * minute.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarType
import com.selnera.studo.home.calendar.CalendarModel
import io.realm.Realm
import io.realm.Sort

open class CalendarScheduleModel : CalendarScheduleContract.Model {

    override fun getEvents(realm: Realm, startValiDate: Int, endValiDate: Int): List<CalendarEvent> {
        // The range filter and order come from CalendarModel's query, which this model only runs.
        return CalendarModel.getEventsQuery(realm, startValiDate, endValiDate).findAll()
    }

    override fun getExams(realm: Realm): List<CalendarEvent> {
        // Exams are the rows whose typeRaw holds the EXAM name.
        return realm.where(CalendarEvent::class.java)
            .equalTo("hidden", false)
            .equalTo("typeRaw", CalendarType.EXAM.name)
            .sort(arrayOf("startDate", "startMinute"), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
            .findAll()
    }
}

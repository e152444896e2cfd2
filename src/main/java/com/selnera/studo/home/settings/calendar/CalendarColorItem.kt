/*
 * Splits calendar events into categories that can each be given their own color. Each subclass
 * stands for one category, and getEvents fetches that category's events from Realm.
 */
package com.selnera.studo.home.settings.calendar

import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import io.realm.Realm
import io.realm.RealmResults

sealed class CalendarColorItem {

    /**
     * The when has no else, so any new subclass needs its own branch. Exam and per-summary items
     * match only events with an empty feedId, so events from imported feeds keep their feed's
     * color. A CalendarEventItem covers every non-exam event that shares its summary.
     */
    fun getEvents(realm: Realm): RealmResults<CalendarEvent> {
        return when (this) {
            is ExamItem -> realm.where(CalendarEvent::class.java).equalTo("typeRaw", "EXAM").equalTo("feedId", "").findAll()
            is EventItem -> realm.where(CalendarEvent::class.java).contains("eventDescription", "__OPEN_URL=").findAll()
            is FeedImportItem -> realm.where(CalendarEvent::class.java).equalTo("feedId", calendarFeed.id).findAll()
            is HolidaysItem -> realm.where(CalendarEvent::class.java).equalTo("feedId", CalendarEvent.HOLIDAY_ID).findAll()
            is CalendarEventItem -> realm.where(CalendarEvent::class.java).equalTo("summary", event.summary).notEqualTo("typeRaw", "EXAM").equalTo("feedId", "").findAll()
        }
    }

    class ExamItem : CalendarColorItem()
    class EventItem : CalendarColorItem() // For Events with __OPEN_URL
    class FeedImportItem(val calendarFeed: CalendarFeed) : CalendarColorItem()
    class HolidaysItem : CalendarColorItem()
    class CalendarEventItem(val event: CalendarEvent) : CalendarColorItem()
}

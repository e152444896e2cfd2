/*
 * Realm queries and writes for calendar feeds and their events, which are linked by the events'
 * feedId. Every write runs in executeTransaction on the caller's realm, and reads run on the realm
 * passed in.
 */
package com.selnera.studo.home.settings.calendarImport

import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where

class CalendarImportModel : CalendarImportContract.Model {

    override fun getCalendarFeedsAsync(realm: Realm): RealmResults<CalendarFeed> {
        // The async query returns at once; its results fill in later and stay live.
        return realm.where<CalendarFeed>().findAllAsync()
    }

    override fun getEventCountForCalendarFeed(realm: Realm, feedId: String): Long {
        return realm.where<CalendarEvent>()
            .equalTo("feedId", feedId)
            .count()
    }

    override fun deleteCalendarFeed(realm: Realm, feedId: String) {
        realm.executeTransaction {
            // The feed and all events with the same feedId are deleted in one transaction, so both
            // go or neither does.
            realm.where<CalendarFeed>().equalTo(CalendarFeed::id.name, feedId).findAll().deleteAllFromRealm()
            realm.where<CalendarEvent>().equalTo(CalendarEvent::feedId.name, feedId).findAll()
                .deleteAllFromRealm()
        }
    }

    override fun renameCalendarFeed(realm: Realm, feedId: String, newName: String) {
        realm.executeTransaction {
            val calendarFeed =
                realm.where<CalendarFeed>().equalTo(CalendarFeed::id.name, feedId).findFirst()
            // An unknown id finds no feed, so nothing is renamed.
            calendarFeed?.name = newName
        }
    }

    override fun insertOrUpdateCalendarFeed(
        realm: Realm,
        calendarFeed: CalendarFeed,
        events: List<CalendarEvent>
    ) {
        realm.executeTransaction {
            // The feed and events are written together; existing objects matched by primary key
            // are overwritten.
            realm.insertOrUpdate(calendarFeed)
            events.forEach { event ->
                realm.insertOrUpdate(event)
            }
        }
    }
}

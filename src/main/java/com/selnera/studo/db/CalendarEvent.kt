/*
 * Realm-persisted calendar event keyed by id. Enum and list properties have no storage of their
 * own: each is computed from a raw String field that Realm saves, converting on every read and
 * write. Enums are stored by constant name and lists as integers joined with "#;#". Start and end
 * are kept as separate date and minute integers that default to -1, and dummyInit fills an
 * instance in place and returns it for chaining.
 */
package com.selnera.studo.db

import com.selnera.studo.util.calendarview.Event
import com.selnera.studo.util.mb.extensions.emptyToNull

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CalendarEvent : RealmObject(), MbRealmObject {
    @PrimaryKey
    var id: String = ""
    var uniId: String = ""

    override val primaryKey: String
        get() = id

    var typeRaw: String = CalendarType.STANDARD.name
    /**
     * valueOf throws IllegalArgumentException if typeRaw holds anything other than a CalendarType
     * constant name; the state, reoccurringFrequency and fix getters behave the same way with
     * their own raw fields.
     */
    var type: CalendarType
        get() = CalendarType.valueOf(typeRaw)
        set(value) {
            typeRaw = value.name
        }

    var stateRaw: String = CalendarState.CONFIRMED.name
    var state: CalendarState
        get() = CalendarState.valueOf(stateRaw)
        set(value) {
            stateRaw = value.name
        }

    var source: String = ""
    var feedId: String = ""
    var studoRoomId: String = ""
    var studoCourseId: String = ""

    var summary: String = ""
    var eventDescription: String = ""
    var note: String = ""
    var url: String = ""

    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var location: String = ""

    var initials: String = ""
    var color: String = ""
    var notificationSecondsRaw: String = ""
    var hidden: Boolean = false
    var groupName: String = ""
    var remote: Boolean = false
    var customEvent: Boolean = false

    var reoccurringFrequencyRaw: String = CalendarReoccurringEventFrequency.NONE.name
    var reoccurringFrequency: CalendarReoccurringEventFrequency
        get() = CalendarReoccurringEventFrequency.valueOf(this.reoccurringFrequencyRaw)
        set(value) {
            reoccurringFrequencyRaw = value.name
        }
    var reoccurringUntil: Int = 0
    var reoccurringExDatesRaw: String = ""

    var fixRaw: String = CalendarFix.FIX.name
    var fix: CalendarFix
        get() = CalendarFix.valueOf(this.fixRaw)
        set(value) {
            fixRaw = value.name
        }

    var startDate: Int = -1
    var startMinute: Int = -1
    var endDate: Int = -1
    var endMinute: Int = -1

    // Stored as "#;#"-separated integers
    var notificationSeconds: List<Int>
        get() {
            // An empty raw string must map to an empty list here, since splitting "" yields one
            // empty element and toInt would throw; e.g. "300#;#900" reads back as [300, 900].
            val notificationSeconds = this.notificationSecondsRaw.emptyToNull()
                ?: return listOf()

            return notificationSeconds.split("#;#").map { it.toInt() }
        }
        set(value) {
            // An empty list joins to "", which the getter reads back as an empty list, so the
            // round trip holds.
            notificationSecondsRaw = value.joinToString("#;#")
        }

    var reoccurringExDates: List<Int>
        get() {
            val reoccurringExDates = this.reoccurringExDatesRaw.emptyToNull()
                ?: return listOf()

            return reoccurringExDates.split("#;#").map { it.toInt() }
        }
        set(value) {
            reoccurringExDatesRaw = value.joinToString("#;#")
        }

    /**
     * Overwrites only the listed fields and returns this; id, color, notification seconds and the
     * other fields keep whatever values they had.
     */
    fun dummyInit(
        summary: String, eventDescription: String,
        startDate: Int, endDate: Int,
        startMinute: Int, endMinute: Int,
        type: CalendarType
    ): CalendarEvent {
        this.state = CalendarState.CONFIRMED
        this.url = ""
        this.summary = summary
        this.eventDescription = eventDescription
        this.startDate = startDate
        this.endDate = endDate
        // Both minutes are stored 60 lower than passed, e.g. startMinute 600 becomes 540.
        this.startMinute = startMinute - 1 * 60
        this.endMinute = endMinute - 1 * 60
        this.latitude = 0.0
        this.longitude = 0.0
        this.location = ""
        this.fix = CalendarFix.FIX
        this.type = type

        return this
    }

    companion object {
        val HOLIDAY_ID = "HOLIDAY"
    }

    fun isFullDayEvent(): Boolean {
        return Event.isFullDayEvent(this.startDate, this.startMinute, this.endDate, this.endMinute)
    }

    fun isStudoEvent(): Boolean {
        // True only when eventDescription begins exactly with this prefix.
        return eventDescription.startsWith("__OPEN_URL=")
    }
}

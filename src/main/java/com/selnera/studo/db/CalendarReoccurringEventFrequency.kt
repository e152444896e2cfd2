/*
 * Recurrence choices for a calendar event. CalendarEvent persists the constant name, while
 * toString returns a localized label read from App.instance resources on each call, so labels
 * cannot be fed back to valueOf.
 */
package com.selnera.studo.db

import com.selnera.studo.R
import com.selnera.studo.app.App

enum class CalendarReoccurringEventFrequency {
    NONE, DAILY, WEEKLY, MONTHLY, YEARLY;

    override fun toString(): String {
        return when (this) {
            NONE -> App.instance.getString(R.string.calendar_event_cycle_never)
            DAILY -> App.instance.getString(R.string.calendar_event_cycle_daily)
            WEEKLY -> App.instance.getString(R.string.calendar_event_cycle_weekly)
            MONTHLY -> App.instance.getString(R.string.calendar_event_cycle_monthly)
            YEARLY -> App.instance.getString(R.string.calendar_event_cycle_yearly)
        }
    }
}

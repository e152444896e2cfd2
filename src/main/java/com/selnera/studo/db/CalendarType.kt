/*
 * Event kinds, persisted by name in CalendarEvent.typeRaw; toString gives a localized label from
 * app resources instead of the constant name.
 */
package com.selnera.studo.db

import com.selnera.studo.R
import com.selnera.studo.app.App

enum class CalendarType {
    STANDARD, EXAM;

    override fun toString(): String {
        return when (this) {
            STANDARD -> App.instance.getString(R.string.calendar_event_type_regular)
            EXAM -> App.instance.getString(R.string.calendar_event_type_exam)
        }
    }
}

package com.selnera.studo.home.settings

import com.selnera.studo.db.CalendarEvent

/**
 * Answer of the backend to switching the holidays calendar on or off: the holiday events to store,
 * none when switched off.
 */
class EnableHolidaysResponse(val events: List<CalendarEvent> = listOf())

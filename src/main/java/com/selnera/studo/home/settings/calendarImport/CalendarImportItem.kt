package com.selnera.studo.home.settings.calendarImport

import com.selnera.studo.db.CalendarFeed

/**
 * The rows of the import screen: the import tile, a header, and one row per imported calendar.
 */
sealed class CalendarImportItem {
    object ImportItem : CalendarImportItem()

    object HeaderItem : CalendarImportItem()

    /**
     * [calendarDetails] is the event count text; null marks a feed that could not be loaded.
     */
    class SingleCalendarItem(val calendarFeed: CalendarFeed, val calendarDetails: String?) : CalendarImportItem()
}

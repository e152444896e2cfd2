package com.selnera.studo.home.settings.calendarImport

import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed

/**
 * A fetched calendar feed and its events, not yet stored.
 */
class FeedImportResponse(val calendarFeed: CalendarFeed?, val events: List<CalendarEvent>)

package com.selnera.studo.home.settings.calendarImport

/**
 * Told how fetching a calendar feed ended. It is called on the thread that fetched.
 */
interface CalendarImportCompletionHandler {
    fun onFailure(error: CalendarImportError, errorMessage: String?)

    fun onSuccess(feedImportResponse: FeedImportResponse)
}

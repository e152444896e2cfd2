/*
 * Coarse reasons a calendar feed fetch failed, as passed to onFailure.
 */
package com.selnera.studo.home.settings.calendarImport

enum class CalendarImportError {
    UNKNOWN_ERROR, NO_CONNECTION, SERVER_ERROR
}

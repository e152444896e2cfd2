package com.selnera.studo.app

/**
 * The view the calendar tab opens with.
 */
enum class CalendarMode {
    Week,
    Schedule,
    Exams;

    companion object {
        val defaultCalendarMode = Week
    }
}

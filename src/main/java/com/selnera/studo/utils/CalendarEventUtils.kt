package com.selnera.studo.utils

import java.util.Locale

object CalendarEventUtils {

    /**
     * Words that mark an event as an exam, in the languages the universities use.
     */
    private val examKeywords = listOf("prüfung", "pruefung", "klausur", "exam", "esame")

    /**
     * Whether one of the texts of an event names it an exam, e.g. "Klausur Analysis" or "Final exam".
     */
    fun isExamEvent(eventDescription: String, summary: String, note: String, location: String): Boolean {
        return listOf(eventDescription, summary, note, location).any { text ->
            val lowercase = text.lowercase(Locale.ROOT)
            examKeywords.any { lowercase.contains(it) }
        }
    }
}

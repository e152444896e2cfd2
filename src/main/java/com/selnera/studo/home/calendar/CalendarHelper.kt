/*
 * Turns calendar values into localized text from the application's string resources. A
 * notification lead time in seconds becomes a count of its largest whole unit. A recurrence
 * becomes its frequency plus, when it has an end, a medium-style end date.
 */
package com.selnera.studo.home.calendar

import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.util.Date
import java.text.DateFormat
import java.util.Locale

object CalendarHelper {

    private val context = App.instance

    const val MINUTE_SECONDS = 60
    const val HOUR_SECONDS = MINUTE_SECONDS * 60
    const val DAY_SECONDS = HOUR_SECONDS * 24
    const val WEEK_SECONDS = DAY_SECONDS * 7
    // End date (9999-12-31) used for events that repeat without end
    const val REPEAT_FOREVER = 99991231

    /**
     * Takes the first unit, from weeks down to minutes, that divides seconds evenly: 7200 is no
     * multiple of a week or a day but is one of an hour, giving 2. Other values fall to minutes
     * with integer division, so 90 gives 1.
     */
    fun formatNotificationSeconds(seconds: Int): String {
        val text = when {
            seconds % WEEK_SECONDS == 0 -> {
                context.getString(2131951737, context.resources.getQuantityString(2131820547, seconds / WEEK_SECONDS, seconds / WEEK_SECONDS))
            }
            seconds % DAY_SECONDS == 0 -> {
                context.getString(2131951737, context.resources.getQuantityString(2131820544, seconds / DAY_SECONDS, seconds / DAY_SECONDS))
            }
            seconds % HOUR_SECONDS == 0 -> {
                context.getString(2131951737, context.resources.getQuantityString(2131820545, seconds / HOUR_SECONDS, seconds / HOUR_SECONDS))
            }
            else -> {
                context.getString(2131951737, context.resources.getQuantityString(2131820546, seconds / MINUTE_SECONDS, seconds / MINUTE_SECONDS))
            }
        }

        // Zero also matches the week branch above, so that computed text is dropped in favor of a
        // separate string.
        if (seconds == 0) {
            return context.getString(2131951721)
        }

        return text
    }

    fun getRecurringFrequencyText(recurringFrequency: CalendarReoccurringEventFrequency, recurringUntil: Int): String {
        val frequencyText = recurringFrequency.toString()

        return when (recurringUntil) {
            // Both the forever marker and 0 mean no end date is shown.
            REPEAT_FOREVER, 0 -> {
                frequencyText
            }
            else -> {
                context.getString(
                    2131951789,
                    recurringFrequency.toString(),
                    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(
                        Date(recurringUntil, 0)
                    )
                )
            }
        }
    }
}

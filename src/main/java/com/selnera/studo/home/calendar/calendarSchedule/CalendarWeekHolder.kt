/*
 * Renders a week header row. It takes the week's start from the item, computes an end six days
 * later and chooses one of two string formats, depending on whether both ends share a short month
 * name. The start's week-of-year goes into the text as well.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.view.View
import android.widget.TextView
import com.selnera.studo.R
import com.selnera.studo.util.Calendar
import com.selnera.studo.util.mb.MbFragment
import java.util.Calendar
import java.util.Locale

class CalendarWeekHolder(itemView: View, val fragment: MbFragment) :
    CalendarScheduleViewHolder(itemView) {

    private val weekText = itemView.findViewById(R.id.rowWeekTextView) as TextView

    fun bind(item: WeekViewItem) {
        val startDate = Calendar(item.startDate, 0)
        val startDay = startDate.get(Calendar.DAY_OF_MONTH)
        val startMonth = startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
        val startWeek = startDate.get(Calendar.WEEK_OF_YEAR)
        val endDate = (startDate.clone() as Calendar)
        // Example: a start on 28 Jan gives an end on 3 Feb, so the months differ and the
        // other-month format names both months.
        endDate.add(Calendar.DAY_OF_MONTH, 6)
        val endDay = endDate.get(Calendar.DAY_OF_MONTH)
        val endMonth = endDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
        if (startMonth == endMonth) {
            weekText.text = fragment.getString(R.string.calendar_schedule_other_week_same_month, startDay, endDay, endMonth, startWeek)
        } else {
            weekText.text = fragment.getString(R.string.calendar_schedule_other_week_other_month, startDay, startMonth, endDay, endMonth, startWeek)
        }
    }
}

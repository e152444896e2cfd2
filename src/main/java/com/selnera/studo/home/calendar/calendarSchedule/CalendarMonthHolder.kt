/*
 * Binds a month header row to the long month name of the item's start calendar, in the device's
 * default locale.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.view.View
import android.widget.TextView
import com.selnera.studo.R
import java.util.Calendar
import java.util.Locale

class CalendarMonthHolder(
    itemView: View
) : CalendarScheduleViewHolder(itemView) {
    private val monthText: TextView = itemView.findViewById(R.id.month)

    fun bind(item: MonthViewItem) {
        monthText.text = item.startCalendarInstance.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
    }
}

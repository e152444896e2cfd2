package com.selnera.studo.home.calendar.calendarSchedule

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the holders of the schedule list.
 */
abstract class CalendarScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

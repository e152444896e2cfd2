/*
 * Holds the go-pro row; binding does nothing more than hand the owning fragment to its
 * MbGoProView.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.view.View
import com.selnera.studo.R
import com.selnera.studo.home.calendar.MbGoProView
import com.selnera.studo.util.mb.MbFragment

class GoProHolder(itemView: View, val fragment: MbFragment) :
    CalendarScheduleViewHolder(itemView) {

    private val goProView = itemView.findViewById(R.id.goProView) as MbGoProView

    fun bind() {
        goProView.fragment = fragment
    }
}

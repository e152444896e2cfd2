/*
 * Binds a schedule row for a day that has no events. When the item carries a summary, that summary
 * is shown and the row is not clickable. Otherwise a "nothing planned" text is shown, and tapping
 * it opens the new-event screen for that day. Both cases then pass the day label and number to the
 * shared bindDayItem helper.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.selnera.studo.R
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment

class NoEventsDayHolder(itemView: View, val fragment: MbFragment) : CalendarScheduleViewHolder(itemView) {
    private val nothingPlanned = itemView.findViewById<FrameLayout>(R.id.nothingPlanned)!!
    private val nothingPlannedText = itemView.findViewById<TextView>(R.id.nothingPlannedText)!!
    private val dayNumberBackground = itemView.findViewById<FrameLayout>(R.id.dayNumberBackground)!!
    private val dayNumber = itemView.findViewById<TextView>(R.id.dayNumber)!!
    private val dayText = itemView.findViewById<TextView>(R.id.dayText)!!

    fun bind(item: NoEventsDayItem) {
        if (item.summary.isNotEmpty()) {
            nothingPlannedText.text = item.summary
            // Holders are recycled, so clickability is reset here after an earlier bind of an
            // empty-summary day may have enabled it.
            nothingPlanned.isClickable = false
        } else {
            nothingPlannedText.text = fragment.getString(R.string.calendarNothingPlanned)
            nothingPlanned.isClickable = true

            // The listener captures this item's startDate, so each rebind replaces it with one for
            // the current day; the fragment must still have its activity when the row is tapped.
            nothingPlanned.setOnClickListener {
                val mbActivity = fragment.mbActivity!!
                val intent = Intent(mbActivity, FragmentHostActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.NewEvent(item.startDate))
                mbActivity.startActivity(intent, null)
            }
        }
        CalendarScheduleViewHoldersKt.bindDayItem(item, dayText, dayNumber, dayNumberBackground)
    }
}

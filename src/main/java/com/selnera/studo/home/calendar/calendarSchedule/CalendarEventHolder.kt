/*
 * Binds one calendar event row: the title, a subtitle built from the time span, location and note,
 * the optional day column, and colors taken from the event's color. bind picks one subtitle helper
 * from the multi-day and full-day flags, then appends location and note, so each helper must reset
 * the subtitle text first. Tapping the card opens a web page for rows flagged isStudoEvent, and
 * otherwise a RoomFragment whose id and dates depend on whether the row is a multi-day slice, a
 * recurring occurrence or a plain event.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.selnera.studo.R
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.util.ColorAlgorithm
import com.selnera.studo.util.extensions.appendLine
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbToggleableStripedPatternView
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import io.realm.kotlin.where

class CalendarEventHolder(
    itemView: View,
    val fragment: MbFragment,
) : CalendarScheduleViewHolder(itemView) {
    private val cardView: MbToggleableStripedPatternView = itemView.findViewById(R.id.cardView)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)

    // For Day
    private val dayView: LinearLayout = itemView.findViewById(R.id.day)
    private val dayNumberBackground: FrameLayout = itemView.findViewById(R.id.dayNumberBackground)
    private val dayNumber: TextView = itemView.findViewById(R.id.dayNumber)
    private val dayText: TextView = itemView.findViewById(R.id.dayText)

    /**
     * Clearing matters because the holder is reused and bind later appends to whatever text is
     * left.
     */
    private fun bindCalendarFulldayEvent() {
        subtitle.text = ""
    }

    /**
     * Describes only one edge of a multi-day slice, with minutes past midnight shown as h:mm. A
     * non-zero startMinute wins, e.g. 570 gives 9:30. Otherwise an endMinute other than 1439
     * (23:59) means an early end, e.g. 1020 gives 17:00. A slice covering the whole day, or a
     * full-day event, gets empty text.
     */
    private fun bindMultiDayEvent(item: CalendarEventItem) {
        if (!item.isFullDayEvent) {
            subtitle.visible()
            if (item.startMinute != 0) {
                subtitle.text = fragment.getString(
                    R.string.starting_at,
                    "${item.startMinute / 60}:${String.format("%02d", item.startMinute % 60)}"
                )
            } else if (item.endMinute != 24 * 60 - 1) {
                subtitle.text = fragment.getString(
                    R.string.ending_at,
                    "${item.endMinute / 60}:${String.format("%02d", item.endMinute % 60)}"
                )
            } else {
                subtitle.text = ""
            }
        } else {
            subtitle.text = ""
        }
    }

    /**
     * startMinute 480 and endMinute 605 give 8:00 and 10:05; minutes are zero-padded, hours are
     * not.
     */
    private fun bindNormalEvent(item: CalendarEventItem) {
        subtitle.text = fragment.getString(
            R.string.between_x_and_x,
            "${item.startMinute / 60}:${String.format("%02d", item.startMinute % 60)}",
            "${item.endMinute / 60}:${String.format("%02d", item.endMinute % 60)}"
        )
        subtitle.visible()
    }

    private fun setColors(item: CalendarScheduleItem) {
        // The stored color is hex without the leading #. An empty one falls back to a fixed ARGB
        // value whose 00 alpha is fully transparent. parseColor throws IllegalArgumentException on
        // a malformed string.
        val backgroundColor = Color.parseColor("#${item.color.emptyToNull() ?: "00FFFFFF"}").darkenForDarkMode()

        cardView.setBackgroundColor(backgroundColor)
        if (item.striped) {
            cardView.setStripeColor(ColorAlgorithm.highlightColor(backgroundColor))
        } else {
            // Null clears stripes left from an earlier binding of this reused view.
            cardView.setStripeColor(null)
        }

        // Very dark grey text on light backgrounds and white on dark ones, for contrast.
        val textColor = if (ColorAlgorithm.isColorLight(backgroundColor)) {
            R.color.grey_very_dark.getColor()
        } else {
            R.color.white.getColor()
        }

        title.setTextColor(textColor)
        subtitle.setTextColor(textColor)
    }

    fun bind(item: CalendarScheduleItem, showDay: Boolean) {
        cardView.cornerRadius = 4f.dpToPx(itemView.context)

        cardView.setOnClickListener {
            if (item.isStudoEvent) { // Studo Event
                WebFragment.open(fragment.requireContext(), item.eventDescription.replace("__OPEN_URL=", ""), false)

            } else if (item.isMultiDayEvent) { // Multiday Event
                // id = calendarEvent.id + "___MULTIDAY___" + timestamp
                val dates = runRealm {
                    // A multi-day row holds only one day's slice, so the stored event is looked up
                    // to pass its full start and end dates. findFirst()!! throws if no event has
                    // multiDayEventId.
                    val calendarEvent = where<CalendarEvent>()
                        .equalTo("id", item.multiDayEventId)
                        .findFirst()!!
                    return@runRealm calendarEvent.startDate to calendarEvent.endDate
                }
                (fragment.activity as MbActivity).addFragment(
                    RoomFragment().apply {
                        arguments = bundleOf(
                            "params" to RoomFragment.Params.CalendarEventParams(
                                item.studoRoomId,
                                item.multiDayEventId,
                                dates.first,
                                dates.second
                            )
                        )
                    },
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace
                )

            } else if (item.isRecurring) { // Recurring Event
                // id = calendarEvent.id + "___RECURRING___" + timestamp
                (fragment.activity as MbActivity).addFragment(
                    RoomFragment().apply {
                        // Opened with the recurring event's id but this occurrence's own dates.
                        arguments = bundleOf(
                            "params" to RoomFragment.Params.CalendarEventParams(
                                item.studoRoomId,
                                item.recurringEventId,
                                item.startDate,
                                item.endDate
                            )
                        )
                    },
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace
                )

            } else { // Normal Event
                (fragment.activity as MbActivity).addFragment(
                    RoomFragment().apply {
                        arguments = bundleOf(
                            "params" to RoomFragment.Params.CalendarEventParams(
                                item.studoRoomId,
                                item.id,
                                item.startDate,
                                item.endDate
                            )
                        )
                    },
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace
                )
            }
        }

        title.text = item.summary

        // The casts require every multi-day or timed item to be a CalendarEventItem, or a
        // ClassCastException follows. Multi-day is tested first, so a multi-day full-day event
        // goes to bindMultiDayEvent, which handles that case itself.
        if (item.isMultiDayEvent) bindMultiDayEvent(item as CalendarEventItem)
        else if (item.isFullDayEvent) bindCalendarFulldayEvent()
        else bindNormalEvent(item as CalendarEventItem)

        // Each of location and note is appended on its own line, and only when emptyToNull leaves
        // it non-null.
        item.location.emptyToNull()?.let {
            subtitle.appendLine(it)
        }
        item.note.emptyToNull()?.let {
            subtitle.appendLine(it)
        }

        // Visibility is decided only after all parts are in, so a full-day event with no location
        // or note hides the subtitle.
        if (subtitle.text.isEmpty()) {
            subtitle.gone()
        } else {
            subtitle.visible()
        }

        if (showDay) {
            dayView.visible()
        } else {
            dayView.invisible()
        }
        CalendarScheduleViewHoldersKt.bindDayItem(item, dayText, dayNumber, dayNumberBackground)

        setColors(item)
    }
}

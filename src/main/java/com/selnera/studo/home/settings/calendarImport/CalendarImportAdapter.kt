/*
 * Drives the RecyclerView of the calendar import screen. Position 0 is always the import tile, and
 * once addAll gets a non-empty list a header and one row per calendar follow it. getItemViewType
 * maps each item to 0, 1 or 2, and onCreateViewHolder inflates the layout for that number.
 * onBindViewHolder picks its work by holder type and hands the two stored click callbacks to the
 * rows that use them. The callbacks may be set before or after the data.
 */
package com.selnera.studo.home.settings.calendarImport

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.CalendarFeed

/**
 * The import tile first, then, when calendars were imported, a header and a row for each.
 */
class CalendarImportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Seeded with the import tile so the list is never empty, even before addAll is first called.
     */
    private val items = mutableListOf<CalendarImportItem>(CalendarImportItem.ImportItem)

    private var onButtonClicked: ((Button) -> Unit)? = null
    private var onSingleCalendarClicked: ((CalendarFeed) -> Unit)? = null

    fun onButtonClicked(onButtonClicked: (Button) -> Unit) {
        this.onButtonClicked = onButtonClicked
        // Rebinds every row because holders already bound still hold the previous, possibly null,
        // callback.
        notifyDataSetChanged()
    }

    fun onSingleCalendarClicked(onSingleCalendarClicked: (CalendarFeed) -> Unit) {
        this.onSingleCalendarClicked = onSingleCalendarClicked
        notifyDataSetChanged()
    }

    /**
     * Replaces the listed calendars with [calendarItems].
     */
    fun addAll(calendarItems: List<CalendarImportItem.SingleCalendarItem>) {
        items.clear()
        items.add(CalendarImportItem.ImportItem)
        // An empty list leaves out the header, so only the import tile shows; two calendars give
        // four items: tile, header and two rows.
        if (calendarItems.isNotEmpty()) {
            items.add(CalendarImportItem.HeaderItem)
            items.addAll(calendarItems)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when (items[position]) {
        is CalendarImportItem.ImportItem -> 0
        is CalendarImportItem.HeaderItem -> 1
        is CalendarImportItem.SingleCalendarItem -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> ImportCalendarItemHolder(inflater.inflate(R.layout.settings_calendar_import_item, parent, false))
            1 -> HeaderCalendarItemHolder(inflater.inflate(R.layout.settings_calendar_import_header_item, parent, false))
            2 -> SingleCalendarItemHolder(inflater.inflate(R.layout.settings_calendar_import_feed_item, parent, false))
            else -> throw IllegalArgumentException("Invalid calendar import item type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImportCalendarItemHolder -> holder.bind(onButtonClicked)
            is HeaderCalendarItemHolder -> holder.bind(holder.itemView.context.getString(R.string.calendar_import_imported_calendars))
            is SingleCalendarItemHolder -> holder.bind(items[position] as CalendarImportItem.SingleCalendarItem, onSingleCalendarClicked)
        }
    }
}

/*
 * Holds a section header row of the calendar-import list; bind writes the given title into its one
 * text view.
 */
package com.selnera.studo.home.settings.calendarImport

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R

class HeaderCalendarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val headerTitle: TextView = itemView.findViewById(R.id.headerTitle)

    fun bind(title: String) {
        headerTitle.text = title
    }
}

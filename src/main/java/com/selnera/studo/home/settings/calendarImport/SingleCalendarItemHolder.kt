/*
 * Holds one imported calendar feed row. bind makes the whole row clickable and passes the feed to
 * the callback. It shows the feed name as the title and picks the subtitle style by whether
 * calendarDetails is present.
 */
package com.selnera.studo.home.settings.calendarImport

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.themeable.MbColorTheme

class SingleCalendarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.headerTitle)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)

    fun bind(singleCalendarItem: CalendarImportItem.SingleCalendarItem, onClick: ((CalendarFeed) -> Unit)?) {
        // The whole row (the title's container) is clickable
        (title.parent as View).setOnClickListener {
            onClick?.invoke(singleCalendarItem.calendarFeed)
        }

        title.text = singleCalendarItem.calendarFeed.name

        // With details, the subtitle shows them in the secondary color and any warning icon is
        // removed. The reset matters because RecyclerView reuses holders, so a row last bound as
        // invalid would otherwise keep its icon and color.
        if (singleCalendarItem.calendarDetails != null) {
            subtitle.text = singleCalendarItem.calendarDetails
            subtitle.setTextColor(getColor(R.color.colorOnSurfaceSecondary))
            subtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            subtitle.text = itemView.context.getString(R.string.import_calendar_invalid_subtitle)
            subtitle.setTextColor(MbColorTheme.primaryColor)
            subtitle.setCompoundDrawablesWithIntrinsicBounds(
                    IconicsDrawable(itemView.context, GoogleMaterial.Icon.gmd_report_problem).apply {
                        colorInt = MbColorTheme.primaryColor
                        sizeDp = 14
                    },
                    null, null, null)
        }
    }
}

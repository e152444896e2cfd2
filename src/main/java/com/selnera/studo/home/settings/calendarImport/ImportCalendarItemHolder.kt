/*
 * Holds the row that offers calendar import: bind wires both of its buttons to one callback and
 * fills in the description text.
 */
package com.selnera.studo.home.settings.calendarImport

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.util.mb.MbSysinfo

class ImportCalendarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val moreInfoButton: Button = itemView.findViewById(R.id.moreInfoButton)
    private val importCalendarButton: Button = itemView.findViewById(R.id.importCalendarButton)
    private val importDescription = itemView.findViewById<TextView>(R.id.importDescription)

    /**
     * Both buttons pass themselves to the same callback, so the caller tells them apart by the
     * Button it receives; with a null callback, clicks do nothing.
     */
    fun bind(importCalendarOnClick: ((Button) -> Unit)?) {
        moreInfoButton.setOnClickListener {
            importCalendarOnClick?.invoke(moreInfoButton)
        }

        importCalendarButton.setOnClickListener {
            importCalendarOnClick?.invoke(importCalendarButton)
        }

        importDescription.text = App.instance.getString(R.string.import_description, MbSysinfo.appName, MbSysinfo.appName)
    }
}

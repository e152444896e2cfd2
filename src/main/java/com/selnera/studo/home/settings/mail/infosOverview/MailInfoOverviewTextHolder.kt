/*
 * Holder for the overview's description row: bind puts the settingsMail_description resource
 * string into its single text view.
 */
package com.selnera.studo.home.settings.mail.infosOverview

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R

class MailInfoOverviewTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView = itemView.findViewById<TextView>(R.id.mailInfoOverview_text)

    fun bind() {
        textView.text = itemView.context.getString(R.string.settingsMail_description)
    }
}

/*
 * Shows a bold action description above a tip that is rendered from HTML.
 */
package com.selnera.studo.home.pro

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.htmlToSpanned

class ActionDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: ActionDescriptionItem) {
        val descriptionTextView = itemView.findViewById<TextView>(R.id.description)
        descriptionTextView.text = item.description
        // Bold is set on every bind, so the description renders bold whatever style the layout
        // gives it.
        descriptionTextView.setTypeface(null, Typeface.BOLD)

        itemView.findViewById<TextView>(R.id.info).text = item.tip.htmlToSpanned()
    }
}

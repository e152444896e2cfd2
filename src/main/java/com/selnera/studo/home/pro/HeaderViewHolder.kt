/*
 * Binds the screen header: sets the title text and forces bold on both the title and the pro tag,
 * whose text is not set here.
 */
package com.selnera.studo.home.pro

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.header_title)
    private val proTag: TextView = itemView.findViewById(R.id.proTag)

    fun bind(item: HeaderItem) {
        title.text = item.title
        title.setTypeface(null, Typeface.BOLD)
        proTag.setTypeface(null, Typeface.BOLD)
    }
}

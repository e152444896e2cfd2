/*
 * Holds the list header row, whose title bind always sets from the settings_custom_bookmarks
 * string via the application instance.
 */
package com.selnera.studo.home.settings.bookmarks

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.app.App

class BookmarkHeaderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val headerTitle: TextView = itemView.findViewById(R.id.titleTextView)

    fun bind() {
        headerTitle.text = App.instance.getString(R.string.settings_custom_bookmarks)
    }
}

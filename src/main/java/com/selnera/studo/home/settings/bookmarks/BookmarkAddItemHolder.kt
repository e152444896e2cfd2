/*
 * Holds the add-bookmark row; bind forwards each button click, with the button, to the given
 * callback, and a null callback ignores clicks.
 */
package com.selnera.studo.home.settings.bookmarks

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R

class BookmarkAddItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val addBookmarkButton: Button = itemView.findViewById(R.id.addBookmarkButton)

    fun bind(onButtonClicked: ((Button) -> Unit)?) {
        addBookmarkButton.setOnClickListener { onButtonClicked?.invoke(addBookmarkButton) }
    }
}

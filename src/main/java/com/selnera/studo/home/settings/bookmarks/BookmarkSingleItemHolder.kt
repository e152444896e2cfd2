/*
 * Shows one NavigationItem as its localized name and URL, and calls the given callback with that
 * item when the row is tapped.
 */
package com.selnera.studo.home.settings.bookmarks

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.util.mb.extensions.getColor

class BookmarkSingleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.titleTextView)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitleTextView)

    fun bind(bookmarkItem: NavigationItem, onBookmarkClicked: ((NavigationItem) -> Unit)?) {
        // The listener goes on the title's parent view, so the whole row reacts to taps; a null
        // callback ignores them.
        title.parent.let { it as View }.setOnClickListener { onBookmarkClicked?.invoke(bookmarkItem) }
        title.text = bookmarkItem.localizedName
        subtitle.apply {
            text = bookmarkItem.url
            setTextColor(getColor(R.color.gray120))
            // Drawables, line count and ellipsis are set on every bind, so a reused view always
            // shows the URL on one truncated line.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}

package com.selnera.studo.home.settings.bookmarks

/**
 * The rows of the bookmark list besides the bookmarks themselves.
 */
sealed class BookmarkItem {
    class HeaderItem : BookmarkItem()

    class AddItem : BookmarkItem()
}

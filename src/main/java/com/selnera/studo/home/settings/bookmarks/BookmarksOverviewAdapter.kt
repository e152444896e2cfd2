/*
 * Builds the bookmark settings list from observed editable NavigationItem rows: refresh makes a
 * flat list of an optional header, detached item copies and a trailing add row. View type, item id
 * and holder class are all chosen by each entry's runtime type, so the three when blocks must stay
 * in step.
 */
package com.selnera.studo.home.settings.bookmarks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm

class BookmarksOverviewAdapter(val fragment: BookmarksOverviewFragment, val recyclerView: RecyclerView) : MbAdapter<Any>() {

    private var onBookmarkClicked: ((NavigationItem) -> Unit)? = null
    private var onButtonClicked: ((Button) -> Unit)? = null

    private var items: List<Any> = mutableListOf()
    override fun getItems() = items

    /**
     * Must stay above init, since refresh reads it; observing calls refresh again once results are
     * initialized.
     */
    var navigationItems = fragment.realm.where(NavigationItem::class.java).equalTo("editable", true).findAll()
        .observe(fragment, this, recyclerView, onInitialized = { refresh() })

    init {
        refresh()
    }

    fun onBookmarkClicked(onBookmarkClicked: (NavigationItem) -> Unit) {
        this.onBookmarkClicked = onBookmarkClicked
    }

    fun onButtonClicked(onButtonClicked: (Button) -> Unit) {
        this.onButtonClicked = onButtonClicked
    }

    override fun getItemViewType(i: Int) = when (items[i]) {
        is BookmarkItem.HeaderItem -> 0
        is NavigationItem -> 1
        is BookmarkItem.AddItem -> 2
        else -> throw IllegalStateException("Unknown item type")
    }

    /**
     * Joins a suffix with the class name, e.g. "add-item" plus AddItem's class name; bookmarks use
     * item.id as suffix.
     */
    override fun getItemId(item: Any): String {
        val suffix = when (item) {
            is BookmarkItem.HeaderItem -> "header-item"
            is NavigationItem -> item.id
            is BookmarkItem.AddItem -> "add-item"
            else -> throw IllegalStateException("Unknown item type")
        }
        return suffix + item.javaClass.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int) = when (i) {
        0 -> BookmarkHeaderItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_item_header, parent, false))
        1 -> BookmarkSingleItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_fragment_bookmarks_item, parent, false))
        2 -> BookmarkAddItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_fragment_bookmarks_add_item, parent, false))
        else -> throw IllegalArgumentException("Invalid calendar import item type: $i")
    }

    /**
     * A bookmark row gets the click callback current at bind time, while the add row's wrapper
     * reads the field on each click, so a callback set later still applies there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder) {
            is BookmarkHeaderItemHolder -> holder.bind()
            is BookmarkSingleItemHolder -> holder.bind(items[i] as NavigationItem, onBookmarkClicked)
            is BookmarkAddItemHolder -> holder.bind { onButtonClicked?.invoke(it) }
        }
    }

    protected fun refresh() {
        val items = mutableListOf<Any>()
        // Header only with at least one bookmark; the add row is always last, so no bookmarks
        // gives a one-entry list.
        if (navigationItems.size > 0) {
            items.add(BookmarkItem.HeaderItem())
        }
        // copyFromRealm puts unmanaged copies in the list, not the live results.
        runRealm { items.addAll(copyFromRealm(navigationItems)) }

        items.add(BookmarkItem.AddItem())

        this.items = items
    }

    companion object
}

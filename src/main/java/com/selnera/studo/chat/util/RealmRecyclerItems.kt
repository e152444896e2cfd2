/*
 * Presents an optional header, a possibly null Realm ordered collection and an optional footer as
 * one read-only list, with the header at index 0 and the footer last. Counts are recomputed on
 * every access, so they follow changes to the collection and to the three vars.
 */
package com.selnera.studo.chat.util

import io.realm.OrderedRealmCollection

class RealmRecyclerItems<T>(var headerItem: T? = null, var items: OrderedRealmCollection<out T>? = null, var footerItem: T? = null) : AbstractList<T>() {
    private val footerCount: Int
        get() = if (footerItem != null) 1 else 0

    private val headerCount: Int
        get() = if (headerItem != null) 1 else 0

    private val messagesCount: Int
        get() = items?.size ?: 0

    override fun get(index: Int): T {
        if (index == 0 && headerItem != null) {
            return headerItem!!
        }

        if (index == this.size - 1 && footerItem != null) {
            return footerItem!!
        }

        // With a header and 3 items, size is 5 and index 1 maps to items[0]; a null collection
        // throws here.
        return items!![index - headerCount]
    }

    override val size: Int
        get() = headerCount + messagesCount + footerCount

    /**
     * Equals size - 1 when a footer is set; without one it is the index just past the last item.
     */
    val footerItemPosition: Int
        get() = headerCount + messagesCount
}

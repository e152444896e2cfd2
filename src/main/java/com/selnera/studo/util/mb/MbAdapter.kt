/*
 * Base RecyclerView adapter that derives stable Long ids from each item's String id. Every time
 * the item count is queried, it also reports whether the adapter is empty to an optional listener,
 * so an empty-state view can follow the data.
 */
package com.selnera.studo.util.mb

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

abstract class MbAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        setHasStableIds(true)
    }

    private var onDataChangedListener: ((Boolean) -> Unit)? = null

    abstract fun getItems(): List<T>

    abstract fun getItemId(item: T): String

    override fun getItemId(position: Int): Long {
        // The id is the item's String id hashCode widened to Long, so it stays stable only while
        // getItemId(item) returns the same string for that item.
        return getItemId(getItems()[position]).toLongHashCode()
    }

    private fun String.toLongHashCode(): Long {
        return this.hashCode().toLong()
    }

    @Suppress("DEPRECATION")
    override fun getItemCount(): Int {
        val listSize: Int = getItems().size
        // RecyclerView can call getItemCount many times per layout pass, so the listener runs
        // repeatedly and should stay cheap and idempotent.
        val adapterIsEmpty: Boolean = listSize == 0

        // Notify the listener whether the adapter is empty
        onDataChangedListener?.invoke(adapterIsEmpty)

        return listSize
    }

    fun withDataChangeListener(
        emptyView: View,
        customListener: ((adapterIsEmpty: Boolean) -> Unit)? = null
    ) {
        // Replaces any earlier listener; the empty view is toggled before the custom callback
        // runs.
        onDataChangedListener = { adapterIsEmpty: Boolean ->
            if (adapterIsEmpty) {
                emptyView.visible()
            } else {
                emptyView.gone()
            }

            customListener?.invoke(adapterIsEmpty)
        }
    }
}

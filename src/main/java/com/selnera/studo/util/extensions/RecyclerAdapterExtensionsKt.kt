/*
 * Turns list changes into RecyclerView adapter notifications. One path replays a Realm change set
 * range by range. The other computes a DiffUtil diff between two lists of diffable items. Both
 * fall back to a full refresh when fine-grained updates are unavailable or not worthwhile.
 */
package com.selnera.studo.util.extensions

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import io.realm.OrderedCollectionChangeSet

import kotlin.math.abs

/**
 * A null change set, or any state other than UPDATE, triggers a full refresh because there are no
 * ranges to replay.
 */
fun RecyclerView.Adapter<RecyclerView.ViewHolder>.notifyDataSetChanged(changeSet: OrderedCollectionChangeSet?) {
    when {
        changeSet == null || changeSet.state != OrderedCollectionChangeSet.State.UPDATE -> notifyDataSetChanged()
        else -> {
            // Process deletions in reverse order
            changeSet.deletionRanges.reversed().forEach { range ->
                notifyItemRangeRemoved(range.startIndex, range.length)
            }
            // Insertions are notified only after every removal has been reported, and changes come
            // last.
            changeSet.insertionRanges.forEach { range ->
                notifyItemRangeInserted(range.startIndex, range.length)
            }
            changeSet.changeRanges.forEach { range ->
                notifyItemRangeChanged(range.startIndex, range.length)
            }
        }
    }
}

fun <T> RecyclerView.Adapter<RecyclerView.ViewHolder>.update(
        oldItems: List<DiffableAdapterItem<T>>,
        newItems: List<DiffableAdapterItem<T>>
) {
    // When the list sizes differ by more than 20 items, the diff is skipped and the whole list is
    // redrawn. For example, 5 old and 30 new items give a difference of 25. A difference of
    // exactly 20 still runs DiffUtil.
    val diff = abs(oldItems.size - newItems.size)
    if(diff > 20) {
        notifyDataSetChanged()
        return
    }

    val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        // Matching diffIdentifier values mean the same row was kept or moved. areContentsTheSame
        // then decides whether that kept row needs rebinding.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].diffIdentifier == newItems[newItemPosition].diffIdentifier

        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].areContentsTheSame(newItems[newItemPosition])
    })
    // Applies the computed inserts, removals, moves and changes to this adapter.
    diffResult.dispatchUpdatesTo(this)
}

/*
 * Feeds autocomplete suggestions for the uni request form. The adapter starts with an empty list.
 * Its filter runs MbUniSearch over the given descriptors and maps each match to a UniIdToName.
 * publishResults then replaces the adapter contents with those matches.
 */
package com.selnera.studo.uni_selection

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.MbUniSearch

/**
 * An autocomplete adapter that filters unis with a [MbUniSearch].
 */
class RequestUniAutocompleteAdapter(
    context: Context,
    layoutResID: Int,
    uniDescriptors: List<UniDescriptor>
) : ArrayAdapter<UniIdToName>(context, layoutResID, ArrayList()) {

    // Uni search over the given uni descriptors
    private val uniSearch = MbUniSearch(uniDescriptors)

    private val mFilter = RequestUniFilter()

    override fun getFilter(): Filter = mFilter

    private inner class RequestUniFilter : Filter() {
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            // A null prefix is searched as an empty string.
            val openUniDescriptors: List<UniDescriptor> = uniSearch.searchUnis(prefix?.toString() ?: "")

            val results = FilterResults()

            // Convert Uni descriptors to id/name items for the filter results
            results.values = openUniDescriptors.map { UniIdToName(it.uniId, it.name) }
            // The count decides in publishResults whether any items are added.
            results.count = openUniDescriptors.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The list is always cleared first, so a search with zero results leaves the
            // suggestion list empty.
            clear()
            if (results != null && results.count > 0)
                addAll(results.values as Collection<UniIdToName>)
            notifyDataSetChanged()
        }
    }
}

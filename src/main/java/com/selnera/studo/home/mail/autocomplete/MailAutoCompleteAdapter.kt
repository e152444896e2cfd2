/*
 * Backs an auto-complete recipient field with a fixed list of name and address pairs. The adapter
 * starts with an empty list and only receives entries through its filter. The filter matches
 * entries against the text after the last comma, and publishing a result replaces the adapter's
 * contents with the matches.
 */
package com.selnera.studo.home.mail.autocomplete

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

class MailAutoCompleteAdapter(context: Context, resource: Int, private val nameToEmailAddressPairList: List<NameToEmailAddressPair>) : ArrayAdapter<NameToEmailAddressPair>(context, resource, ArrayList()) {
    private val filter: Filter = RecipientsFilter()

    override fun getFilter(): Filter {
        return filter
    }

    private inner class RecipientsFilter : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            // Null or empty input is not matched at all: every pair in the full list is returned,
            // so the dropdown can show all entries.
            return if (sequence != null && sequence.isNotEmpty()) {
                var searchString = sequence.trim().toString().lowercase()
                // If search string contains a comma, take the string after the comma.
                searchString = searchString.substringAfterLast(",", searchString).trim()
                val foundItemList = ArrayList<NameToEmailAddressPair>()

                for (nameToEmailPair in nameToEmailAddressPairList) {
                    // A pair is kept when the search text occurs anywhere in either its address or
                    // its display name.
                    if (nameToEmailPair.address.contains(searchString, ignoreCase = true) || nameToEmailPair.displayName.contains(searchString, ignoreCase = true)) {
                        foundItemList.add(nameToEmailPair)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = foundItemList
                filterResults.count = foundItemList.size
                filterResults
            } else {
                val filterResults = FilterResults()
                filterResults.values = nameToEmailAddressPairList
                filterResults.count = nameToEmailAddressPairList.size
                filterResults
            }
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            // The old contents are cleared first, so a result with a count of zero leaves the
            // dropdown empty.
            clear()
            if (filterResults != null && filterResults.count > 0) {
                addAll(filterResults.values as Collection<NameToEmailAddressPair>)
            }
            notifyDataSetChanged()
        }
    }
}

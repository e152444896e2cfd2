package com.selnera.studo.util.mb

import androidx.fragment.app.Fragment
import com.selnera.studo.R

/** A fragment that filters what it shows by the search view of its [MbSearchableActivity]. */
interface MbSearchableFragment {
    fun onSearchQuery(searchQuery: String?)

    /** Asks the hosting activity to clear its search view; false if there was nothing to clear. */
    fun clearSearchView(): Boolean =
        ((this as? Fragment)?.activity as? MbSearchableActivity)?.clearSearchView() ?: false

    fun getSearchViewHint(): String? = (this as? Fragment)?.context?.getString(R.string.search)

    fun onSearchViewFocusChanged(hasFocus: Boolean) {
    }
}

package com.selnera.studo.util.mb

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import com.selnera.studo.util.extensions.listAllFragmentsRecursively
import java.util.WeakHashMap

/** An activity with a search view whose queries go to its [MbSearchableFragment]s. */
interface MbSearchableActivity {
    fun onQueryChange(query: String?)
    fun onQuerySubmit(query: String?)

    fun onSearchViewFocusChanged(hasFocus: Boolean) {
    }

    /** Clears the activity's search view; false if there was nothing to clear. */
    fun clearSearchView(): Boolean = false

    /** The searchable fragments that [manager] holds, at any depth. */
    fun getSearchableFragments(manager: FragmentManager): List<MbSearchableFragment> =
        manager.listAllFragmentsRecursively().filter { it.isAdded }.filterIsInstance<MbSearchableFragment>()
}

/** One query listener per search view, so that both of the functions below can be set on it. */
private class QueryTextListener : SearchView.OnQueryTextListener {
    var onChange: ((String?) -> Unit)? = null
    var onSubmit: ((String?) -> Unit)? = null

    override fun onQueryTextChange(newText: String?): Boolean {
        onChange?.invoke(newText)
        return onChange != null
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        onSubmit?.invoke(query)
        return onSubmit != null
    }
}

private val queryTextListeners = WeakHashMap<SearchView, QueryTextListener>()

private fun SearchView.queryTextListener(): QueryTextListener =
    queryTextListeners.getOrPut(this) { QueryTextListener().also { setOnQueryTextListener(it) } }

fun SearchView.onQueryChange(action: (String?) -> Unit) {
    queryTextListener().onChange = action
}

fun SearchView.onQuerySubmit(action: (String?) -> Unit) {
    queryTextListener().onSubmit = action
}

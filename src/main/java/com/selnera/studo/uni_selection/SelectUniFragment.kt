/*
 * Shows the universities for one federal state from Realm, and switches to a wider list while the
 * search view has focus. getSelectUniData selects non-hidden universities belonging to the state.
 * getSearchData appends all other non-hidden universities to that list and feeds the result to
 * MbUniSearch. The adapter exists between onViewCreated and onDestroyView. Its item list is
 * replaced and refreshed with notifyDataSetChanged on resume, on focus changes and on each search
 * query. Params must carry a non-empty federalState, otherwise onCreate throws.
 */
package com.selnera.studo.uni_selection

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.app.App
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.MbUniSearch
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.observe

import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

import kotlinx.parcelize.Parcelize

class SelectUniFragment : GenericSelectionFragment(), MbSearchableFragment {
    @Parcelize
    class Params(val federalState: String, val country: String, val showCloseNavigation: Boolean = true) : MbFragment.AbstractMbParams()

    /**
     * Assigned in onCreate; the force-unwrap throws if no Params were passed.
     */
    private lateinit var params: Params

    override val analyticsScreenName: String
        get() = "Select Uni"
    override fun clearSearchView() = toolbar.clearSearchView()

    /**
     * Set in onViewCreated and cleared in onDestroyView; the callbacks that use !! rely on being
     * called between those two points.
     */
    private var selectUniAdapter: SelectUniAdapter? = null

    private lateinit var uniSearch: MbUniSearch

    /**
     * True while the search view has focus, and it decides which list onResume restores.
     */
    private var isSearchEnabled: Boolean = false

    /**
     * Returns clearSearchView's result when there is a search to clear or close navigation is
     * shown; otherwise it finishes the host activity and reports the press as handled.
     */
    override fun onBackPressed(): Boolean {
        return if (toolbar.shouldClearSearchView || params.showCloseNavigation) {
            clearSearchView()
        } else {
            mbActivity?.finish()
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.params = getMbParams(Params::class.java)!!
        if (params.federalState.isEmpty()) {
            throw IllegalArgumentException("Params: federalState is missing")
        }
    }

    override fun onDestroyView() {
        selectUniAdapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (isSearchEnabled) {
            selectUniAdapter!!.setItems(getSearchData())
        } else {
            selectUniAdapter!!.setItems(getSelectUniData().copyFromRealm())
        }

        // A non-empty query then replaces the list that was just set with the matching search
        // results.
        val searchView = toolbar.searchView
        if (searchView.query.isNotEmpty()) {
            // Restore previous search state
            onSearchQuery(searchView.query.toString())
            searchView.requestFocus()
        }

        selectUniAdapter!!.notifyDataSetChanged()
    }

    override fun onSearchQuery(query: String?) {
        // A null query is ignored and the current list stays.
        query ?: return

        val searchedUnis = uniSearch.searchUnis(query)
        selectUniAdapter!!.setItems(searchedUnis)
        selectUniAdapter!!.notifyDataSetChanged()
    }

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            isSearchEnabled = true
            selectUniAdapter!!.setItems(getSearchData())
        } else {
            isSearchEnabled = false
            selectUniAdapter!!.setItems(getSelectUniData().copyFromRealm())
        }
        // The hint is hidden while searching or once syncManager reports universities in Realm.
        applyHintVisibility(!(hasFocus || App.syncManager.hasUnis(realm)))
        selectUniAdapter!!.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (params.showCloseNavigation) {
            toolbar.withUpNavigation()
        }

        selectUniAdapter = SelectUniAdapter(this)
        uniSearch = MbUniSearch(getSearchData())

        // The onInitialized callback refreshes the search source with getSearchData and recomputes
        // the sign-in hint from the state list size.
        getSelectUniData().observe(
            this,
            selectUniAdapter!!,
            binding.recyclerView,
            onInitialized = {
                uniSearch.updateUniDescriptors(getSearchData())
                handleSignInHintVisibility(getSelectUniData().size, binding.hint)
            }
        )

        // The first items are set directly so the list is filled before the adapter is attached.
        selectUniAdapter!!.setItems(getSelectUniData().copyFromRealm())
        handleSignInHintVisibility(getSelectUniData().size, binding.hint)

        binding.recyclerView.adapter = selectUniAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        // Forwards the uniId, or null for the request row, together with the state and country
        // from params.
        selectUniAdapter!!.onItemClickListener = {
            onSelectUniAdapterItemSelected(it, federalState = params.federalState, country = params.country)
            val searchView = toolbar.searchView
            if (searchView.query.isEmpty()) {
                toolbar.clearSearchView()
            }
        }

        applyHintVisibility(!App.syncManager.hasUnis(realm))
    }

    /**
     * For federalState "W" this matches rows whose federalState is "W" or whose federalStateList
     * contains "|W|"; the pipes keep "W" from matching inside a longer name such as "WX".
     */
    private fun getSelectUniData(): RealmResults<UniDescriptor> {
        return realm.where<UniDescriptor>()
            .equalTo(UniDescriptor::hidden.name, false)
            .beginGroup()
                .equalTo(UniDescriptor::federalState.name, params.federalState)
                .or()
                .contains(UniDescriptor::federalStateList.name, "|${params.federalState}|")
            .endGroup()
            .findAll()
            .sort(UniDescriptor::name.name, Sort.ASCENDING)
    }

    private fun getSearchData(): MutableList<UniDescriptor> {
        val uniDescriptors = realm.copyFromRealm(getSelectUniData())
        // These ids are excluded from the second query so no university appears twice.
        val existingUniIds = uniDescriptors.map { it.uniId }.toTypedArray()
        val additionalUniDescriptors = realm.copyFromRealm(realm.where<UniDescriptor>()
            .equalTo(UniDescriptor::hidden.name, false)
            .not()
            .`in`(UniDescriptor::uniId.name, existingUniIds)
            .findAll()
            .sort(UniDescriptor::name.name, Sort.ASCENDING)
        )
        // The copied state list is extended in place: state universities come first, then all
        // others, each group sorted by name.
        return uniDescriptors.apply {
            addAll(additionalUniDescriptors)
        }
    }
}

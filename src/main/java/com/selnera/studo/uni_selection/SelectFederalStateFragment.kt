/*
 * Lets the user either pick a federal state within one country or search universities across all
 * countries, by swapping the RecyclerView between two adapters. onCreate reads Params and rejects
 * an empty country. onViewCreated then builds the federal-state adapter and the university search
 * adapter and wires their clicks: a state opens SelectUniFragment, and a university goes to
 * onSelectUniAdapterItemSelected. It also keeps MbUniSearch fed through an async Realm query
 * listener. Search view focus decides which adapter is shown, and onResume restores the search
 * adapter while a query remains. onDestroyView drops the adapters and onDestroy removes the
 * listener.
 */
package com.selnera.studo.uni_selection

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.app.App
import com.selnera.studo.databinding.UniSelectionListBinding
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.MbUniSearch
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

class SelectFederalStateFragment : GenericSelectionFragment(), MbSearchableFragment {

    private var searchDataChangeListener: RealmResults<UniDescriptor>? = null

    private var selectFederalStateAdapter: SelectFederalStateAdapter? = null
    private var selectUniAdapter: SelectUniAdapter? = null
    private lateinit var uniSearch: MbUniSearch

    override val analyticsScreenName = "Select Federal State"
    override fun clearSearchView() = toolbar.clearSearchView()

    private lateinit var params: Params

    /**
     * Returns detached copies of visible descriptors. Those of params.country come first, sorted
     * by name, followed by every other country's unsorted, so search data lists the chosen
     * country's universities ahead of the rest.
     */
    private fun getSearchData(): List<UniDescriptor> {
        val searchableData = realm.copyFromRealm(
            realm.where<UniDescriptor>()
                .equalTo("hidden", false)
                .equalTo("country", params.country)
                .findAll().sort("name", Sort.ASCENDING)
        )
        searchableData.addAll(
            realm.copyFromRealm(
                realm.where<UniDescriptor>()
                    .equalTo("hidden", false)
                    .notEqualTo("country", params.country)
                    .findAll()
            )
        )

        return searchableData
    }

    /**
     * A pending search is cleared first. When neither up nor close navigation is configured, the
     * activity is finished and true is returned. Otherwise the result of clearSearchView is
     * returned.
     */
    override fun onBackPressed(): Boolean {
        return when {
            toolbar.shouldClearSearchView -> clearSearchView()
            !params.showUpNavigation && !params.showCloseNavigation -> {
                mbActivity?.finish()
                true
            }
            else -> clearSearchView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getMbParams is forced non-null, so a fragment started without params throws here. An
        // empty country also fails at this point, because both adapters' queries filter by it.
        params = getMbParams(Params::class.java)!!

        if (params.country.isEmpty()) {
            throw IllegalArgumentException("Params: country is missing")
        }
    }

    override fun onDestroy() {
        // The listener is registered in onViewCreated but outlives the view, so it is removed only
        // here or when it is re-registered.
        searchDataChangeListener?.removeAllChangeListeners()
        searchDataChangeListener = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Both adapters reference this view's RecyclerView and are rebuilt in onViewCreated, so
        // they are dropped along with the view.
        selectFederalStateAdapter = null
        selectUniAdapter = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Restore correct adapter
        toolbar.searchView.apply {
            // Reruns the search for any text left in the search view and shows the search adapter,
            // so the list matches the query.
            if (query.isNotEmpty()) {
                onSearchQuery(query.toString())
                binding.recyclerView.adapter = selectUniAdapter
                requestFocus()
            }
        }
    }

    override fun getSearchViewHint(): String? =
        super.getSearchViewHint()

    override fun onSearchQuery(query: String?) {
        // A null query leaves the current results unchanged.
        if (query == null) return

        val result = uniSearch.searchUnis(query)

        // Relies on selectUniAdapter being set, which holds only between onViewCreated and
        // onDestroyView.
        selectUniAdapter!!.setItems(result)
        selectUniAdapter!!.notifyDataSetChanged()
    }

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        // Change adapter
        binding.recyclerView.apply {
            if (hasFocus) {
                adapter = selectUniAdapter
            } else {
                adapter = selectFederalStateAdapter
            }
        }

        // The hint is shown only while search is unfocused and the sync manager reports no
        // universities in this realm.
        applyHintVisibility(!(hasFocus || App.syncManager.hasUnis(realm)))

        binding.recyclerView.adapter!!.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Configure toolbar
        when {
            params.showUpNavigation -> toolbar.withUpNavigation()
            // when takes the first true branch, so if both flags are set only up navigation is
            // shown.
            params.showCloseNavigation -> toolbar.withClose { mbActivity!!.finish() }
        }

        // Add adapter
        selectFederalStateAdapter = SelectFederalStateAdapter(this, params.country, binding.recyclerView) {
            // Receives the number of federal states each time the observed query initializes and
            // passes it, together with binding.hint, to handleSignInHintVisibility.
            handleSignInHintVisibility(it, binding.hint)
        }.also { adapter ->
            SelectUniAdapter(this).also {
                selectUniAdapter = it
                // The search adapter starts with the full search data, so it has items before any
                // query is typed.
                it.setItems(getSearchData())
                selectUniAdapter!!.onItemClickListener = {
                    onSelectUniAdapterItemSelected(it, params.country)
                    // Clear the search view if the query is empty
                    if (toolbar.searchView.query.isEmpty()) {
                        toolbar.clearSearchView()
                    }
                }
            }
        }

        // View and layout manager
        binding.recyclerView.adapter = selectFederalStateAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        // Picking a state replaces this fragment with SelectUniFragment on the back stack, passing
        // the state and country under the "params" key.
        selectFederalStateAdapter!!.onItemClickListener = {
            MbLog.info("Federal state selected: $it")

            val selectUniParams = SelectUniFragment.Params(
                federalState = it,
                country = params.country
            )
            val selectUniFragment = SelectUniFragment()
            selectUniFragment.arguments = Bundle().apply {
                putParcelable("params", selectUniParams)
            }

            (activity as MbActivity).addFragment(
                selectUniFragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }

        // uniSearch setup
        uniSearch = MbUniSearch(getSearchData())

        // Removing any earlier listener first keeps a recreated view from leaving two attached.
        // The query has no filter, so a change to any UniDescriptor rebuilds the search data
        // through getSearchData and pushes it into uniSearch.
        searchDataChangeListener?.removeAllChangeListeners()
        searchDataChangeListener = realm.where<UniDescriptor>()
            .findAllAsync()
            .apply {
                addChangeListener { _, _ ->
                    uniSearch.updateUniDescriptors(getSearchData())
                }
            }

        // Initial hint state, before any focus change: shown only when no universities exist yet.
        applyHintVisibility(!App.syncManager.hasUnis(realm))
    }

    /**
     * Only country is required, and onCreate rejects an empty one. By default only up navigation
     * is shown.
     */
    class Params(
        val country: String,
        val showUpNavigation: Boolean = true,
        val showCloseNavigation: Boolean = false
    ) : MbFragment.AbstractMbParams() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Params> = object : Parcelable.Creator<Params> {
                // Fields must be read in the order writeToParcel writes them: country, the up
                // flag, then the close flag, with each flag stored as an int where nonzero means
                // true.
                override fun createFromParcel(source: Parcel): Params {
                    return Params(
                        country = source.readString()!!,
                        showUpNavigation = source.readInt() != 0,
                        showCloseNavigation = source.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<Params?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(country)
            dest.writeInt(if (showUpNavigation) 1 else 0)
            dest.writeInt(if (showCloseNavigation) 1 else 0)
        }
    }
}

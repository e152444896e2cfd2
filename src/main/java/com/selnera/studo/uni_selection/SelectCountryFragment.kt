/*
 * Runs the first step of university selection. It shows a country list, switches to a uni search
 * list while the search field has focus, and jumps ahead to a later step when the data leaves only
 * one choice. On view creation it may redirect to SMS migration instead. Otherwise it fetches uni
 * descriptors, retries every five seconds after a failure, and runs skipSelectionStepsIfNeeded
 * once a fetch succeeds. The search index and the uni adapter read non-hidden UniDescriptor rows
 * from Realm, sorted by name, and a listener on an async Realm query rebuilds the index whenever
 * those rows change.
 */
package com.selnera.studo.uni_selection

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.app.App
import com.selnera.studo.auth.SignInUniFragment
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.MbUniSearch
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.extensions.addMinutes
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible

import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

import kotlinx.parcelize.Parcelize

class SelectCountryFragment : GenericSelectionFragment(), MbSearchableFragment {
    override val analyticsScreenName: String get() = "Select Country"

    /**
     * Starts at the epoch, so the first onViewCreated always fetches. It is updated only after a
     * successful fetch, so a failed or still-running fetch does not block another one.
     */
    private var lastUniDescriptorFetch: Date = Date(0)

    private lateinit var uniSearch: MbUniSearch
    private var selectCountryAdapter: SelectCountryAdapter? = null
    private var selectUniAdapter: SelectUniAdapter? = null
    /**
     * Holds the async query results that the change listener is attached to. It is kept so the
     * listener can be detached in onDestroy and before it is registered again.
     */
    private var searchDataChangeListener: RealmResults<UniDescriptor>? = null

    private lateinit var params: Params

    @Parcelize
    data class Params(
        val isCancelable: Boolean
    ) : MbFragment.AbstractMbParams()

    /**
     * On success, function runs on the UI thread only if the fragment is still attached. On
     * failure, a dialog is shown whose callback calls this method again after 5000 ms. That dialog
     * comes from getStudoIsDownDialog when it returns a factory, otherwise from DialogManager, so
     * failures repeat until a fetch succeeds.
     */
    private fun fetchUniDescriptors(function: () -> Unit) {
        runAsync {
            val success = ClientSyncManager.fetchUniDescriptors(
                "get-full-uni-descriptors-for-uni-selection",
                false
            )
            if (success) {
                runOnUiThreadIfAttached {
                    function()
                }
            } else {
                val dialogFunc = getStudoIsDownDialog { runDelayed(5000) { fetchUniDescriptors(function) } }
                runOnUiThread {
                    // If the fragment has no context, no dialog is shown and no retry is
                    // scheduled.
                    val ctx = context ?: return@runOnUiThread
                    // Dismisses the previous dialog so that repeated failures do not stack
                    // dialogs.
                    dialog?.dismiss()
                    if (dialogFunc != null) {
                        dialog = dialogFunc()
                    } else {
                        DialogManager.showLoginProgressNetworkError(ctx) { runDelayed(
                            5000) { fetchUniDescriptors(function) } }
                    }
                }
            }
        }
    }

    /**
     * Hidden descriptors are excluded and the rest are sorted ascending by name. The result feeds
     * both the search index and the uni adapter.
     */
    private fun getSearchData(): List<UniDescriptor> {
        return realm.where(UniDescriptor::class.java)
            .equalTo(UniDescriptor::hidden.name, false)
            .findAll()
            .sort(UniDescriptor::name.name, Sort.ASCENDING)
            .copyFromRealm()
    }

    override fun clearSearchView(): Boolean {
        return toolbar.clearSearchView()
    }

    /**
     * Always returns true, so the back press is consumed. The activity finishes only when
     * clearSearchView reports that nothing was cleared.
     */
    override fun onBackPressed(): Boolean {
        if (!clearSearchView()) {
            mbActivity?.finish()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.settings.lastAppStart = Date()
        // Throws if the fragment was created without Params in its arguments.
        params = getMbParams(Params::class.java)!!
        runRealm { App.syncManager.deleteTemporaryRealmObjects(this) }
    }

    override fun onDestroy() {
        searchDataChangeListener?.removeAllChangeListeners()
        searchDataChangeListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        selectCountryAdapter = null
        selectUniAdapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Try to restore search view content
        val retrievedMenuSearchView = toolbar.searchView
        // A non-empty query restored into the search view is run again and the uni list is shown,
        // so the results match the visible text.
        retrievedMenuSearchView.let { searchView ->
            if (searchView.query.isNotEmpty()) {
                onSearchQuery(searchView.query.toString())
                binding.recyclerView.adapter = selectUniAdapter
                retrievedMenuSearchView.requestFocus()
            }
        }
    }

    private fun updateUniSearch(searchData: List<UniDescriptor>) {
        uniSearch.updateUniDescriptors(searchData)
        // Applies the current query to the rebuilt index, so the visible results follow database
        // changes without new typing.
        selectUniAdapter?.setItems(uniSearch.searchUnis(searchQuery))
    }

    /**
     * Remembered so that updateUniSearch can filter again after the data changes.
     */
    private var searchQuery: String = ""
    override fun onSearchQuery(query: String?) {
        // A null query is ignored and leaves the previous results in place.
        if (query != null) {
            searchQuery = query
            val foundUnis = uniSearch.searchUnis(query)
            selectUniAdapter?.setItems(foundUnis)
            selectUniAdapter?.notifyDataSetChanged()
        }
    }

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        // Gaining focus shows uni search results. Losing focus clears the search text and returns
        // to the country list.
        binding.recyclerView.adapter = when (hasFocus) {
            true -> selectUniAdapter
            else -> {
                toolbar.clearSearchView()
                selectCountryAdapter
            }
        }
        // The hint is shown only while the country list is visible and hasUnis reports false.
        applyHintVisibility(!hasFocus && !App.syncManager.hasUnis(realm))
        binding.recyclerView.adapter!!.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Redirect to SMS migration when phoneNumberForceMigration is set
        if (App.settings.phoneNumber == null && App.settings.phoneNumberForceMigration) {
            // Starts the migration screen and finishes this activity, so no adapters or fetch are
            // set up.
            val params = FragmentHostActivity.Params.SmsForceMigration
            requireActivity().startActivity(
                Intent(requireActivity(),
                FragmentHostActivity::class.java).apply {
                    putExtra(MbActivity.PARAMS, params)
                },
            null
            )
            requireActivity().finish()
            return
        }

        // Fetch UniDescriptors
        if (lastUniDescriptorFetch.addMinutes(1) < Date()) {
            // The search field and list stay hidden behind the progress bar until a fetch
            // succeeds. The callback restores them and may then navigate away through
            // skipSelectionStepsIfNeeded.
            toolbar.searchView.gone()
            binding.progressBar.visible()
            binding.recyclerView.invisible()
            fetchUniDescriptors {
                lastUniDescriptorFetch = Date()
                toolbar.searchView.visible()
                binding.progressBar.gone()
                binding.recyclerView.visible()
                skipSelectionStepsIfNeeded()
            }
        }

        // Setup adapters
        selectCountryAdapter = SelectCountryAdapter(
            fragment = this,
            recyclerView = binding.recyclerView,
            onItemChange = { hasUnis ->
                handleSignInHintVisibility(uniCount = hasUnis, signInHint = binding.hint)
            },
        )

        selectUniAdapter = SelectUniAdapter(fragment = this)
        // Fills the uni list right away, before the search index is built further down.
        selectUniAdapter!!.setItems(getSearchData())

        // After a uni is picked, an empty query still causes clearSearchView, which takes the
        // search view out of its focused state.
        selectUniAdapter!!.onItemClickListener = {
            onSelectUniAdapterItemSelected(it)
            if (toolbar.searchView.query.isEmpty()) {
                toolbar.clearSearchView()
            }
        }

        // Set RecyclerView adapter
        binding.recyclerView.adapter = selectCountryAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        // The federal state step is added to the back stack, so pressing back returns to this
        // country list.
        selectCountryAdapter!!.onItemClickListener = {
            MbLog.info("Country selected: $it")
            replaceFragment(
                fragmentClass = SelectFederalStateFragment::class.java,
                params = SelectFederalStateFragment.Params(
                    country = it,
                ),
                addToBackStack = true,
            )
        }

        if (params.isCancelable) {
            toolbar.withClose {
                mbActivity!!.finish()
            }
        }

        // Set up observer around UniDescriptors to notify adapters on changes
        val searchData = getSearchData()
        // uniSearch is lateinit and first set here. onResume and the search callbacks rely on
        // onViewCreated having run first.
        uniSearch = MbUniSearch(searchData)

        // Detaching the old listener stops a re-created view from stacking duplicate listeners on
        // the same data.
        searchDataChangeListener?.removeAllChangeListeners()
        // The query is unfiltered, so any change, including to hidden rows, triggers a fresh
        // filtered read.
        searchDataChangeListener = realm.where(UniDescriptor::class.java).findAllAsync()
        searchDataChangeListener!!.addChangeListener { _, _ ->
            updateUniSearch(getSearchData())
        }
        applyHintVisibility(!App.syncManager.hasUnis(realm))
    }

    /**
     * Creates the fragment, passes the params as arguments and replaces the current fragment with it.
     */
    private fun replaceFragment(
        fragmentClass: Class<out MbFragment>,
        params: Parcelable?,
        addToBackStack: Boolean,
    ) {
        // The fragment class needs a no-argument constructor. Params are stored under the key
        // "params".
        val fragment: MbFragment = fragmentClass.getDeclaredConstructor().newInstance()
        if (params != null) {
            fragment.arguments = Bundle().apply { putParcelable("params", params) }
        }
        (activity as MbActivity).addFragment(
            fragment = fragment,
            addToBackStack = addToBackStack,
            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            sharedElements = emptyList(),
        )
    }

    /**
     * Skips the selection steps that offer only a single choice:
     * the whole selection for a single uni, otherwise the country and federal state steps.
     */
    private fun skipSelectionStepsIfNeeded() {
        // Refreshes Realm so it sees descriptors written by the background fetch before counting
        // them.
        realm.refresh()
        val searchData = getSearchData()

        // Example: descriptors for two unis in one country and one federal state give hasOneUni
        // false and both other flags true, so SelectUniFragment opens. An empty list gives size 0
        // for every check, so nothing is skipped.
        val hasOneCountry = searchData.distinctBy { it.country }.size == 1
        val hasOneFederalState = searchData.distinctBy { it.federalState }.size == 1
        val hasOneUni = searchData.distinctBy { it.uniId }.size == 1

        // Skipped steps are not added to the back stack, so pressing back does not return to a
        // screen that offered only one choice.
        if (hasOneUni) {
            MbLog.info("Skipping selection, because only one uni is available.")
            replaceFragment(
                fragmentClass = SignInUniFragment::class.java,
                params = MbFragment.createSignInUniParams(
                    realm = realm,
                    uniId = searchData.first().uniId,
                    showUpNavigation = false,
                ),
                addToBackStack = false,
            )
            return
        }
        if (hasOneCountry && hasOneFederalState) {
            MbLog.info("Skipping country selection, and federal state selection because only one country and federal state is available.")
            replaceFragment(
                fragmentClass = SelectUniFragment::class.java,
                params = SelectUniFragment.Params(
                    federalState = searchData.first().federalState,
                    country = searchData.first().country,
                    showCloseNavigation = params.isCancelable,
                ),
                addToBackStack = false,
            )
            return
        }

        // One country with several federal states opens the federal state step without up
        // navigation. Otherwise the country list stays.
        if (hasOneCountry) {
            MbLog.info("Skipping country selection, because only one country is available.")
            replaceFragment(
                fragmentClass = SelectFederalStateFragment::class.java,
                params = SelectFederalStateFragment.Params(
                    country = searchData.first().country,
                    showUpNavigation = false,
                    showCloseNavigation = params.isCancelable,
                ),
                addToBackStack = false,
            )
        }
    }
}

/*
 * Lists the rooms of one university and filters them by the host activity's search query. onCreate
 * reads the Params. onViewLazilyCreated then builds a RoomRecyclerAdapter on this fragment. Every
 * query, including the stored one replayed from onResume, goes through onSearchQuery, which runs
 * the adapter search and shows or hides the empty message. onDestroyView drops the adapter, so
 * queries are ignored until the view is built again.
 */
package com.selnera.studo.home.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import kotlinx.parcelize.Parcelize

class RoomOverviewFragment() : MbSearchableFragment, HomeFragment<RecyclerViewBinding>() {

    private var adapter: RoomRecyclerAdapter? = null
    private var currentQuery: String? = null
    lateinit var params: Params
    /**
     * Set once the search field has been focused, so a rebuilt view does not take focus again
     * while this fragment instance lives.
     */
    private var searchFocusHandled = false

    @Parcelize
    class Params(val uniId: String, val forceSearchFocus: Boolean = true) : HomeFragment.HomeParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws a null-pointer exception if the fragment was started without Params.
        params = getMbParams(Params::class.java)!!
    }

    override fun onDestroy() {
        super.onDestroy()
        (mbActivity as HomeActivity).setSearchQuery(null)
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the last accepted query so the list matches the search field when the
        // fragment comes back; null restores the full list.
        onSearchQuery(currentQuery)
    }

    override fun getSearchViewHint(): String = App.instance.getString(R.string.search_for_rooms)

    override fun onSearchQuery(query: String?) {
        if (adapter != null) {
            // Stored only here, so a query that arrives while no adapter exists is not remembered
            // for the next resume.
            currentQuery = query
            adapter!!.search(query)
            // getItems returns the result set that search just selected, so its size decides
            // whether the "no rooms" message shows.
            if (adapter!!.getItems().size == 0) {
                binding.emptyView.visible()
            } else {
                binding.emptyView.gone()
            }
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.refreshLayout.isEnabled = false
        mbActivity.let { _activity ->
            if (_activity != null && _activity is HomeActivity) {
                if (params.forceSearchFocus && !searchFocusHandled) {
                    searchFocusHandled = true
                    _activity.showAndUpdateStandardToolbar()
                    _activity.requestSearchViewFocus()
                }
                _activity.setToolbarNavigationCloseAction()
            }
        }
        // The adapter queries through this fragment's realm and needs the bound RecyclerView, so
        // it can only be created once the view exists; onSearchQuery does nothing before this line
        // has run.
        adapter = RoomRecyclerAdapter(this, binding.recyclerView, params.uniId)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.emptyView.text = getString(R.string.no_rooms_available)
        binding.emptyView.gone()
    }

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        super.onSearchViewFocusChanged(hasFocus)

    }

    override fun title(): String {
        return App.instance.getString(R.string.search)
    }

    override val analyticsScreenName: String? get() {
        return "RoomOverview"
    }
}

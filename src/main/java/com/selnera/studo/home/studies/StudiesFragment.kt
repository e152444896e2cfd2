/*
 * Hosts the studies list: when the view is lazily created it wires pull-to-refresh, attaches a
 * StudiesAdapter with a vertical linear layout, pads the list for the bottom navigation bar and
 * sets the empty-view text.
 */
package com.selnera.studo.home.studies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.R
import com.selnera.studo.databinding.HomeStudiesFragmentBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding

class StudiesFragment : HomeFragment<HomeStudiesFragmentBinding>() {
    override val analyticsScreenName = "Studies"
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeStudiesFragmentBinding = HomeStudiesFragmentBinding::inflate

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        withPullToRefresh(binding.refreshLayout)
        binding.recyclerView.apply {
            // The adapter receives this fragment and the recycler view, and is given emptyView
            // through withDataChangeListener.
            adapter = StudiesAdapter(this@StudiesFragment, this).apply { withDataChangeListener(binding.emptyView) }
            layoutManager = LinearLayoutManager(this@StudiesFragment.context)
            // Tells the recycler view that changes to its items do not alter its own size.
            setHasFixedSize(true)
            applyBottomNavigationBarPadding()
        }
        binding.emptyView.text = getString(R.string.home_studies_empty_view_text)
    }

    override fun title() = getString(R.string.title_studies)
}

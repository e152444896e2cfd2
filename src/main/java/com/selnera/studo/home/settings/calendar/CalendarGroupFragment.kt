/*
 * Screen that lists calendar groups with a switch for each, titled with the groups string and
 * reported to analytics as "Calendar Group Settings". Its view is a recycler view inside a refresh
 * layout, filled by CalendarGroupAdapter.
 */
package com.selnera.studo.home.settings.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.R
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding

class CalendarGroupFragment : HomeFragment<RecyclerViewBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
            RecyclerViewBinding::inflate

    override fun title(): String = getString(R.string.groups)

    override val analyticsScreenName get() = "Calendar Group Settings"

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter reads this fragment's realm and the recycler view, so it is built only once
        // the view exists.
        val adapter = CalendarGroupAdapter(this, binding.recyclerView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        // Keep the last items clear of the bottom navigation bar.
        binding.recyclerView.applyBottomNavigationBarPadding()

        // Pull-to-refresh is turned off; the adapter rebuilds its rows from its observed query
        // instead.
        binding.refreshLayout.isEnabled = false
    }
}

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

class CalendarHiddenEventsFragment : HomeFragment<RecyclerViewBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
            RecyclerViewBinding::inflate

    override fun title(): String = getString(R.string.manage_hidden_calendar_events)

    override val analyticsScreenName get() = "Calendar Hidden Events Settings"

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter lists the hidden groups, events and courses and shows the empty view when
        // there are none.
        val adapter = CalendarHiddenEventsAdapter(this, binding.recyclerView, binding.emptyView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        binding.recyclerView.applyBottomNavigationBarPadding()

        // The list updates itself whenever the stored events change.
        binding.refreshLayout.isEnabled = false
    }
}

/*
 * Screen that shows the hidden grades in a vertical list, with the empty-state text handled by
 * HiddenGradesAdapter. The title comes from a string resource, and the left icon closes the
 * fragment. All list setup happens in onViewLazilyCreated, where the adapter receives this
 * fragment, the recycler view and the empty view.
 */
package com.selnera.studo.home.grades

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.R
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding

class HiddenGradesFragment : HomeFragment<RecyclerViewBinding>() {

    override val analyticsScreenName = "Grades Hidden Settings"
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
        RecyclerViewBinding::inflate

    override fun title() = getString(R.string.settingsHiddenGrades)

    override fun iconLeftAction(): (() -> Unit)? = {
        closeFragment()
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        val emptyView = binding.emptyView
        val hiddenGradesAdapter = HiddenGradesAdapter(this, binding.recyclerView, emptyView)
        binding.recyclerView.adapter = hiddenGradesAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()
        // Pull-to-refresh is switched off, so the list changes only through the adapter's observed
        // hidden grades.
        binding.refreshLayout.isEnabled = false
    }
}

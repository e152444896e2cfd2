/*
 * Hosts LunchAdapter in a pull-to-refresh list. The optional date parameter is read in onCreate,
 * used for the title and passed to the adapter. A tap on a day's more row pushes another
 * LunchFragment with that date.
 */
package com.selnera.studo.home.lunch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.toDateFromIsoString
import com.selnera.studo.util.mb.extensions.toString
import kotlinx.parcelize.Parcelize

/**
 * The lunch menus of the restaurants. Without a date it shows the coming days; with one (opened
 * from a day's "more" row) every menu of that day.
 */
class LunchFragment : HomeFragment<RecyclerViewBinding>() {

    @Parcelize
    class Params(val date: String) : HomeFragment.HomeParams()

    private var params: Params? = null

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
        RecyclerViewBinding::inflate

    override val analyticsScreenName get() = "Lunch"

    /**
     * An ISO date string is shown as the weekday name followed by day and month. Without params,
     * or when the date cannot be read, the title is empty.
     */
    override fun title(): String = params?.date?.toDateFromIsoString()?.toString("EEEE, dd.MM.") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This stays null when the fragment was opened without params, and the adapter then gets a
        // null date.
        params = getMbParams(Params::class.java)
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        withPullToRefresh(binding.refreshLayout)

        val adapter = LunchAdapter(this, binding.recyclerView, params?.date)
        // Each tap on a more row pushes a new instance, so the day view stacks on top of this
        // list.
        adapter.onMoreClickListener = { date -> showFragment<LunchFragment>(Params(date)) }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()
    }
}

/*
 * Shows the courses list with a banner telling how long ago the courses were last fully synced.
 * onViewLazilyCreated hooks a CoursesAdapter to the recycler view, then runs a live Realm query
 * for UniCredentials that have a positive lastSuccessfulCoursesFullSync and keeps the results in a
 * field. updateSyncView renders the banner from the first result. It runs once at setup, again on
 * each Realm change and on each resume. onDestroyView detaches the listener and clears the field,
 * so nothing renders into a view that no longer exists.
 */
package com.selnera.studo.home.courses

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.R
import com.selnera.studo.databinding.HomeCoursesFragmentBinding
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.firstLetterLowercase
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

import java.util.Date

class CoursesFragment : HomeFragment<HomeCoursesFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCoursesFragmentBinding = HomeCoursesFragmentBinding::inflate
    override fun title() = getString(R.string.courses_fragment_title)

    /**
     * Stays null until the view is lazily created and again after the view is destroyed; onResume
     * relies on that null to skip rendering.
     */
    private var uniCredentials: RealmResults<UniCredentials>? = null

    override fun onDestroyView() {
        // The listener calls updateSyncView, which touches binding, so it must be detached before
        // the view goes away.
        uniCredentials?.removeAllChangeListeners()
        uniCredentials = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Re-renders even when no data changed, because the elapsed time shown keeps growing while
        // the fragment is paused.
        uniCredentials?.let { updateSyncView(it) }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {

        withPullToRefresh(binding.refreshLayout)

        val adapter = CoursesAdapter(this, binding.recyclerView)
        adapter.withDataChangeListener(binding.emptyView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.emptyView.text = getString(R.string.courses_fragment_empty_view)

        // The ascending sort puts the oldest full sync first, so the banner reports the stalest
        // credentials. Credentials with a value of 0 or less are left out, so a list holding only
        // those hides the banner.
        uniCredentials = realm
            .where<UniCredentials>()
            .sort("lastSuccessfulCoursesFullSync", Sort.ASCENDING)
            .greaterThan("lastSuccessfulCoursesFullSync", 0)
            .findAll()

        // Draws the initial state; the listener below only handles later changes.
        updateSyncView(uniCredentials!!)

        uniCredentials!!.addChangeListener { results, changeSet ->
            updateSyncView(results)
        }

    }

    /**
     * Only the first result is checked. If that entry has showLastCoursesFullSyncDate false, the
     * banner is hidden even when a later entry has the flag set.
     */
    private fun updateSyncView(uniCredentials: RealmResults<UniCredentials>) {
        val desiredUniCredentials = uniCredentials.firstOrNull()

        if (desiredUniCredentials != null &&
            desiredUniCredentials.showLastCoursesFullSyncDate
        ) {
            binding.syncInfoView.visible()

            binding.syncInfoView.setInfoText(
                when {
                    // This covers syncs up to one day old, inclusive. It shows whole
                    // hours, truncated: a sync 5.9 h ago shows "5".
                    Date().addDays(-1).time <= desiredUniCredentials.lastSuccessfulCoursesFullSync -> {
                        // Synced less than a day ago: show the elapsed hours
                        getString(
                            R.string.courses_fragment_sync_info_less_day,
                            ((Date().time - desiredUniCredentials.lastSuccessfulCoursesFullSync) / 1000 / 60 / 60).toString()
                        )
                    }
                    // Syncs from one day to three
                    // months old land here. The relative span has minute resolution.
                    desiredUniCredentials.lastSuccessfulCoursesFullSync > Date().addMonths(-3).time -> {
                        // A sync five days ago yields a relative span such as "5 days ago",
                        // lowercased at its first letter so it reads naturally inside the
                        // surrounding format string.
                        getString(
                            R.string.courses_fragment_sync_info_less_three_month,
                            DateUtils.getRelativeTimeSpanString(
                                desiredUniCredentials.lastSuccessfulCoursesFullSync,
                                Date().time,
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_NO_NOON
                            ).firstLetterLowercase()
                        )
                    }
                    else -> {
                        // Reached for syncs that are exactly three months old or older; the text
                        // gives no duration.
                        getString(R.string.courses_fragment_sync_info_more_three_month)
                    }
                }
            )
        } else {
            binding.syncInfoView.gone()
        }

    }

    override val analyticsScreenName = "Courses"
}

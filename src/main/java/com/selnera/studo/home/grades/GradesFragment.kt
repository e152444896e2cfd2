/*
 * Shows the user's grades in a list with a banner about the last sync and an overflow menu. The
 * adapter and popup menu are created when the view is lazily created. Each tap on the right icon
 * rebuilds the menu from the filter sections of grade-type ExamResult rows in Realm. A live Realm
 * query of UniCredentials feeds the sync banner, which is refreshed whenever that query changes
 * and again on resume. onDestroyView removes the listener and clears the adapter and menu
 * references, so the menu and adapter calls depend on onViewLazilyCreated having run first.
 */
package com.selnera.studo.home.grades

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeGradesFragmentBinding
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.FilterSection
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.firstLetterLowercase
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import java.util.Date

class GradesFragment : HomeFragment<HomeGradesFragmentBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeGradesFragmentBinding = HomeGradesFragmentBinding::inflate

    override val analyticsScreenName = "Grades"

    /**
     * Null before onViewLazilyCreated and after onDestroyView, while several calls below use !! on
     * it and assume the view is set up.
     */
    private var adapter: GradesAdapter? = null
    private var popUpMenu: PopupMenu? = null

    /**
     * Kept so its change listener can be removed in onDestroyView and the banner redrawn in
     * onResume.
     */
    private var uniCredentials: RealmResults<UniCredentials>? = null

    override fun title() = getString(R.string.title_grades)

    override fun iconRight() = IconAction(
        GoogleMaterial.Icon.gmd_more_vert,
        R.string.action_more,
        getColor(R.color.blue_primary),
        20,
    ) {
        showPopupMenu()
    }

    private fun showPopupMenu() {
        // If the popup does not exist yet or was cleared with the view, tapping the icon does
        // nothing.
        popUpMenu?.menu?.let { menu ->
            menu.clear()

            // Loads every ExamResult row and filters in Kotlin, comparing the stored type string
            // with the GRADE enum name.
            val gradeResults: List<ExamResult> = runRealm {
                where<ExamResult>().findAll()
                    .filter { it.type == ExamResult.Type.GRADE.name }
            }

            val gradeFilterSections = mutableListOf<FilterSection>()
            // Duplicates are kept on purpose so that the values can be grouped per section name
            // below.
            gradeResults.forEach { gradeFilterSections.addAll(it.filterSections) }

            val gradeFilterSectionNames = gradeFilterSections.map { it.sectionName }
            gradeFilterSectionNames.distinct().forEach { sectionName ->
                val filterSectionValues = gradeFilterSections
                    .filter { it.sectionName == sectionName }
                    .map { it.sectionValue }
                val filterSectionValuesDistinct = filterSectionValues.distinct()

                // A "filter by" entry appears only when a section has at least two different
                // values. For example, values A and A give one distinct value and no entry, while
                // A and B give an entry.
                if (filterSectionValuesDistinct.size > 1) {
                    menu.add(context?.getString(R.string.grades_filterBy, sectionName)).setOnMenuItemClickListener {
                        adapter!!.showGradeFilterDialog(sectionName)
                        true
                    }
                }
            }
            // The reset entry is offered only while the adapter reports active filters.
            if (adapter!!.areFiltersActive()) {
                menu.add(context?.getString(R.string.grades_resetFilters)).setOnMenuItemClickListener {
                    adapter!!.clearFilters()
                    true
                }
            }

            // Opens the settings screen directly at the management page for hidden grades.
            menu.add(context?.getString(R.string.grades_hideGrades)).setOnMenuItemClickListener {
                val activity = requireActivity()
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, SettingsActivity.Params.ManageHiddenGrades)
                activity.startActivity(intent, null)
                true
            }

            menu.add(context?.getString(R.string.fok_bugtracker)).setOnMenuItemClickListener {
                App.triggerSupport(requireContext(), true)
                true
            }
            // Shown only after all entries have been rebuilt for this tap.
            popUpMenu!!.show()
        }
    }


    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        withPullToRefresh(binding.refreshLayout)

        // The adapter receives the fragment and the recycler view, and it is handed the empty view
        // through withDataChangeListener.
        adapter = GradesAdapter(this, binding.recyclerView)
        adapter!!.withDataChangeListener(binding.emptyView)
        // The popup is anchored to the iconRight view, which is found in the host activity's decor
        // view, so mbActivity must be non-null here.
        popUpMenu = PopupMenu(
            requireContext(),
            mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.iconRight),
            0,
            0,
            R.style.Widget_PopupMenu_GradeFragment,
        )

        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.recyclerView.setHasFixedSize(true)

        binding.emptyView.text = getString(R.string.state_nogrades_message)

        binding.fab.apply {
            // The FAB's visibility is decided once, here, from the adapter and is not updated
            // again in this class.
            if (adapter!!.isGradeDistributionChartAvailable()) show() else hide()
            setImageDrawable(IconicsDrawable(context, GoogleMaterial.Icon.gmd_add).apply {
                colorRes = R.color.white
                sizeDp = 64
                paddingDp = 16
            })
            applyBottomNavigationBarMargin(false, true)
            setOnClickListener {
                val activity = requireActivity()
                val intent = Intent(activity, FragmentHostActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.NewGrade)
                activity.startActivity(intent, null)
            }
        }

        // Credentials with a successful exam results sync, oldest sync first
        val results = realm.where<UniCredentials>()
            .sort("lastSuccessfulExamResultsFullSync", Sort.ASCENDING)
            .greaterThan("lastSuccessfulExamResultsFullSync", 0)
            .findAll()

        // Draws the banner at once, and the listener keeps it in step with later Realm changes.
        // The greaterThan 0 condition excludes credentials that have never synced.
        updateSyncView(results)
        results.addChangeListener { credentials, _ -> updateSyncView(credentials) }
        uniCredentials = results
    }

    override fun onResume() {
        super.onResume()
        // Re-run so relative texts such as hour counts move forward with the clock even when the
        // data has not changed.
        uniCredentials?.let { updateSyncView(it) }
    }

    /**
     * Update sync info view according to [credentials]
     * 1. If there are no credentials or the sync date should not be shown -> hide view
     * 2. Last sync 1 to 2 days ago -> hours since the last sync
     * 3. Last sync within the last 3 months -> relative time of the last sync
     * 4. Older -> "a long time ago" text
     */
    private fun updateSyncView(credentials: RealmResults<UniCredentials>) {
        // Because of the ascending sort, this is the credential with the oldest successful sync.
        // An empty result gives null, and the banner is hidden.
        val credential = credentials.firstOrNull()

        if (credential?.showLastExamResultsFullSyncDate == true) {
            binding.syncInfoView.visible()
            // Example: a sync 30 hours ago lies between 48 and 24 hours back, so the first branch
            // applies. A sync 10 hours or 10 days ago falls to the relative-time branch, because
            // the first branch only covers 1 to 2 days.
            binding.syncInfoView.setInfoText(
                when {
                    // 1 to 2 day(s)
                    Date().addDays(-2).time <= credential.lastSuccessfulExamResultsFullSync &&
                            credential.lastSuccessfulExamResultsFullSync <= Date().addDays(-1).time -> {
                        // Milliseconds are converted to whole hours by integer division, so 30.9
                        // hours shows as 30.
                        val numHours = (Date().time - credential.lastSuccessfulExamResultsFullSync) / 60 / 60 / 1000
                        getString(R.string.grades_syncinfo_before_x_hours, numHours.toString())
                    }
                    // Within the last 3 months
                    credential.lastSuccessfulExamResultsFullSync > Date().addMonths(-3).time -> {
                        // The relative span uses minute resolution, and its first letter is
                        // lowercased so it fits inside the surrounding sentence.
                        val dateString = DateUtils.getRelativeTimeSpanString(
                            credential.lastSuccessfulExamResultsFullSync,
                            Date().time,
                            DateUtils.MINUTE_IN_MILLIS,
                            512,
                        ).firstLetterLowercase()
                        getString(R.string.grades_syncinfo_before_x, dateString)
                    }
                    // More than 3 months
                    else -> getString(R.string.grades_syncinfo_before_a_long_time)
                }
            )
        } else {
            binding.syncInfoView.gone()
        }
    }

    override fun onDestroyView() {
        // The listener is detached before the reference is cleared so no callback touches the
        // destroyed binding. The view-bound fields are dropped before super runs.
        uniCredentials?.removeAllChangeListeners()
        uniCredentials = null
        adapter = null
        popUpMenu = null
        super.onDestroyView()
    }

}

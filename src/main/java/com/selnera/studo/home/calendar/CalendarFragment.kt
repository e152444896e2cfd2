/*
 * Hosts the calendar screen: a child fragment in calendarRootFragment shows a week, schedule or
 * exam view. The view is first picked from App.settings.selectedCalendarMode and later swapped
 * from the toolbar popup menu, which also writes the new mode back to settings. The host talks to
 * whichever child is attached only through the CalendarView interface, so the popup, the add
 * button, preference changes and deep links need not know the concrete type. A live Realm query
 * over UniCredentials drives a banner saying when the calendar last fully synced.
 * onViewLazilyCreated sets up the child, banners, button, popup and listeners in one pass, and
 * onDestroyView removes the preference listener and Realm callbacks registered there.
 */
package com.selnera.studo.home.calendar

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.databinding.HomeCalendarHolderFragmentBinding
import com.selnera.studo.db.FaqElement
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.calendarSchedule.CalendarScheduleFragment
import com.selnera.studo.home.calendar.calendarWeek.CalendarWeekFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.SettingsCalendarFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.firstLetterLowercase
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getTextView
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.showWithLog
import com.selnera.studo.util.mb.extensions.visible
import io.realm.RealmResults
import io.realm.Sort
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The child is never kept in a field but looked up by container id each time, so every method
 * works on the fragment that is currently in the container.
 */
class CalendarFragment : HomeFragment<HomeCalendarHolderFragmentBinding>() {

    // Lets the current calendar view refresh when one of these settings changes
    private val sharedPreferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "26" && App.settings.isPro
                || key == "93"
                || key == "118"
                || key == "131"
            ) {
                // Only the keys listed above trigger a refresh, and key "26" counts only while
                // App.settings.isPro is true; with no child attached nothing happens.
                getCurrentFragment()?.onProStateChanged()
            }
        }
    /**
     * Holds a deep link that arrived while no child was in the container;
     * handleDeeplinkIfNecessary replays it once and then clears it, so it is never delivered
     * twice.
     */
    private var deeplinkToHandle: Map<String, String>? = null
    /**
     * The three view-mode items are kept so iconRight can tick the one matching the current child
     * just before the menu opens.
     */
    private var weekViewItem: MenuItem? = null
    private var scheduleViewItem: MenuItem? = null
    private var examViewItem: MenuItem? = null
    private var groupsItem: MenuItem? = null
    private var hiddenEventsItem: MenuItem? = null
    private var settingsItem: MenuItem? = null

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarHolderFragmentBinding =
        HomeCalendarHolderFragmentBinding::inflate

    override val analyticsScreenName: String
        get() = "Calendar holder fragment"

    private var popUpMenu: PopupMenu? = null
    /**
     * Builds the overflow menu once per view creation, anchored to the toolbar's right icon found
     * in the activity window, so that icon must already exist. The FAQ entries and the groups
     * item's visibility are fixed at this moment and change only when the view is created again.
     */
    private fun createPopUpMenu() {
        val iconToolbarRight =
            mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.icon_right)

        popUpMenu = PopupMenu(
            requireContext(),
            iconToolbarRight,
            0,
            0,
            R.style.PopupMenuStyle
        )?.apply {

            menu.apply {
                // Scrolling is left to the child; with no child attached the click is still
                // reported as handled but does nothing.
                add(getString(R.string.timetable_popup_today)).setOnMenuItemClickListener {
                    getCurrentFragment()?.scrollToToday()
                    return@setOnMenuItemClickListener true
                }

                // Group 1 holds the three view modes; setGroupCheckable below makes the group
                // exclusive, so ticking one of them unticks the other two.
                weekViewItem = add(
                    /* groupId = */ 1,
                    /* itemId = */ 2,
                    /* order = */ 0,
                    /* title = */ getString(R.string.timetable_popup_week)
                ).apply {
                    isChecked = false
                    setOnMenuItemClickListener {
                        // The mode is saved before the swap so that onViewLazilyCreated restores
                        // this same view the next time the screen is built.
                        App.settings.selectedCalendarMode = CalendarMode.Week
                        replaceFragment(
                            fragment = CalendarWeekFragment().apply {
                                // Any CalendarScheduleFragment child supplies its date, including
                                // the exam view because it uses the same class; when a week child
                                // is current, this stays null.
                                initialValiDate = (getCurrentFragment() as? CalendarScheduleFragment)?.currentlyDisplayedDate
                            },
                            replaceRootId = R.id.calendarRootFragment
                        )
                        return@setOnMenuItemClickListener true
                    }
                }

                scheduleViewItem = add(
                    1, 3, 0, getString(R.string.timetable_popup_schedule)
                ).apply {
                    isChecked = false
                    setOnMenuItemClickListener {
                        App.settings.selectedCalendarMode = CalendarMode.Schedule
                        replaceFragment(
                            CalendarScheduleFragment()
                                .apply {
                                    arguments = Bundle().apply {
                                        putParcelable("params", CalendarScheduleFragment.Params(false))
                                    }
                                    // Only a week child hands over its date; switching from the
                                    // exam view passes null.
                                    initialValiDate = (getCurrentFragment() as? CalendarWeekFragment)?.currentlyDisplayedDate
                                },
                            R.id.calendarRootFragment
                        )
                        return@setOnMenuItemClickListener true
                    }
                }

                examViewItem = add(
                    1, 4, 0, getString(R.string.exams)
                ).apply {
                    isChecked = false
                    setOnMenuItemClickListener {
                        // Users without pro get the upgrade dialog instead, and both the saved
                        // mode and the child stay unchanged; the click is still reported as
                        // handled.
                        if (App.settings.isPro) {
                            App.settings.selectedCalendarMode = CalendarMode.Exams
                            replaceFragment(
                                CalendarScheduleFragment().apply {
                                    arguments = Bundle().apply {
                                        putParcelable("params", CalendarScheduleFragment.Params(true))
                                    }
                                },
                                R.id.calendarRootFragment
                            )
                        } else {
                            DialogManager.showGoProDialog(
                                mbActivity!!,
                                R.string.calendar_exams_settings_pro_info_text
                            )
                        }
                        return@setOnMenuItemClickListener true
                    }
                }

                // The third argument makes the group exclusive, so at most one view mode shows as
                // checked.
                setGroupCheckable(1, true, true)

                groupsItem = add(getString(R.string.calendar_groups)).apply {
                    // Visibility is decided once, when the menu is built, and is not checked again
                    // while the menu lives.
                    isVisible = SettingsCalendarFragment.shouldShowGroupsSettings()
                    setOnMenuItemClickListener {
                        mbActivity?.let { activity ->
                            activity.startActivity(
                                Intent(activity, SettingsActivity::class.java).apply {
                                    putExtra(MbActivity.PARAMS, SettingsActivity.Params.CalendarGroups)
                                },
                                null
                            )
                        }
                        true
                    }
                }

                hiddenEventsItem = add(getString(R.string.manage_hidden_calendar_events)).apply {
                    setOnMenuItemClickListener {
                        mbActivity?.let { activity ->
                            activity.startActivity(
                                Intent(activity, SettingsActivity::class.java).apply {
                                    putExtra(MbActivity.PARAMS, SettingsActivity.Params.CalendarHiddenEvents)
                                },
                                null
                            )
                        }
                        true
                    }
                }

                // Only FAQ entries in the calendar section that have a non-empty menu title get an
                // item, added in the order Realm returns them and placed between hidden events and
                // settings.
                val optionsMenuFaqElements = realm
                    .where(FaqElement::class.java)
                    .equalTo("settingsSection", "calendar")
                    .and()
                    .notEqualTo("optionsMenuTitle", "")
                    .findAll()

                for (faqElement in optionsMenuFaqElements) {
                    // The link is read per element inside the loop, so each menu item opens its
                    // own FAQ page.
                    val deepLink = faqElement.deeplinkUrl
                    menu.add(faqElement.optionsMenuTitle).setOnMenuItemClickListener {
                        MbLog.info("Open Faq: $deepLink")
                        WebFragment.open(
                            requireContext(),
                            deepLink,
                            false
                        )
                        return@setOnMenuItemClickListener true
                    }
                }

                settingsItem = add(getString(R.string.settings)).apply {
                    setOnMenuItemClickListener {
                        mbActivity?.let { activity ->
                            activity.startActivity(
                                Intent(activity, SettingsActivity::class.java).apply {
                                    putExtra(MbActivity.PARAMS, SettingsActivity.Params.CalendarSettings)
                                },
                                null
                            )
                        }
                        true
                    }
                }

                add(getString(R.string.at_status_give_supphi_plugin)).apply {
                    setOnMenuItemClickListener {
                        App.triggerSupport(requireContext(), true)
                        return@setOnMenuItemClickListener true
                    }
                }
            }
        }
    }

    /**
     * Before the popup opens, the item for the child's calendarViewType is ticked; with no child,
     * no item is ticked. The popup appears only if createPopUpMenu has already run.
     */
    override fun iconRight() = IconAction(
        icon = GoogleMaterial.Icon.gmd_more_vert,
        description = R.string.content_description_navigation_burger_menu,
        colorInt = R.color.uniSTUDO.getColor(),
        padding = 20
    ) {
        runOnUiThreadIfAttached {
            when (getCurrentFragment()?.calendarViewType) {
                CalendarMode.Week -> weekViewItem?.isChecked = true
                CalendarMode.Schedule -> scheduleViewItem?.isChecked = true
                CalendarMode.Exams -> examViewItem?.isChecked = true
                null -> {}
            }
            popUpMenu?.show()
        }
    }

    override fun onDestroyView() {
        // Undoes what onViewLazilyCreated registered, so preference and Realm callbacks stop
        // calling into a view binding that no longer exists.
        App.settings.unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener)
        uniCredentials?.removeAllChangeListeners()
        uniCredentials = null
        super.onDestroyView()
    }

    /**
     * Gives null when the child manager is unavailable, when the container is empty, or when its
     * fragment does not implement CalendarView.
     */
    private fun getCurrentFragment(): CalendarView? =
        safeChildFragmentManager?.findFragmentById(R.id.calendarRootFragment) as? CalendarView

    override fun onResume() {
        super.onResume()

        // The sync text is rebuilt here because the hour count and the relative time depend on the
        // current clock, not only on changes in Realm.
        uniCredentials?.let { results ->
            updateSyncView(results)
        }

        (getCurrentFragment() as? CalendarScheduleFragment)?.invalidateCurrentTimeIndicator()
    }

    private var uniCredentials: RealmResults<UniCredentials>? = null

    /**
     * Of the children, only the week view is told about theme changes.
     */
    override fun onThemeChange() {
        super.onThemeChange()

        (getCurrentFragment() as? CalendarWeekFragment)?.onThemeChange()
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the child for the saved mode. No pro check is made here, so a saved exam mode
        // opens the exam view directly.
        when (App.settings.selectedCalendarMode) {
            CalendarMode.Week -> {
                replaceFragment(
                    fragment = CalendarWeekFragment(),
                    replaceRootId = R.id.calendarRootFragment
                )
            }
            CalendarMode.Schedule -> {
                replaceFragment(
                    fragment = CalendarScheduleFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("params", CalendarScheduleFragment.Params(false))
                        }
                    },
                    replaceRootId = R.id.calendarRootFragment
                )
            }
            CalendarMode.Exams -> {
                replaceFragment(
                    fragment = CalendarScheduleFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("params", CalendarScheduleFragment.Params(true))
                        }
                    },
                    replaceRootId = R.id.calendarRootFragment
                )
            }
        }

        // Sorting ascending puts the credential with the oldest last full sync first, and that is
        // the one updateSyncView reports; the change listener re-renders the banner whenever the
        // query results change.
        uniCredentials = realm.where<UniCredentials>(UniCredentials::class.java)
            .equalTo("showLastCalendarFullSyncDate", true)
            .sort("lastSuccessfulCalendarFullSync", Sort.ASCENDING)
            .findAll()
            .apply {
                updateSyncView(this)
                addChangeListener { results, _ ->
                    updateSyncView(results)
                }
            }

        binding.fab.apply {
            // Remote config only decides whether the button is shown; the icon and click handler
            // are set in either case.
            if (App.isRemoteConfigEnabled("calendarAddEventButton")) {
                show()
            } else {
                hide()
            }

            setImageDrawable(
                IconicsDrawable(context, GoogleMaterial.Icon.gmd_add).apply {
                    colorRes = R.color.white
                    sizeDp = 64
                    paddingDp = 16
                }
            )
            setOnClickListener {
                val activity = requireActivity()
                activity.startActivity(
                    Intent(activity, FragmentHostActivity::class.java).apply {
                        putExtra(
                            MbActivity.PARAMS,
                            FragmentHostActivity.Params.NewEvent(
                                startValiDate = (getCurrentFragment())?.initialEventCreationValiDate,
                                tagEventAsExam = (getCurrentFragment())?.calendarViewType == CalendarMode.Exams
                            )
                        )
                    },
                    null
                )
            }
            // With the navigation bar at the top and no home ad available, the button gets the
            // bottom navigation bar margin; in every other case it gets a fixed 16dp bottom
            // margin.
            MbAd.addChangeListener(this@CalendarFragment) {
                if (App.settings.navigationBarStyle == NavigationBarStyle.TOP && !MbAd.isHomeAdAvailable()) {
                    binding.fab.applyBottomNavigationBarMargin()
                } else {
                    binding.fab.setMargins(bottom = 16.dpToPx())
                }
            }
        }

        updateTimezoneInfoBanner()

        createPopUpMenu()

        // Called after the child transaction is queued; the replay goes through delegateDeeplink,
        // which looks up the child only in a later UI-thread task.
        handleDeeplinkIfNecessary()

        // Registered last, and paired with the unregister call in onDestroyView.
        App.settings.registerOnSharedPreferenceChangeListener(sharedPreferencesListener)
    }

    private fun updateSyncView(results: RealmResults<UniCredentials>) {
        // The banner is hidden when no credential matches the query or when the first one has its
        // flag off; otherwise the text depends on the age of the oldest sync.
        results.firstOrNull()?.let { first ->
            if (first.showLastCalendarFullSyncDate) {
                binding.syncInfoView.apply {
                    visible()

                    setInfoText(
                        if (
                            Date().addDays(-2).time <= first.lastSuccessfulCalendarFullSync
                            && first.lastSuccessfulCalendarFullSync <= Date().addDays(-1).time
                        ) {
                            getString(
                                R.string.home_calendar_synchronization_time_last_sync,
                                ((Date().time - first.lastSuccessfulCalendarFullSync) / 60 / 60 / 1000).toString()
                            )
                        } else if (first.lastSuccessfulCalendarFullSync > Date().addMonths(-3).time) {
                            // Minute resolution is used, and the span's first letter is lowercased
                            // so it can sit inside the surrounding sentence.
                            getString(
                                R.string.home_calendar_synchronization_time_last_sync_at,
                                DateUtils.getRelativeTimeSpanString(
                                    first.lastSuccessfulCalendarFullSync,
                                    Date().time,
                                    DateUtils.MINUTE_IN_MILLIS,
                                    DateUtils.FORMAT_NO_NOON
                                ).firstLetterLowercase()
                            )
                        } else {
                            getString(R.string.home_calendar_synchronization_time_never)
                        }
                    )
                }
                return
            }
        }

        binding.syncInfoView.gone()
    }

    private fun updateTimezoneInfoBanner() {
        // rawOffset leaves out daylight saving, so only the standard offsets are compared. A
        // device on UTC+1 matches Vienna's 3,600,000 ms and hides the banner, while a device on
        // UTC+0 shows it.
        val deviceOffset = Calendar.getInstance().timeZone.rawOffset
        val viennaOffset = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna")).timeZone.rawOffset

        if (deviceOffset != viennaOffset) {
            binding.timezoneInfoBanner.visible()
            binding.timezoneInfoBanner.text = getString(R.string.calendar_timezone_banner)
        } else {
            binding.timezoneInfoBanner.gone()
        }
    }

    /**
     * Swaps the child with a fade. If the state has already been saved, commit throws
     * IllegalStateException; that is logged and the swap is skipped, so the previous child stays
     * in place.
     */
    private fun replaceFragment(fragment: Fragment, replaceRootId: Int) {
        safeChildFragmentManager!!.beginTransaction().apply {
            setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out
            )
            replace(replaceRootId, fragment)
            try {
                commit()
            } catch (e: IllegalStateException) {
                MbLog.error("Skip commit(). Fragment '$fragment' could not be commited due saveInstanceState has already been called!")
            }
        }
    }

    private fun handleDeeplinkIfNecessary() {
        deeplinkToHandle?.let {
            delegateDeeplink(it)
            deeplinkToHandle = null
        }
    }

    fun delegateDeeplink(userInfos: Map<String, String>) {
        // The zero-delay post moves the child lookup into a later UI-thread task; if no child is
        // found then, the map is kept for handleDeeplinkIfNecessary.
        runDelayedOnUiThread(0) {
            when (val currentFragment = getCurrentFragment()) {
                null -> deeplinkToHandle = userInfos
                is CalendarWeekFragment -> currentFragment.handleDeeplink(userInfos)
                is CalendarScheduleFragment -> {
                    var scheduleFragment: CalendarScheduleFragment = currentFragment
                    // Deep links are handled in the regular schedule view, so an exam child is
                    // first replaced with a non-exam one; the new fragment receives the link right
                    // after its replacement is requested.
                    if (currentFragment.params?.isExamView == true) {
                        scheduleFragment = CalendarScheduleFragment().apply {
                            arguments = Bundle().apply {
                                putParcelable("params", CalendarScheduleFragment.Params(false))
                            }
                        }
                        replaceFragment(
                            scheduleFragment,
                            R.id.calendarRootFragment
                        )
                    }
                    scheduleFragment.handleDeeplink(userInfos)
                }
            }
        }
    }

    fun showReenableEventsSnackbar() {
        MbLog.info("Show reenable events snackbar")
        // The snackbar is anchored to the coordinator layout, and its action opens settings on the
        // page for managing hidden calendar events.
        Snackbar.make(
            /* view = */ binding.coordinatorLayout,
            /* text = */ getString(R.string.manage_hidden_calendar_events_snackbar, MbSysinfo.appName),
            /* duration = */ Snackbar.LENGTH_LONG
        ).apply {
            setAction(R.string.enable) {
                val activity = requireActivity()
                activity.startActivity(
                    Intent(activity, SettingsActivity::class.java).apply {
                        putExtra(MbActivity.PARAMS, SettingsActivity.Params.ManageHiddenCalendarEvents)
                    },
                    null
                )
            }
            setActionTextColor(R.color.success.getColor())
            getTextView().setTextColor(R.color.light.getColor())
        }.showWithLog()
    }

    private var title: String? = null
    /**
     * Falls back to calendar_name until updateCalendarNavigationItemTitle stores a custom title.
     */
    override fun title() = title ?: getString(R.string.calendar_name)

    /**
     * Stores the title for title(), posts the navigation item update to HomeActivity, and
     * refreshes the standard toolbar right away rather than in the posted task.
     */
    fun updateCalendarNavigationItemTitle(title: String) {
        this.title = title
        runDelayedOnUiThread(0) {
            (mbActivity as? HomeActivity)?.updateCalendarNavigationItemTitle(title)
        }
        (activity as HomeActivity).showAndUpdateStandardToolbar()
    }

    /**
     * The contract every calendar child implements, so this host can scroll, refresh, route deep
     * links and read dates without knowing the concrete fragment; all dates here are Int values.
     */
    interface CalendarView {
        fun scrollToToday()
        fun scrollToValiDate(valiDate: Int)
        fun onProStateChanged()
        val calendarViewType: CalendarMode
        val currentlyDisplayedDate: Int
        val initialEventCreationValiDate: Int
        fun handleDeeplink(deeplinkToHandle: Map<String, String>)
    }
}

/*
 * Builds the calendar settings screen, where each row is an included layout with a title, a
 * subtitle and sometimes a toggle. onViewLazilyCreated wires click handlers once, and onResume
 * rewrites every row's texts and switch states from App.settings. The color, group, hidden-events
 * and import rows replace this fragment with a sub-screen through MbActivity.addFragment. The
 * holidays row asks the backend through a retried request and stores the returned events in Realm.
 * The full-day-detection and striped-events rows flip a local setting first, then queue a request
 * that reports the new value.
 */
package com.selnera.studo.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsFragmentCalendarBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.FaqElementSettingsSection
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.settings.calendar.CalendarColorFragment
import com.selnera.studo.home.settings.calendar.CalendarGroupFragment
import com.selnera.studo.home.settings.calendar.CalendarHiddenEventsFragment
import com.selnera.studo.home.settings.calendarImport.CalendarImportFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.LegacyJsonHandler
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbSwitch
import org.json.JSONObject

class SettingsCalendarFragment : HomeFragment<SettingsSettingsFragmentCalendarBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> SettingsSettingsFragmentCalendarBinding =
        SettingsSettingsFragmentCalendarBinding::inflate

    override fun title(): String = getString(R.string.title_settings_calendar)

    companion object {
        // Loads every CalendarEvent, collects the distinct groupName values and returns true if
        // any non-empty one remains. For example, the names "A", "A" and "" reduce to {"A"}, so
        // the result is true, while events that all have "" give false.
        fun shouldShowGroupsSettings(): Boolean {
            return runRealm {
                var calendarEvents = where(CalendarEvent::class.java).findAll()
                val calendars = calendarEvents.map { it.groupName }.distinct().toMutableSet()
                // Events whose groupName is empty do not count toward showing the groups row.
                calendars.remove("")
                calendars.size > 0
            }
        }
    }

    /**
     * Runs on every return to this screen, so changes made in a sub-screen or by a finished
     * holiday request appear without rebuilding the view.
     */
    override fun onResume() {
        super.onResume()
        updateColorUi(binding.colors.root)
        updateGroupUi(binding.groups.root)
        updateHiddenUi(binding.hidden.root)
        updateShowHolidayUi(binding.showHolidays.root)
        updateCalendarImportUi(binding.importCalendar.root)
        updateFulldayDetectionUi(binding.fulldayDetection.root)
        updateStripedEventsUi(binding.stripedEvents.root)
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.colors.root.setOnClickListener {
            // Only pro users reach the color screen; everyone else gets the upgrade dialog
            // instead.
            if (App.settings.isPro) {
                (activity as MbActivity).addFragment(
                    CalendarColorFragment::class.java.getDeclaredConstructor().newInstance(),
                    addToBackStack = true,
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                    sharedElements = emptyList()
                )
            } else DialogManager.showGoProDialog(mbActivity!!)
        }

        binding.groups.root.apply {
            setOnClickListener {
                (activity as MbActivity).addFragment(
                    CalendarGroupFragment::class.java.getDeclaredConstructor().newInstance(),
                    addToBackStack = true,
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                    sharedElements = emptyList()
                )
            }
            // Visibility is decided once here, from current Realm data; onResume does not recheck
            // it.
            if (shouldShowGroupsSettings()) {
                visible()
            } else {
                gone()
            }
        }

        binding.hidden.root.setOnClickListener {
            (activity as MbActivity).addFragment(
                CalendarHiddenEventsFragment::class.java.getDeclaredConstructor().newInstance(),
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }

        binding.showHolidays.root.apply {
            // Hide this option when remote config setting "hideCalendarHolidaysSettings" is present.
            if (App.isRemoteConfigEnabled("hideCalendarHolidaysSettings")) {
                gone()
            } else {
                // The handler is attached only when the row is not hidden by remote config.
                setOnClickListener {
                    // Requests the opposite of calendarHolidaysEnabled; the switch itself follows
                    // calendarHolidaysColor, which changes only after a verified response.
                    enableHolidays(!App.settings.calendarHolidaysEnabled)
                    // Re-renders right away from unchanged settings, so the switch keeps its old
                    // state while the request runs.
                    updateShowHolidayUi(this)
                }
            }
        }

        binding.importCalendar.root.setOnClickListener {
            (activity as MbActivity).addFragment(
                CalendarImportFragment::class.java.getDeclaredConstructor().newInstance(),
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }

        binding.fulldayDetection.root.apply {
            setOnClickListener {
                // The setting is flipped before the UI update so the toggle reads the new value.
                App.settings.calendarFulldayDetection = !App.settings.calendarFulldayDetection
                updateFulldayDetectionUi(this)
                // Appending a space to the first stored event commits a Realm write on
                // CalendarEvent data, so observers of those results are notified and can redraw
                // with the new setting; with no events stored, nothing is written.
                runRealmTransaction {
                    where(CalendarEvent::class.java).findFirst()?.let {
                        it.eventDescription = it.eventDescription + " "
                    }
                }
                val jsonObject: JSONObject = JSONObject().put("enabled", App.settings.calendarFulldayDetection)
                // The local setting is already changed; the backend is only told afterwards
                // through the queued request.
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/calendarFulldayDetection", jsonObject)
            }
        }

        binding.stripedEvents.root.apply {
            setOnClickListener {
                App.settings.calendarStripedEvents = !App.settings.calendarStripedEvents
                updateStripedEventsUi(this)
                val jsonObject: JSONObject = JSONObject().put("enabled", App.settings.calendarStripedEvents)
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/calendarStripedEvents", jsonObject)
            }
        }

        // FAQ section
        SettingsOverviewFragment.updateSettingsFaqs(this@SettingsCalendarFragment, FaqElementSettingsSection.calendar, binding.calendarSettingsLinearLayout)
        binding.calendarSettingsLinearLayout.applyBottomNavigationBarPadding()
    }

    /**
     * Shows the loading child, then runs a block under backoffExponential that returns true only
     * when verifyEnableHolidaysResponse accepts the reply. Only that success path hides the
     * indicator and applies the new switch state; nothing here resets the switcher when the block
     * returns false.
     */
    private fun enableHolidays(enable: Boolean) {
        showSwitcherLoadingIndicator()
        backoffExponential {
            val url = App.STUDO_BACKEND + "/api/v1/settings/calendarHolidays"
            MbLog.debug("Enable: $enable")
            // Sends {"enabled": enable} and gets the raw body back as a possibly null string.
            val response = App.networkManager.getRaw(url, JSONObject().apply { put("enabled", enable) })

            if (verifyEnableHolidaysResponse(response)) {
                hideSwitcherLoadingIndicatorAndApplyCheck(enable)
                true
            } else {
                false
            }
        }
    }

    private fun hideSwitcherLoadingIndicatorAndApplyCheck(enable: Boolean) {
        // calendarHolidaysColor also serves as the on/off state: updateShowHolidayUi checks it as
        // the switch's checked state, so enabling stores a fixed non-empty color and disabling
        // stores "".
        if (enable) App.settings.calendarHolidaysColor = "ff7cb342"
        else App.settings.calendarHolidaysColor = ""

        // View access is posted to the UI thread and goes through bindingOrNull, so a result that
        // arrives after the view is destroyed touches nothing.
        runOnUiThread {
            // Child 0 holds the toggle, and child 1 is the loading indicator set by
            // showSwitcherLoadingIndicator.
            bindingOrNull?.showHolidays?.viewSwitcher?.displayedChild = 0
            bindingOrNull?.showHolidays?.toggle?.delayedCheck(enable)
        }
    }

    private fun showSwitcherLoadingIndicator() {
        runOnUiThread {
            bindingOrNull?.showHolidays?.viewSwitcher?.displayedChild = 1
        }
    }

    /**
     * Rejects a null or empty body, or one that Gson parses to null. Otherwise it posts the Realm
     * write to the UI thread and returns true at once, before that write has run.
     */
    private fun verifyEnableHolidaysResponse(response: String?): Boolean {
        MbLog.debug("Enable holiday response: $response")
        if (response == null || response == "") return false
        val enableHolidaysResponse = LegacyJsonHandler.gson.fromJson(response, EnableHolidaysResponse::class.java) ?: return false
        runOnUiThread {
            realm.executeTransaction { transactionRealm ->
                if (enableHolidaysResponse.events.isEmpty()) {
                    transactionRealm.where(CalendarEvent::class.java).equalTo("feedId", CalendarEvent.HOLIDAY_ID).findAll().deleteAllFromRealm()
                } else {
                    enableHolidaysResponse.events.forEach { event ->
                        transactionRealm.insertOrUpdate(event)
                    }
                }
            }
        }
        return true
    }

    private fun updateColorUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_settings_color)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_settings_calendar_color)
    }

    private fun updateGroupUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_notification_groups)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_notification_calendar_groups)
    }

    private fun updateHiddenUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_settings_hidden_entries)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_settings_calendar_hidden_entries)
    }

    private fun updateShowHolidayUi(view: View) {
        view.findViewById<MbSwitch>(R.id.toggle).apply {
            // The checked state comes from whether a holiday color is stored, not from
            // calendarHolidaysEnabled.
            isChecked = App.settings.calendarHolidaysColor != ""
            isDelayed = true
        }
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_settings_holidays)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_settings_holidays)
    }

    private fun updateCalendarImportUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.title_settings_calendar_import)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.subtitle_settings_calendar_import)
    }

    private fun updateFulldayDetectionUi(view: View) {
        // Forces the row visible on every refresh; this code hides it nowhere else.
        view.visible()
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_settings_calendar_fullday_detection)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_settings_calendar_fullday_detection)
        // Reads the setting that the click handler has just flipped, so the switch matches after
        // each tap.
        view.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.calendarFulldayDetection
    }

    private fun updateStripedEventsUi(view: View) {
        // Like the full-day row, this row is always shown and its switch mirrors the stored flag.
        view.visible()
        view.findViewById<TextView>(R.id.title).text = getString(R.string.subtitle_settings_calendar_striped_events)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.content_settings_calendar_striped_events)
        view.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.calendarStripedEvents
    }

    /**
     * Reports the generic "Settings" name rather than a calendar-specific one.
     */
    override val analyticsScreenName = "Settings"

}

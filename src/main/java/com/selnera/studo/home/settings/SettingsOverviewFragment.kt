/*
 * Builds the settings overview screen: each row opens a sub-screen, flips a preference in
 * App.settings, or shows a MaterialDialog picker whose choice is saved locally and, for some rows,
 * also queued to the backend through App.networkDispatcher. onViewLazilyCreated attaches all click
 * handlers once, while onResume refills every row's title, subtitle, switch state and visibility
 * from App.settings and Realm, so values changed on screens opened from here appear when the user
 * comes back. Several rows are shown only when a NavigationItem of a matching type exists in
 * Realm. The companion object holds logout, SMS-number and FAQ helpers that take their activity,
 * fragment or layout as parameters rather than reading this fragment's state.
 */
package com.selnera.studo.home.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.selnera.studo.BuildConfig
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.DarkMode
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorFragment
import com.selnera.studo.databinding.SettingsSettingsFragmentHeaderItemBinding
import com.selnera.studo.databinding.SettingsSettingsFragmentOverviewBinding
import com.selnera.studo.db.ColorTheme
import com.selnera.studo.db.Course
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.FaqElement
import com.selnera.studo.db.FaqElementSettingsSection
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.grades.HiddenGradesFragment
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedTabsFragment
import com.selnera.studo.home.settings.bookmarks.BookmarksOverviewFragment
import com.selnera.studo.home.settings.linkedunis.LinkedUnisFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.FragmentHostActivity.Params
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbActivity.FragmentTransactionMethod
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.toast
import org.json.JSONObject

/**
 * Settings home screen; its layout comes from the generated overview binding, and each setting is
 * an included row reached as binding.<row>.root.
 */
class SettingsOverviewFragment : HomeFragment<SettingsSettingsFragmentOverviewBinding>() {
    /**
     * Points at the generated binding's inflate function, whose (inflater, parent, attachToParent)
     * signature matches this property's type.
     */
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> SettingsSettingsFragmentOverviewBinding = SettingsSettingsFragmentOverviewBinding::inflate

    /**
     * Shows the calendar, course-order and hidden-grades rows only if Realm holds at least one
     * NavigationItem of type "calendar", "courses" or "grade" respectively. onResume calls it
     * after all update methods, so this decides those three rows' final visibility.
     */
    private fun hideIrrelevantSettings() {
        // Copied into a local before entering runRealm, whose lambda runs with the Realm as
        // receiver, so the binding is read once from the fragment.
        val binding = binding

        runRealm {
            if (where(NavigationItem::class.java).equalTo("type", "calendar").count() > 0) binding.calendar.root.visible() else binding.calendar.root.gone()
            if (where(NavigationItem::class.java).equalTo("type", "courses").count() > 0) binding.courseOrder.root.visible() else binding.courseOrder.root.gone()
            if (where(NavigationItem::class.java).equalTo("type", "grade").count() > 0) binding.hiddenGrades.root.visible() else binding.hiddenGrades.root.gone()
        }
    }

    /**
     * Suppresses the lint warning about ignored return values, such as the dialog returned by
     * MaterialDialog.show in the handlers below.
     */
    @SuppressLint("CheckResult")
    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.manageUniversities.root.setOnClickListener {
            (activity as MbActivity).addFragment(LinkedUnisFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace)
            // Sets the app-wide invalidateNavigation flag whenever the linked-universities screen
            // is opened from here.
            App.instance.invalidateNavigation = true
        }

        val backgroundSyncItem = binding.backgroundSync.root

        // Three cases: without pro the upgrade dialog is shown and nothing changes; with sync off
        // a confirmation dialog turns it on through toggleBackgroundSync; with sync on an interval
        // picker is shown instead.
        binding.backgroundSync.toggleItemContent.setOnClickListener {
            if (!App.settings.isPro) {
                DialogManager.showGoProDialog(mbActivity!!)
                return@setOnClickListener
            }

            if (!App.settings.backgroundSyncEnabled) {
                MaterialDialog(requireContext()).show {
                    title(R.string.settings_background_sync_enable_title)
                    message(R.string.settings_background_sync_enable_description)
                    negativeButton(R.string.Cancel)
                    positiveButton(R.string.Activate) { toggleBackgroundSync(backgroundSyncItem) }
                }
            } else {
                // Allowed intervals in hours. Example: a stored fakeSyncInterval of 24 gives
                // selectedIndex 2, so the third row is preselected; picking index 3 stores 48 and
                // the subtitle is rebuilt from every_X_hours with 48. A stored value not in this
                // list gives indexOf −1, and no row is preselected.
                val choices = listOf(6, 12, 24, 48)
                val items = choices.map { getString(R.string.every_X_hours, it) }
                val selectedIndex = choices.indexOf(App.settings.fakeSyncInterval)

                MaterialDialog(requireContext()).show {
                    title(R.string.settings_background_sync_interval_title)
                    listItemsSingleChoice(items = items, initialSelection = selectedIndex) { _, index, _ ->
                        App.settings.fakeSyncInterval = choices[index]
                        updateBackgroundSyncUi(backgroundSyncItem)
                    }
                    // The message is two formatted strings joined by a space; html links inside it
                    // open in WebFragment within the app.
                    message(text = App.instance.getString(R.string.settings_background_sync_interval_description, MbSysinfo.appName) + " " + App.instance.getString(R.string.settings_background_sync_interval_description_common_notifications)) {
                        html {
                            WebFragment.open(requireContext(), it, false)
                        }
                    }
                    applyMaterialDialogThemeColors()
                }
            }
        }
        // Tapping the switch area calls toggleBackgroundSync directly, without the pro check or
        // dialogs used by the row content above.
        binding.backgroundSync.viewSwitcher.setOnClickListener {
            toggleBackgroundSync(backgroundSyncItem)
        }

        // Like most rows here, this replaces the current fragment in the host MbActivity and adds
        // it to the back stack, so Back returns to this overview and onResume refreshes the rows.
        binding.notifications.root.setOnClickListener { (activity as MbActivity).addFragment(SettingsNotificationFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        binding.newsFeed.root.setOnClickListener {
            val params = CustomizeNewsFeedTabsFragment.Params(selectedViewType = CustomizeNewsItem.ViewType.Organizations)
            (activity as MbActivity).addFragment(CustomizeNewsFeedTabsFragment().apply { arguments = Bundle().apply { putParcelable("params", params) } }, addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace)
        }
        binding.mail.root.setOnClickListener { (activity as MbActivity).addFragment(SettingsMailFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        binding.calendar.root.setOnClickListener { (activity as MbActivity).addFragment(SettingsCalendarFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        // Routes through the app's in-app deeplink handler with a chat start screen rather than
        // pushing a fragment.
        binding.chat.root.setOnClickListener { App.performInAppDeeplinkWith(this, "moshbitstudo://v1?startScreen=chat&channel=settings_channel") }
        binding.webCredentials.root.setOnClickListener { (activity as MbActivity).addFragment(SettingsWebCredentialFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        binding.smsAuth.root.setOnClickListener {
            // Shared with other screens through the companion object; see performSmsNumberChange
            // for the guest and existing-number cases.
            performSmsNumberChange(requireActivity())
        }
        val courseOrder = binding.courseOrder.root
        courseOrder.setOnClickListener {
            // Flips the stored ascending flag first, so updateCourseOrderUi and the JSON below
            // both read the new value.
            App.settings.courseSectionOrderAscending = !App.settings.courseSectionOrderAscending
            updateCourseOrderUi(courseOrder)

            // Force refresh to trigger an update of the bindings
            runRealmTransaction {
                where(Course::class.java).findFirst()?.let { it.subtitle = it.subtitle + " " }
            }

            // The new ascending flag is sent as {"ascending": true|false} to the
            // course-section-order settings endpoint, queued on App.networkDispatcher, after the
            // local change.
            val json = JSONObject()
                .put("ascending", App.settings.courseSectionOrderAscending)
            App.networkDispatcher.enqueueRaw(
                url = App.STUDO_BACKEND + "/api/v1/settings/courseSectionOrder",
                jsonObj = json,
            )
        }

        // If any non-temporary UniCredentials enforces the app lock, the PIN and biometric rows
        // are hidden and get no listeners; onResume never changes their visibility afterwards.
        if (realm.where(UniCredentials::class.java).equalTo("temporary", false)
            .equalTo("enforceAppLock", true)
            .findFirst() != null
        ) {
            binding.pin.root.gone()
            binding.biometric.root.gone()
        } else {
            binding.pin.root.visible()
            binding.biometric.root.visible()

            // With no PIN stored the host activity opens the set-PIN screen, otherwise the
            // disable-PIN screen; onResume then updates the switch from App.settings.pin.
            binding.pin.root.setOnClickListener {
                if (App.settings.pin == null) {
                    requireActivity().startActivity(Intent(requireActivity(), FragmentHostActivity::class.java).putExtra(MbActivity.PARAMS, Params.SetPin))
                } else {
                    requireActivity().startActivity(Intent(requireActivity(), FragmentHostActivity::class.java).putExtra(MbActivity.PARAMS, Params.DisablePin))
                }
            }
            val biometricItem = binding.biometric.root

            // BIOMETRIC_WEAK accepts any enrolled biometric of weak class or stronger; every
            // result other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, hides
            // the biometric row.
            when (BiometricManager.from(requireContext()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    biometricItem.setOnClickListener {
                        // Biometric unlock is only toggled while a PIN exists; otherwise the
                        // dialog below offers to set one first.
                        if (App.settings.pin != null) {
                            App.settings.biometricAuthenticationEnabled = !App.settings.biometricAuthenticationEnabled
                            updateBiometricUi(biometricItem)
                        } else {
                            MaterialDialog(biometricItem.context).show {
                                message(R.string.settings_pin_lock_set_pin_hint)
                                title(R.string.settings_pin_lock_set_pin_title)
                                negativeButton {
                                    this.dismiss()
                                }
                                positiveButton(R.string.Enable) {
                                    // Started through the registered launcher so that, when the
                                    // PIN screen closes, setPinActivityResultLauncher can update
                                    // the biometric setting.
                                    setPinActivityResultLauncher.launch(
                                        Intent(requireContext(), FragmentHostActivity::class.java).putExtra(
                                            MbActivity.PARAMS,
                                            Params.SetPin
                                        )
                                    )
                                }
                                applyMaterialDialogThemeColors()
                            }
                        }
                    }
                }
                else -> {
                    binding.biometric.root.visibility = View.GONE
                }
            }
        }

        binding.hiddenGrades.root.setOnClickListener { (activity as MbActivity).addFragment(HiddenGradesFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        binding.bookmarks.root.setOnClickListener { (activity as MbActivity).addFragment(BookmarksOverviewFragment(), addToBackStack = true, transactionMethod = FragmentTransactionMethod.Replace) }
        val colorThemeItem = binding.colorTheme.root
        colorThemeItem.setOnClickListener {
            // Only themes are offered; the row itself is hidden by updateColorThemeUi when fewer
            // than two exist.
            val colorThemes = realm.where(ColorTheme::class.java).findAll()
            // Preselects the active theme; if none is active it falls back to the first theme
            // whose id ends with "-app", and if that is also missing the index stays −1 and no row
            // is preselected.
            val selectedIndex = colorThemes.indexOfFirst { it.active }.let { if (it == -1) colorThemes.indexOfFirst { colorTheme -> colorTheme.id.endsWith("-app") } else it }

            MaterialDialog(colorThemeItem.context).show {
                listItemsSingleChoice(
                    items = colorThemes.map { it.name },
                    initialSelection = selectedIndex,
                    selection = { _, index, _ ->
                        realm.executeTransaction {
                            // Re-queries the themes inside the transaction and marks exactly the
                            // one at the chosen index active, all others inactive; this maps index
                            // to theme only while the query returns the same order as the list
                            // shown in the dialog.
                            realm.where(ColorTheme::class.java).findAll().forEachIndexed { i, colorTheme ->
                                colorTheme.active = (i == index)
                            }
                        }
                        App.networkDispatcher.enqueueRaw(
                            url = App.STUDO_BACKEND + "/api/v1/settings/setColorTheme",
                            bodyMap = mapOf(
                                "colorThemeId" to colorThemes[index].id,
                            ),
                        )
                    }
                )
                applyMaterialDialogThemeColors()
            }
        }
        val darkModeItem = binding.darkMode.root
        // Rows are listed in enum order, so a DarkMode's ordinal is its row index and the chosen
        // index maps back to the same constant; for example ordinal 1 preselects the second row.
        val darkModeItems = DarkMode.values()

        darkModeItem.setOnClickListener {
            MaterialDialog(requireContext()).show {
                title(R.string.settings_dark_mode)
                listItemsSingleChoice(
                    items = darkModeItems.map { getString(it.stringRes) },
                    initialSelection = App.settings.selectedDarkMode.ordinal,
                    selection = { _, index, _ ->
                        App.settings.selectedDarkMode = darkModeItems[index]
                        updateDarkModeUi(darkModeItem)
                        App.applyDarkModeSettings()
                    }
                )
                applyMaterialDialogThemeColors()
            }
        }
        val navigationBarStyleItem = binding.navigationBarStyle.root
        // Same ordinal-to-index mapping as the dark-mode picker, using the NavigationBarStyle
        // enum.
        val navigationBarStyleItems = NavigationBarStyle.values()

        navigationBarStyleItem.setOnClickListener {
            MaterialDialog(requireContext()).show {
                title(R.string.settings_navigation_bar_style_title)
                listItemsSingleChoice(
                    items = navigationBarStyleItems.map { getString(it.stringRes) },
                    initialSelection = App.settings.navigationBarStyle.ordinal,
                    selection = { _, index, _ ->
                        App.settings.navigationBarStyle = navigationBarStyleItems[index]
                        updateNavigationStyleUi(navigationBarStyleItem)

                        App.networkDispatcher.enqueueRaw(
                            url = App.STUDO_BACKEND + "/api/v1/settings/navigationBarStyle",
                            jsonObj = JSONObject().apply {
                                // The enum constant's name is sent as the style value.
                                put("style", App.settings.navigationBarStyle.name)
                            },
                        )

                        val intent = Intent(requireContext(), HomeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        requireContext().startActivity(intent)
                        mbActivity?.finish()
                    }
                )
                applyMaterialDialogThemeColors()
            }
        }

        val aboutItem = binding.about.root

        aboutItem.setOnClickListener {
            AboutApp.showAboutAppScreen(requireContext())
        }

        // In debug builds, long-pressing the about row throws, which crashes the app.
        aboutItem.setOnLongClickListener {
            if (BuildConfig.DEBUG) throw IllegalStateException("Crash function")
            false
        }

        val manageDeviceSessionsItem = binding.manageDeviceSessions.root

        manageDeviceSessionsItem.setOnClickListener {
            // Opens the device-sessions web page inside the app through WebFragment rather than an
            // external browser.
            WebFragment.open(
                manageDeviceSessionsItem.context,
                url="https://studo.co/connect/settings/sessions#noConnectShell#hideWebNavigationBar",
                false
            )
        }

        binding.clearCookies.root.setOnClickListener {
            // Clears the stored cookies first, then confirms with a toast.
            App.settings.clearAllCookies()
            toast(R.string.webview_clear_cookies_cleared)
        }

        binding.logout.root.setOnClickListener {
            // Uses the shared companion logout, which asks for confirmation before anything is
            // removed.
            logout(mbActivity!!)
        }
    }

    /**
     * Registered as a property initializer, so it exists from construction, before the fragment is
     * started, which registerForActivityResult requires.
     */
    private val setPinActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored: biometric unlock ends up enabled exactly when a PIN now
        // exists, so cancelling PIN setup leaves it off.
        App.settings.biometricAuthenticationEnabled = App.settings.pin != null
        this.updateBiometricUi(binding.biometric.root)
    }
    /**
     * Turning sync off also switches off mail, grade, exam-registration and calendar-change
     * notifications; turning it on leaves those four settings as they are.
     */
    private fun toggleBackgroundSync(backgroundSyncItem: View) {
        App.settings.backgroundSyncEnabled = !App.settings.backgroundSyncEnabled
        updateBackgroundSyncUi(backgroundSyncItem)
        if (!App.settings.backgroundSyncEnabled) {
            App.settings.mailNotificationsEnabled = false
            App.settings.gradeNotificationsEnabled = false
            App.settings.examRegistrationNotificationsEnabled = false
            App.settings.calendarEventChangeNotifications = false
        }
    }

    /**
     * Title includes the app name; subtitle is formatted with BuildConfig's version name and
     * version code.
     */
    private fun updateAboutUi(aboutItem: View) {
        aboutItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_about_studo, MbSysinfo.appName)
        aboutItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_about_studo_description, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
    }

    /**
     * Subtitle shows the interval in hours when sync is on, or the "off" string otherwise; the
     * switch mirrors backgroundSyncEnabled.
     */
    private fun updateBackgroundSyncUi(backgroundSyncItem: View) {
        backgroundSyncItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_background_sync)
        backgroundSyncItem.findViewById<TextView>(R.id.subtitle).text = if (App.settings.backgroundSyncEnabled) {
            getString(R.string.every_X_hours, App.settings.fakeSyncInterval)
        } else {
            getString(R.string.off)
        }
        backgroundSyncItem.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.backgroundSyncEnabled
    }

    /**
     * Texts are fixed; only the switch state depends on biometricAuthenticationEnabled.
     */
    private fun updateBiometricUi(biometricItem: View) {
        biometricItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_biometric_title)
        biometricItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_biometric_description)
        biometricItem.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.biometricAuthenticationEnabled
    }

    private fun updateBookmarksUi(bookmarksItem: View) {
        bookmarksItem.findViewById<TextView>(R.id.title).text = getString(R.string.bookmarks_title)
        bookmarksItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.bookmarks_settings_subtitle)
    }

    /**
     * Like the chat, course-order, hidden-grades, mail and news-feed updates below, shows the row
     * only when Realm holds a NavigationItem of the matching type and otherwise hides it.
     */
    private fun updateCalendarUi(calendarItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "calendar").count() > 0) {
            true -> {
                calendarItem.visible()
                calendarItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_calendar_title)
                calendarItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_calendar_description)
            }
            else -> {
                calendarItem.gone()
            }
        }
    }

    private fun updateChatUi(chatItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "chat").count() > 0) {
            true -> {
                chatItem.visible()
                chatItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_chat_title)
                chatItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_chat_description, MbSysinfo.appName)
            }
            else -> {
                chatItem.gone()
            }
        }
    }

    private fun updateClearCookiesUi(clearCookiesItem: View) {
        clearCookiesItem.findViewById<TextView>(R.id.title).text = getString(R.string.webview_clear_cookies_title)
        clearCookiesItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.webview_clear_cookies_description, MbSysinfo.appName, MbSysinfo.appName)
    }

    /**
     * A theme picker needs at least two ColorTheme rows, so with zero or one the row is hidden.
     */
    private fun updateColorThemeUi(colorThemeItem: View) {
        if (realm.where(ColorTheme::class.java).count() < 2L) {
            colorThemeItem.gone()
        } else {
            colorThemeItem.visible()
            colorThemeItem.findViewById<TextView>(R.id.title).text = App.instance.getString(R.string.settings_color_theme_title)
            colorThemeItem.findViewById<TextView>(R.id.subtitle).text = App.instance.getString(R.string.settings_color_theme_subtitle)
        }
    }

    private fun updateCourseOrderUi(courseOrderItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "courses").count() > 0) {
            true -> {
                courseOrderItem.visible()
                courseOrderItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_course_order_title)
                courseOrderItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_course_order_description)
                courseOrderItem.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.courseSectionOrderAscending
            }
            else -> {
                courseOrderItem.gone()
            }
        }
    }

    /**
     * The row is shown only above Android Q (API 29); on Q and older versions it is hidden.
     */
    private fun updateDarkModeUi(darkModeItem: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            darkModeItem.gone()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            darkModeItem.gone()
        } else {
            darkModeItem.visible()
            darkModeItem.findViewById<TextView>(R.id.title).text = App.instance.getString(R.string.settings_dark_mode)
            darkModeItem.findViewById<TextView>(R.id.subtitle).text = getString(App.settings.selectedDarkMode.stringRes)
        }
    }

    private fun updateDeviceSessionsUi(deviceSessionsItem: View) {
        // This row and the logout row use a single text view with id text, not the title/subtitle
        // pair the other rows use.
        deviceSessionsItem.findViewById<TextView>(R.id.text).text = getString(R.string.manage_device_sessions_title)
    }

    private fun updateHiddenGradesUi(hiddenGradesItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "grade").count() > 0) {
            true -> {
                hiddenGradesItem.visible()
                hiddenGradesItem.findViewById<TextView>(R.id.title).text = getString(R.string.hidden)
                hiddenGradesItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.hidden_grades_description)
            }
            else -> {
                hiddenGradesItem.gone()
            }
        }
    }

    private fun updateLogoutUi(logoutItem: View) {
        logoutItem.findViewById<TextView>(R.id.text).text = getString(R.string.Logout)
    }

    private fun updateMailUi(mailItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "mail").count() > 0) {
            true -> {
                mailItem.visible()
                mailItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_mail_title)
                mailItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_mail_description)
            }
            else -> {
                mailItem.gone()
            }
        }
    }

    /**
     * Subtitle lists the linked universities' names sorted and joined by ", "; for example names
     * "B" and "A" give "A, B", and no universities give an empty subtitle.
     */
    private fun updateManageUniversitiesUi(manageUniversitiesItem: View) {
        manageUniversitiesItem.findViewById<TextView>(R.id.title).text = getString(R.string.Universities)
        val unis = App.syncManager.getUniDescriptors(realm)
        manageUniversitiesItem.findViewById<TextView>(R.id.subtitle).text = unis.map { it.name }.sorted().joinToString(", ")
    }

    private fun updateNavigationStyleUi(navigationStyleItem: View) {
        navigationStyleItem.findViewById<TextView>(R.id.title).text = App.instance.getString(R.string.settings_navigation_bar_style_title)
        navigationStyleItem.findViewById<TextView>(R.id.subtitle).text = getString(App.settings.navigationBarStyle.stringRes)
    }

    private fun updateNewsFeedUi(newsFeedItem: View) {
        when (realm.where(NavigationItem::class.java).equalTo("type", "news").count() > 0) {
            true -> {
                newsFeedItem.visible()
                newsFeedItem.findViewById<TextView>(R.id.title).text = getString(R.string.NewsFeed)
                newsFeedItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.customize_news_feed_description)
            }
            else -> {
                newsFeedItem.gone()
            }
        }
    }

    private fun updateNotificationsUi(notificationsItem: View) {
        notificationsItem.findViewById<TextView>(R.id.title).text = getString(R.string.notifications)
        notificationsItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_notifications_description)
    }

    private fun updatePinUi(pinItem: View) {
        pinItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_pin_lock_title)
        pinItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_pin_lock_description)
        // The switch is on exactly when a PIN is stored.
        pinItem.findViewById<SwitchCompat>(R.id.toggle).isChecked = App.settings.pin != null
    }

    private fun updateSmsAuthUi(smsAuthItem: View) {
        smsAuthItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_sms_auth_title)
        // Shows the stored phone number when there is one, otherwise the description text.
        smsAuthItem.findViewById<TextView>(R.id.subtitle).text = App.settings.phoneNumber ?: getString(R.string.settings_sms_auth_description)
    }

    private fun updateWebCredentialsUi(webCredentialItem: View) {
        webCredentialItem.findViewById<TextView>(R.id.title).text = getString(R.string.settings_web_credentials_title)
        webCredentialItem.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_web_credentials_description)
    }

    override val analyticsScreenName: String get() = "Settings"

    /**
     * The left toolbar icon finishes the host activity instead of popping a fragment.
     */
    override fun iconLeftAction(): () -> Unit {
        return { requireActivity().finish() }
    }

    /**
     * Rebuilt on every resume so changes made in sub-screens and dialog choices are reflected.
     */
    override fun onResume() {
        super.onResume()

        updateManageUniversitiesUi(binding.manageUniversities.root)
        updateBackgroundSyncUi(binding.backgroundSync.root)
        updateNotificationsUi(binding.notifications.root)
        updateNewsFeedUi(binding.newsFeed.root)
        updateMailUi(binding.mail.root)
        updateCalendarUi(binding.calendar.root)
        updateChatUi(binding.chat.root)
        updateWebCredentialsUi(binding.webCredentials.root)
        updateSmsAuthUi(binding.smsAuth.root)
        updateCourseOrderUi(binding.courseOrder.root)
        updatePinUi(binding.pin.root)
        updateBiometricUi(binding.biometric.root)
        updateHiddenGradesUi(binding.hiddenGrades.root)
        updateBookmarksUi(binding.bookmarks.root)
        updateColorThemeUi(binding.colorTheme.root)
        updateDarkModeUi(binding.darkMode.root)
        updateNavigationStyleUi(binding.navigationBarStyle.root)
        updateAboutUi(binding.about.root)
        updateDeviceSessionsUi(binding.manageDeviceSessions.root)
        updateClearCookiesUi(binding.clearCookies.root)
        updateLogoutUi(binding.logout.root)
        // Adds the bottom navigation bar margin to the last row so it is not covered.
        binding.logout.root.applyBottomNavigationBarMargin()

        // Runs after the update methods, so its visibility decisions for calendar, course order
        // and hidden grades are the ones that remain.
        hideIrrelevantSettings()
    }

    override fun title(): String = getString(R.string.SettingsMenuTitle)

    companion object {
        // If any OtpAuthenticatorAccount is stored, confirming shows a warning that offers to open
        // the one-time-password screen or to log out anyway; otherwise confirming logs out
        // directly through App.session.
        fun logout(mbActivity: MbActivity) {
            MaterialDialog(mbActivity).show {
                title(R.string.Logout)
                message(R.string.SettingsLogoutConfirmationMessage)
                negativeButton(R.string.Cancel)
                positiveButton(R.string.Logout) {
                    if (runRealm { where(OtpAuthenticatorAccount::class.java).findFirst() != null }) {
                        DialogManager.showLogoutOneTimePasswordWarning(mbActivity,
                            addOneTimePasswordCallback = {
                                mbActivity.addFragment(OneTimePasswordAuthenticatorFragment())
                            },
                            logoutCallback = {
                                App.session.logout(mbActivity)
                            }
                        )
                    } else {
                        App.session.logout(mbActivity)
                    }
                }

                applyMaterialDialogThemeColors()
            }
        }

        // Guests, detected by a non-null demoCode, only get an info message. With a stored phone
        // number the user must first confirm the change in a dialog titled with that number;
        // without one the SMS auth screen opens directly.
        fun performSmsNumberChange(activity: Activity) {
            if (App.settings.demoCode != null) {
                DialogManager.showInfo(activity, message = App.instance.getString(R.string.settings_sms_not_for_guests))
                return
            }

            if (App.settings.phoneNumber != null) {
                MaterialDialog(activity).show {
                    title(text = App.settings.phoneNumber)
                    message(R.string.settings_sms_change_description)
                    negativeButton(R.string.Cancel)
                    positiveButton(R.string.Yes) {
                        activity.startActivity(
                            Intent(activity, FragmentHostActivity::class.java)
                                .putExtra(MbActivity.PARAMS, Params.SmsAuth)
                        )
                    }
                    applyMaterialDialogThemeColors()
                }
            } else {
                activity.startActivity(
                    Intent(activity, FragmentHostActivity::class.java)
                        .putExtra(MbActivity.PARAMS, Params.SmsAuth)
                )
            }
        }

        @SuppressLint("SetTextI18n")
        fun updateSettingsFaqs(fragment: Fragment, settingsSection: FaqElementSettingsSection, linearLayout: LinearLayout) {
            runRealm {
                // Matches FAQ elements whose settingsSection field equals the enum constant's
                // name.
                val faqs = where(FaqElement::class.java)
                    .equalTo("settingsSection", settingsSection.name)
                    .findAll()

                // The "FAQ" header is added only when at least one entry exists, so an empty
                // section adds nothing.
                if (faqs.isNotEmpty()) {
                    val faqsTitle = View.inflate(fragment.requireContext(), R.layout.settings_settings_fragment_header_item, null)
                    // The header layout is data-bound, so its color theme is set through the
                    // binding before it is added.
                    DataBindingUtil.bind<SettingsSettingsFragmentHeaderItemBinding>(faqsTitle)?.colorTheme = MbColorTheme
                    faqsTitle.findViewById<TextView>(R.id.title).text = "FAQ"
                    // The header is made non-clickable; only the entry rows below react to taps.
                    faqsTitle.isClickable = false
                    linearLayout.addView(faqsTitle)
                }

                for (faq in faqs) {
                    val faqView = View.inflate(fragment.requireContext(), R.layout.settings_overview_fragment_item, null)
                    faqView.findViewById<TextView>(R.id.title).text = faq.title
                    faqView.findViewById<TextView>(R.id.subtitle).text = faq.subtitle
                    // Each entry opens its own deeplink through the in-app deeplink handler with
                    // the given fragment.
                    faqView.setOnClickListener {
                        App.performInAppDeeplinkWith(fragment, faq.deeplinkUrl)
                    }
                    linearLayout.addView(faqView)
                }

            }

        }
    }
}

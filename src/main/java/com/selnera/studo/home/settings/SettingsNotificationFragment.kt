package com.selnera.studo.home.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsFragmentHeaderItemBinding
import com.selnera.studo.databinding.SettingsSettingsFragmentNotificationsBinding
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.FaqElementSettingsSection
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.fcm.storeCurrentToken
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedTabsFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.PlayServiceUtil
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbEnableBackgroundSyncHelper
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.highlightAnimation
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import kotlinx.parcelize.Parcelize

/**
 * Settings screen for the notification types. Each item toggles an app setting, checks system
 * notification permissions, and gates some types behind Pro.
 */
class SettingsNotificationFragment : HomeFragment<SettingsSettingsFragmentNotificationsBinding>() {

    override val analyticsScreenName = "Settings"

    override fun title() = getString(R.string.notifications_title)
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> SettingsSettingsFragmentNotificationsBinding = SettingsSettingsFragmentNotificationsBinding::inflate

    /**
     * The switch counts as on only when both the in-app setting and the system notification
     * channel are enabled. A user who turns the channel off in system settings sees the switch
     * off, even though the stored setting stays true.
     */
    private val examRegistrationNotificationsEnabled get() = App.settings.examRegistrationNotificationsEnabled && NotificationManager.isNotificationChannelEnabled(requireContext(), NotificationManager.Channel.EXAM_REGISTRATION)
    private val gradeNotificationsEnabled get() = App.settings.gradeNotificationsEnabled && NotificationManager.isNotificationChannelEnabled(requireContext(), NotificationManager.Channel.GRADE)
    private val mailNotificationsEnabled get() = App.settings.mailNotificationsEnabled && NotificationManager.isNotificationChannelEnabled(requireContext(), NotificationManager.Channel.MAIL)

    /**
     * Only show settings that are relevant for the user
     */
    private fun hideIrrelevantSettings() {
        // An item is shown when at least one university descriptor or navigation item supports it.
        // With no descriptors or items, every item in this list is hidden.
        val uniDescriptors = App.syncManager.getUniDescriptors(realm)
        val showMailNotifications = uniDescriptors.any { it.mailAccountDescriptors.isNotEmpty() }
        val showGradeNotifications = runRealm { where(NavigationItem::class.java).equalTo("type", "grade").count() > 0 }
        val showExamRegistration = uniDescriptors.any { it.examRegistrationAvailable }
        val showCalendarEventsNotifications = uniDescriptors.any { it.calendarEventChangeNotifications }
        val showChat = realm.where(NavigationItem::class.java).equalTo("type", "chat").count() > 0
        val showNews = realm.where(NavigationItem::class.java).equalTo("type", "news").count() > 0

        if (showMailNotifications) binding.mailNotification.root.visible() else binding.mailNotification.root.gone()
        if (showGradeNotifications) binding.gradeNotification.root.visible() else binding.gradeNotification.root.gone()
        if (showExamRegistration) binding.examRegistrationNotification.root.visible() else binding.examRegistrationNotification.root.gone()
        if (showChat) binding.chatNotificationInfo.root.visible() else binding.chatNotificationInfo.root.gone()
        if (showNews) binding.newsNotification.root.visible() else binding.newsNotification.root.gone()
        if (showCalendarEventsNotifications) binding.calendarEventsNotifications.root.visible() else binding.calendarEventsNotifications.root.gone()
    }

    private fun updateCalendarEventsNotificationsUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_calendarEventsNotifications)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_calendarEventsNotificationsDescription)
        view.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = App.settings.calendarEventChangeNotifications
    }

    private fun updateChatNotificationInfoUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_newMessages)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_newMessagesDescription)
    }

    private fun updateExamRegistrationUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_examRegistrationNotifications)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_examRegistrationNotificationsDescription)
        view.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = examRegistrationNotificationsEnabled
    }

    private fun updateGradeNotificationUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_gradeNotifications)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_gradeNotificationsDescription)
        view.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = gradeNotificationsEnabled
    }

    private fun updateMailNotificationUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_mailNotifications)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_mailNotificationsDescription)
        view.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = mailNotificationsEnabled
    }

    private fun updateNewsNotificationUi(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.news)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.studoTapToManageSubscriptions)
    }

    private fun updateNoGooglePlayServicesUi(view: View) {
        // Any availability result other than SUCCESS or SERVICE_MISSING gets the generic message,
        // with the raw result formatted into the description.
        when (val availability = PlayServiceUtil.getGooglePlayServicesAvailability(requireContext())) {
            PlayServiceUtil.AvailabilityResponse.SUCCESS -> view.gone()
            PlayServiceUtil.AvailabilityResponse.SERVICE_MISSING -> showErrorView(
                view,
                getString(R.string.notifications_noGooglePlayServices),
                getString(R.string.notifications_noGooglePlayServicesDescription)
            )

            else -> showErrorView(
                view,
                getString(R.string.notifications_notAvailableOnThisDevice),
                getString(R.string.notifications_notAvailableOnThisDeviceDescription, availability)
            )
        }
    }

    private fun showErrorView(view: View, title: String, description: String) {
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvDescription).text = description
        // The icon is made visible here because only the error state uses it.
        view.findViewById<ImageView>(R.id.ivIcon).apply {
            visible()
            background = IconicsDrawable(view.context, GoogleMaterial.Icon.gmd_error_outline).apply {
                colorRes = R.color.backgroundToolbar
            }
        }
    }

    private fun updateNotificationTestUi(view: View) {
        view.findViewById<TextView>(R.id.tvDevicesName).text = getString(R.string.notifications_sendTestNotification)
    }

    private fun updateTroubleshootNotificationsBatteryOptimizationUi(view: View) {
        // The battery optimization shortcut is shown only on devices flagged as possibly blocking
        // background sync. Everywhere else it is hidden.
        if (MbEnableBackgroundSyncHelper.isPossibleBackgroundSyncBlockingDevice) {
            view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_detailsBatteryOptimizationsTitle)
            view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_detailsBatteryOptimizationsDescription, MbSysinfo.appName)
        } else {
            view.gone()
        }
    }

    private fun updateTroubleshootNotificationsHeaderUi(view: View) {
        view.visible()
        // The header is bound only to apply the color theme. If the view has no binding, the theme
        // is skipped.
        DataBindingUtil.bind<SettingsSettingsFragmentHeaderItemBinding>(view)?.colorTheme = MbColorTheme
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_detailsTroubleshootNotificationsHeader)
        // The header is a section label, so it must not react to taps.
        view.isClickable = false
    }

    private fun updateTroubleshootNotificationsSupportArticleUi(view: View) {
        view.visible()
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notifications_detailsSupportArticle)
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.notifications_detailsSupportArticleDescription)
    }

    @Parcelize
    open class Params : HomeFragment.HomeParams() {
        @Parcelize
        data object NotificationTroubleshooting : Params()
    }

    private var params: Params? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = getMbParams(Params::class.java)
    }

    override fun onResume() {
        super.onResume()

        // Visibility is recomputed on every resume, so items follow changes made elsewhere. The
        // channel state is also re-read after returning from system settings.
        hideIrrelevantSettings()

        updateNoGooglePlayServicesUi(binding.noGooglePlayServicesItem.root)
        updateMailNotificationUi(binding.mailNotification.root)
        updateGradeNotificationUi(binding.gradeNotification.root)
        updateNewsNotificationUi(binding.newsNotification.root)
        updateExamRegistrationUi(binding.examRegistrationNotification.root)
        updateChatNotificationInfoUi(binding.chatNotificationInfo.root)
        updateNotificationTestUi(binding.testNotification.root)
        updateCalendarEventsNotificationsUi(binding.calendarEventsNotifications.root)
        updateTroubleshootNotificationsHeaderUi(binding.notificationsNotWorkingHeader.root)
        updateTroubleshootNotificationsSupportArticleUi(binding.notificationsNotWorkingTroubleshooting.root)
        updateTroubleshootNotificationsBatteryOptimizationUi(binding.notificationsNotWorkingSettingsDeeplink.root)
    }

    /**
     * Click listeners are attached once here, while `onResume` refreshes texts, switches and
     * visibility each time.
     */
    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.noGooglePlayServicesItem.root.setOnClickListener {
            // The device name is put into a web search so the user can look up Play Services for
            // that model.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=${MbSysinfo.deviceName}+google+play+services")))
        }

        binding.mailNotification.root.setOnClickListener {
            // Permission or channel problems are checked only when switching on. If a dialog was
            // shown, the tap does nothing further, so the user must tap again after granting.
            if (!mailNotificationsEnabled) {
                if (NotificationManager.showEnableNotificationsDialogIfNeeded(
                        requireContext(),
                        listOf(NotificationManager.Channel.MAIL)
                    )
                ) return@setOnClickListener
            }

            // This flips the stored setting, not the combined value from
            // `mailNotificationsEnabled`. The switch is then set from the stored setting alone.
            App.settings.mailNotificationsEnabled = !App.settings.mailNotificationsEnabled
            binding.mailNotification.root.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = App.settings.mailNotificationsEnabled

            // Turning on any notification type forces background sync on. Turning it off leaves
            // background sync unchanged.
            if (App.settings.mailNotificationsEnabled) {
                App.settings.backgroundSyncEnabled = true
            }
        }

        binding.gradeNotification.root.setOnClickListener {
            if (!gradeNotificationsEnabled) {
                if (NotificationManager.showEnableNotificationsDialogIfNeeded(
                        requireContext(),
                        listOf(NotificationManager.Channel.GRADE)
                    )
                ) return@setOnClickListener
            }

            // The Pro check runs after the permission check, so non-Pro users may first be asked
            // to enable notifications and then be shown the Go Pro dialog.
            if (!App.settings.isPro) {
                DialogManager.showGoProDialog(mbActivity!!)
                return@setOnClickListener
            }

            App.settings.gradeNotificationsEnabled = !App.settings.gradeNotificationsEnabled
            binding.gradeNotification.root.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = App.settings.gradeNotificationsEnabled

            if (App.settings.gradeNotificationsEnabled) {
                App.settings.backgroundSyncEnabled = true
            }
        }

        binding.examRegistrationNotification.root.setOnClickListener {
            // The dialog check runs before the enabled check, so unlike mail and grade, it can
            // appear even when switching off. The tap is abandoned only when the type is currently
            // off and a dialog was shown.
            val requestedRequiredChannels = NotificationManager.showEnableNotificationsDialogIfNeeded(
                requireContext(),
                listOf(NotificationManager.Channel.EXAM_REGISTRATION)
            )
            if (!examRegistrationNotificationsEnabled && requestedRequiredChannels) return@setOnClickListener

            if (!App.settings.isPro) {
                DialogManager.showGoProDialog(mbActivity!!)
                return@setOnClickListener
            }

            App.settings.examRegistrationNotificationsEnabled = !App.settings.examRegistrationNotificationsEnabled
            binding.examRegistrationNotification.root.findViewById<SwitchCompat>(R.id.switchSetting).isChecked = App.settings.examRegistrationNotificationsEnabled

            if (App.settings.examRegistrationNotificationsEnabled) {
                App.settings.backgroundSyncEnabled = true
            }
        }

        // Calendar event notifications have no channel check here, only the Pro gate.
        binding.calendarEventsNotifications.root.setOnClickListener {
            if (!App.settings.isPro) {
                DialogManager.showGoProDialog(mbActivity!!)
                return@setOnClickListener
            }

            App.settings.calendarEventChangeNotifications = !App.settings.calendarEventChangeNotifications
            updateCalendarEventsNotificationsUi(binding.calendarEventsNotifications.root)

            if (App.settings.calendarEventChangeNotifications) {
                App.settings.backgroundSyncEnabled = true
            }
        }

        binding.testNotification.root.setOnClickListener {
            // The test uses the MISC channel. If a dialog had to be shown first, no test is
            // requested.
            if (NotificationManager.showEnableNotificationsDialogIfNeeded(it.context, listOf(NotificationManager.Channel.MISC))) return@setOnClickListener

            // The toast appears before the request is sent, whatever the request's outcome.
            toast(getText(R.string.devices_test_notification))

            // Both calls run off the main thread. The current push token is stored after the test
            // push is requested.
            runAsync {
                App.networkManager.getRaw("${App.STUDO_BACKEND}/api/v1/user/sendTestPushNotification")
                FirebaseMessaging.getInstance().storeCurrentToken()
            }
        }

        binding.notificationsNotWorkingTroubleshooting.root.setOnClickListener {
            WebFragment.open(requireContext(), "https://studo.co/faq/android-enable-background-notifications", inTabs = false)
        }

        binding.newsNotification.root.setOnClickListener {
            val newsParams = CustomizeNewsFeedTabsFragment.Params(CustomizeNewsItem.ViewType.Organizations)
            val hostActivity = activity as MbActivity
            // The fragment is created through its no-argument constructor. Its Params travel in
            // the arguments Bundle under the key "params".
            val folderOptionsFragment = CustomizeNewsFeedTabsFragment::class.java.getDeclaredConstructor().newInstance() as MbFragment
            folderOptionsFragment.arguments = Bundle().apply { putParcelable("params", newsParams) }
            hostActivity.addFragment(
                folderOptionsFragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }

        binding.notificationsNotWorkingSettingsDeeplink.root.setOnClickListener {
            MbEnableBackgroundSyncHelper.openDeviceSettingsActivity(requireContext())
        }

        // `params` is null when the fragment was opened without params, which falls to the else
        // branch.
        when (params) {
            is Params.NotificationTroubleshooting -> binding.scrollView.post {
                binding.scrollView.fullScroll(View.FOCUS_DOWN)
                binding.notificationsNotWorkingHeader.root.highlightAnimation()
            }

            else -> {}
        }

        // FAQ entries for the notification section are added to the same layout before the bottom
        // padding is applied.
        SettingsOverviewFragment.updateSettingsFaqs(this, FaqElementSettingsSection.notification, binding.notificationSettingsLinearLayout)
        binding.notificationSettingsLinearLayout.applyBottomNavigationBarPadding()
    }
}

/*
 * Routes deeplink key-value data to the screen named by its "startScreen" entry.
 * handleIntentDeeplink reads the data from an Intent and stores it in App.startWithUserInfos only
 * when it has that key, then calls handleDeeplinkIfNeeded. handleDeeplinkIfNeeded consumes the
 * stored map once, clears it and branches on the start screen: some branches push fragments onto
 * HomeActivity, some switch to an existing view pager page, and others start a separate activity.
 * Two public fields report back to the activity: shouldInflateHomeFragments goes false when
 * another activity takes over, and deeplinkedFragmentPosition keeps the pager page shown before a
 * chat deeplink.
 */
package com.selnera.studo.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.ChatManager
import com.selnera.studo.chat.channels.ChatChannelsFragment
import com.selnera.studo.db.Course
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.home.mail.MailOverviewOption
import com.selnera.studo.home.mail.MailReadFragment
import com.selnera.studo.home.mail.MailWriteFragment
import com.selnera.studo.home.news.NewsFragment
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedTabsFragment
import com.selnera.studo.home.qrScanning.QrScanningFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.calendarImport.CalendarImport
import com.selnera.studo.home.todo.TodoDeeplinkHandler
import com.selnera.studo.home.workload.WorkloadActivity
import com.selnera.studo.nfc.util.NfcDeeplinkHandler
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.toast
import com.selnera.studo.util.getUserInfos
import com.selnera.studo.util.clearUserInfos
import com.selnera.studo.util.extensions.tryStartActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.removeAllFragments
import com.selnera.studo.util.mb.extensions.runRealm
import io.realm.kotlin.where

class HomeDeeplinkHandler {

    /**
     * Starts true and is set to false only by the chat branch when no ChatChannelsFragment exists,
     * the workload branch once a link is found, and the settings branch; nothing in this class
     * sets it back to true.
     */
    var shouldInflateHomeFragments = true

    /**
     * Stays null until a chat deeplink is handled by an existing ChatChannelsFragment; it then
     * holds the pager position that was current before the handler ran.
     */
    var deeplinkedFragmentPosition: Int? = null

    /**
     * Does nothing when App.startWithUserInfos is null. The global is cleared before any other
     * work, so each stored map is handled at most once and a repeated call without new data is a
     * no-op.
     */
    fun handleDeeplinkIfNeeded(activity: HomeActivity) {
        App.startWithUserInfos?.let { userInfos ->
            App.startWithUserInfos = null
            // The activity's intent is cleared too, so it no longer carries the data handled here.
            activity.intent.clearUserInfos()
            // Data without a start screen is dropped here, after both the global and the intent
            // were already cleared.
            val startScreen = userInfos["startScreen"] ?: return
            // Performance tracking is switched off for every deeplinked start that names a start
            // screen.
            App.performanceTracking.enabled = false

            // A missing or non-numeric version is skipped silently, because toIntOrNull yields
            // null.
            userInfos["chatDbVersion"]?.toIntOrNull()?.let {
                // Update chat db if not already updated
                ChatManager.updateChatDbVersionIfNeeded(it)
            }

            // Used only by the else branch, which treats an unknown start screen as a plain
            // navigation item.
            val navigationItem = NavigationItem().also {
                it.type = startScreen
                it.id = userInfos["id"] ?: ""
            }
            // Runs before every branch, including branches that then start another activity, find
            // nothing to show, or search the activity's fragments for a chat or calendar fragment.
            activity.removeAllFragments()

            // Start screen values are matched exactly, so case and spelling must agree with these
            // labels.
            when (startScreen) {
                "uniLogin" -> {
                    val uniId = userInfos["uniId"] ?: return
                    MbLog.info("Login to uni: $uniId")
                    // Reads the oauth flag of the first UniDescriptor with this uniId; a null
                    // result logs a warning and ends handling without opening anything.
                    val hasOAuth = runRealm {
                        where<UniDescriptor>().equalTo("uniId", uniId).findFirst()?.oauth
                    } ?: run {
                        MbLog.warning("No uni descriptor found for uni: $uniId")
                        return
                    }
                    // OAuth unis open the UniOAuth flow, all others the UniAuth flow, both hosted
                    // in FragmentHostActivity.
                    if (hasOAuth) {
                        val params = FragmentHostActivity.Params.UniOAuth(uniId)
                        activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                            putExtra(MbActivity.PARAMS, params)
                        })
                    } else {
                        val params = FragmentHostActivity.Params.UniAuth(uniId)
                        activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                            putExtra(MbActivity.PARAMS, params)
                        })
                    }
                    return
                }
                "mail" -> {
                    // Precedence is mailto, then mailId, then a plain overview. For example, data
                    // with both mailto and mailId builds the compose screen and ignores mailId.
                    val fragments = userInfos["mailto"]?.let {
                        val accountedFragment = MailOverviewOption.All()
                            .asFragment<MailOverviewFragment>()
                        val composeFragment = MailWriteFragment.Params(
                            mailto = it,
                            subject = userInfos["subject"],
                            body = userInfos["body"]
                        ).asFragment<MailWriteFragment>()
                        // The overview is listed first and the compose screen second, so
                        // addFragments receives them in that order.
                        listOf(accountedFragment, composeFragment)
                    } ?: userInfos["mailId"]?.let {
                        val accountedFragment = MailOverviewOption.All()
                            .asFragment<MailOverviewFragment>()
                        val readFragment = MailReadFragment.Params(mailId = it).asFragment<MailReadFragment>()
                        listOf(accountedFragment, readFragment)
                    } ?: run {
                        // Only the exact string "true" enables the diagnose message and the drawer
                        // lock.
                        val showMailConnectionMessage = userInfos["mailDiagnoseRunning"] == "true"
                        if (showMailConnectionMessage) {
                            activity.lockSideDrawer()
                        }

                        val mailOverviewFragment: MbFragment = MailOverviewOption.All(
                            mailDiagnoseRunning = showMailConnectionMessage
                        ).asFragment<MailOverviewFragment>()
                        listOf(mailOverviewFragment)
                    }
                    activity.addFragments(fragments)
                    activity.showAndUpdateStandardToolbar()
                }
                "todos" -> {
                    val deeplinkHandler = TodoDeeplinkHandler(activity)
                    deeplinkHandler.handleTodoDeeplink(userInfos)
                }
                "studentCard" -> {
                    // cardId may be null when the deeplink names no card.
                    val params = FragmentHostActivity.Params.StudentCards(
                        cardId = userInfos["cardId"],
                    )
                    activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                        putExtra(MbActivity.PARAMS, params)
                    })
                }
                "chat" -> {
                    // Looks for a ChatChannelsFragment already present among the activity's
                    // fragments.
                    val chatFragment = activity.supportFragmentManager.fragments.firstNotNullOfOrNull {
                        it as? ChatChannelsFragment
                    }
                    if (chatFragment != null) {
                        // Read before any page switch, so it holds the page that was visible
                        // before this deeplink.
                        val previousPosition = activity.currentViewPagerPosition
                        // With addOnlyMessagesView set to "true" the pager stays on its page, but
                        // the channels fragment still handles the deeplink.
                        if (userInfos["addOnlyMessagesView"] != "true") {
                            activity.setCurrentViewPagerPosition(chatFragment.position, false)
                        }
                        chatFragment.handleDeeplink(
                            userInfos = userInfos
                        )
                        deeplinkedFragmentPosition = previousPosition
                    } else {
                        // Without a channels fragment, chat opens in its own ChatActivity with the
                        // full map.
                        shouldInflateHomeFragments = false
                        val params = ChatActivity.Params.Channels(
                            userInfos = userInfos
                        )
                        activity.startActivity(Intent(activity, ChatActivity::class.java).apply {
                            putExtra(MbActivity.PARAMS, params)
                        })
                    }
                }
                "news" -> {
                    // Without a newsId the branch does nothing, leaving the activity with its
                    // fragments removed.
                    userInfos["newsId"]?.let { newsId ->
                        val params = NewsFragment.Params(newsId = newsId)
                        activity.addFragment(params.asFragment<NewsFragment>())
                        activity.showAndUpdateStandardToolbar()
                    }
                }
                "calendar" -> {
                    val calendarFragment = activity.supportFragmentManager.fragments.firstNotNullOfOrNull {
                        it as? CalendarFragment
                    }
                    if (calendarFragment != null) {
                        handleCalendarDeeplink(activity, userInfos, calendarFragment)
                    } else {
                        // No CalendarFragment exists yet, so the map is handed back to the
                        // activity to handle later.
                        activity.delayDeeplinkHandling(userInfos)
                    }
                }
                "calendarImport" -> {
                    // A missing URL ends handling; otherwise the import runs only inside the first
                    // callback given to the dialog.
                    val url = userInfos["webcalImportUrl"] ?: return
                    MbLog.info("Prompt the user to import the calendar $url")
                    DialogManager.showCalendarAutoImportDialog(activity, {
                        CalendarImport.importFromUrl(activity, url, null)
                    }, null)
                }
                "workload" -> {
                    val workloadCourseId = userInfos["workloadCourseId"]
                    // A missing course id is logged as an error and nothing is opened.
                    if (workloadCourseId == null) {
                        MbLog.error("Workload course id for workload deeplink was null")
                    } else {
                        // Picks the course's first info action whose URL starts with the workload
                        // module prefix; a missing course or action leaves link null, so nothing
                        // opens and shouldInflateHomeFragments stays unchanged.
                        val link = runRealm {
                            val course = where<Course>().equalTo("id", workloadCourseId).findFirst()
                            course?.infoActions?.find { it.url.startsWith("https://api.campus.example/in-app-module/workload/") }?.url
                        }
                        link?.let {
                            shouldInflateHomeFragments = false
                            val params = WorkloadActivity.Params(url = it, courseId = workloadCourseId)
                            activity.startActivity(Intent(activity, WorkloadActivity::class.java).apply {
                                putExtra(MbActivity.PARAMS, params)
                            })
                        }
                    }
                }
                "authenticator" -> {
                    val params = FragmentHostActivity.Params.OneTimePasswordAuthenticator
                    activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                        putExtra(MbActivity.PARAMS, params)
                    })
                }
                "customizeNewsFeed" -> {
                    // The type must equal an enum entry's name exactly; a missing or unmatched
                    // value falls back to Organizations.
                    val viewType =
                        userInfos["viewType"]?.let { type ->
                            CustomizeNewsItem.ViewType.entries.find { it.name == type }
                        } ?: CustomizeNewsItem.ViewType.Organizations
                    val itemId = userInfos["itemId"]
                    val params = CustomizeNewsFeedTabsFragment.Params(viewType, itemId)
                    activity.addFragment(params.asFragment<CustomizeNewsFeedTabsFragment>())
                    activity.showAndUpdateStandardToolbar()
                }
                "scanNFC" -> {
                    // Handled only when flowBaseUrl is present; otherwise the branch does nothing.
                    userInfos["flowBaseUrl"]?.let { flowBaseUrl ->
                        val nfcDeeplinkHandler = NfcDeeplinkHandler(activity)
                        nfcDeeplinkHandler.handleNfcDeeplink(flowBaseUrl)
                    }
                }
                "mailConnectionDiagnose" -> {
                    userInfos["mailAccountId"]?.let {
                        val params = FragmentHostActivity.Params.MailConnectionDiagnose(it)
                        activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                            putExtra(MbActivity.PARAMS, params)
                        })
                    }
                }
                "settings" -> {
                    shouldInflateHomeFragments = false
                    // Maps the "settings" value to a settings screen; a missing or unknown value
                    // opens the default screen.
                    val params = when (userInfos["settings"]) {
                        "manageUnis" -> SettingsActivity.Params.ManageLinkedUnis
                        "notifications" -> SettingsActivity.Params.NotificationSettings
                        "mailSettings" -> SettingsActivity.Params.MailSettings
                        "calendarSettings" -> SettingsActivity.Params.CalendarSettings
                        "calendarGroups" -> SettingsActivity.Params.CalendarGroups
                        "calendarHiddenEvents" -> SettingsActivity.Params.CalendarHiddenEvents
                        "notificationTroubleshooting" -> SettingsActivity.Params.NotificationTroubleshooting
                        else -> SettingsActivity.Params.Default
                    }
                    activity.startActivity(Intent(activity, SettingsActivity::class.java).apply {
                        putExtra(MbActivity.PARAMS, params)
                    })
                }
                "qrCodeScanner" -> {
                    // Each missing option key is replaced with an empty string rather than null.
                    val options = QrScanningFragment.QrCodeOptions(
                        qrCodeRegex = userInfos["qrCodeRegex"] ?: "",
                        localizedScanHint = userInfos["localizedScanHint"] ?: "",
                        qrScanUrlPrefix = userInfos["qrScanUrlPrefix"] ?: "",
                        qrScanUrlSuffix = userInfos["qrScanUrlSuffix"] ?: "",
                        navigationSource = QrScanningFragment.NavigationSource.HOME,
                    )
                    val params = QrScanningFragment.Params(qrCodeOptions = options)
                    activity.addFragment(params.asFragment<QrScanningFragment>())
                }
                "external" -> {
                    // Tries an ACTION_VIEW intent first; when no app takes it, fallback_url opens
                    // in a WebFragment, and only without a fallback does the user get a toast.
                    userInfos["url"]?.let { url ->
                        MbLog.info("Open in external app: $url")
                        val uri = Uri.parse(url) ?: run {
                            MbLog.warning("Invalid url")
                            return
                        }
                        val success = Intent(Intent.ACTION_VIEW, uri).tryStartActivity(activity, null)
                        if (!success) {
                            val fallbackUrl = userInfos["fallback_url"]
                            if (fallbackUrl != null) {
                                WebFragment.open(activity, fallbackUrl, false)
                            } else {
                                // The toast shows the lowercased text before the first colon. For
                                // example, "MyApp:open" gives "myapp"; a URL without a colon is
                                // shown whole.
                                activity.toast(activity.getString(R.string.deeplink_cannot_open_url, url.substringBefore(":").lowercase()))
                                MbLog.info("No app found for $url")
                            }
                        }
                    }
                }
                "web" -> userInfos["url"]?.let { url -> WebFragment.open(activity, url, false) }
                else -> {
                    // Unknown start screens become a navigation item click with the Deeplink
                    // source.
                    handleItemClick(navigationItem, activity, NavigationSource.Deeplink)
                }
            }
        }
    }

    /**
     * Logs every entry except "code". Data with a startScreen replaces any pending
     * App.startWithUserInfos and is handled at once; anything else is only logged.
     */
    fun handleIntentDeeplink(activity: HomeActivity, intent: Intent) {
        val receivedData = intent.getUserInfos() ?: return
        MbLog.info("Handle Deeplink: ${receivedData.filter { it.key != "code" }.entries.joinToString { "${it.key}: ${it.value}" }}")
        if (receivedData.containsKey("startScreen")) {
            App.startWithUserInfos = receivedData
            handleDeeplinkIfNeeded(activity)
            return
        } else {
            MbLog.warning("Did receive deeplink (notification) with unknown data")
        }
    }

    /**
     * Switches the pager to the calendar page without delay, then passes the full map to the
     * calendar fragment.
     */
    fun handleCalendarDeeplink(activity: HomeActivity, userInfos: Map<String, String>, calendarFragment: CalendarFragment) {
        activity.setCurrentViewPagerPosition(calendarFragment.position, delayed = false)
        calendarFragment.delegateDeeplink(userInfos)
    }

    // Creates a fragment of type T with this object as its "params" argument
    private inline fun <reified T : MbFragment> Parcelable.asFragment(): T =
        T::class.java.getDeclaredConstructor().newInstance().apply {
            // getDeclaredConstructor needs a no-argument constructor on T and throws otherwise;
            // this@asFragment names the Parcelable receiver, not the Bundle or fragment of the
            // surrounding apply blocks.
            arguments = Bundle().apply { putParcelable("params", this@asFragment) }
        }
}

/*
 * Application class that sets up process-wide services at start and holds them as shared companion
 * state for the rest of the app. onAppVersionUpdate runs one-time data migrations based on the
 * previous build number. onCreate installs the TLS provider, sync and network managers, emoji
 * theme, Firebase App Check and a connectivity callback that keeps hasInternetConnection current.
 * A process lifecycle observer switches between foreground and background handling: it cancels
 * syncs and disconnects chat on background, and counts app starts on foreground. The companion
 * also routes in-app deeplinks to the right activity and caches remote config flags read from
 * Realm.
 */
package com.selnera.studo.app

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.aghajari.emojiview.AXEmojiManager
import com.aghajari.emojiview.iosprovider.AXIOSEmojiProvider
import com.google.firebase.Firebase
import com.google.firebase.appcheck.appCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.initialize
import com.google.firebase.messaging.FirebaseMessaging
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.ChatManager
import com.selnera.studo.chat.channels.ChatChannelsFragment
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarType
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.RemoteConfig
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.fcm.storeCurrentToken
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.sync.BackgroundSyncTask
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.ParserManager
import com.selnera.studo.util.Date
import com.selnera.studo.util.getUserInfos
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbApp
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbOAuth2NativeManager
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getSecondsToNow
import com.selnera.studo.util.mb.extensions.requireMainThread
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.network.NetworkDispatcher
import com.selnera.studo.util.network.manager.LocalClientNetworkManager
import io.sentry.android.core.performance.AppStartMetrics
import java.lang.ref.WeakReference
import java.security.Security
import java.util.Date
import kotlin.properties.Delegates
import org.conscrypt.Conscrypt

open class App : MbApp() {
    override fun initAnalytics() = MbAnalytics()

    var invalidateNavigation = false

    override fun initSettings() = Settings(this)

    /**
     * Each step is guarded only by oldBuildNumber, so an update skipping many builds runs every
     * later step in order. For example, an update from 3000 runs the steps for 3010, 3080, 3250,
     * 4280, 4395, 4420 and 4560, but not those for 241 or 2274.
     */
    override fun onAppVersionUpdate(oldBuildNumber: Int, newBuildNumber: Int) {
        // An old build number of zero skips every migration step.
        if (oldBuildNumber != 0) {
            MbLog.info("App update from $oldBuildNumber to $newBuildNumber.")

            if (oldBuildNumber < 241) {
                MbLog.info("Clean up possible old intercom session")
                intercomManager.reset()
            }

            if (oldBuildNumber < 2274) {
                MbLog.info("Starting mail folder structure cleanup")
                MailClient.clearDiskCache()
            }

            if (oldBuildNumber < 3010) {
                MailClient.updateUnreadMailCount()
            }

            if (oldBuildNumber < 3080) {
                MbLog.info("Starting mail folder structure cleanup")
                MailClient.clearDiskCache()
            }

            if (oldBuildNumber < 3250) {
                MbLog.info("Trimming UniCredentials.username and MailAccountCredential.mailAccountSpecific(Imap|Smtp)Username")
                // All records of both types are rewritten in a single Realm transaction.
                runRealmTransaction {
                    where(UniCredentials::class.java).findAll().forEach {
                        it.username = it.username.trim()
                    }

                    where(MailAccountCredential::class.java).findAll().forEach {
                        it.mailAccountSpecificImapUsername = it.mailAccountSpecificImapUsername.trim()
                        it.mailAccountSpecificSmtpUsername = it.mailAccountSpecificSmtpUsername.trim()
                    }
                }
            }

            if (oldBuildNumber < 4280) {
                MbLog.info("Migrating legacy calendar types to ${CalendarType.STANDARD}")
                runRealmTransaction {
                    where(CalendarEvent::class.java).findAll().forEach {
                        // Any typeRaw other than exactly STANDARD or EXAM is overwritten with
                        // STANDARD, including empty values.
                        if (it.typeRaw != "STANDARD" && it.typeRaw != "EXAM") {
                            it.typeRaw = "STANDARD"
                        }
                    }
                }
            }

            if (oldBuildNumber < 4395) {
                MbLog.info("Migrating legacy hiddenCourseSummaries")
                val legacyList = settings.hiddenCourseSummaries
                // Only the first stored element is split on semicolons and any further elements
                // are dropped, so a legacy ["a;b"] becomes ["a", "b"].
                if (legacyList.isNotEmpty()) {
                    settings.hiddenCourseSummaries = legacyList.first().split(";")
                }
            }

            if (oldBuildNumber < 4420) {
                MbLog.info("Clearing mail disk cache because schema has changed")
                MailClient.clearDiskCache()
            }

            if (oldBuildNumber < 4560) {
                FirebaseMessaging.getInstance().storeCurrentToken()
            }
        }
    }

    override fun onCreate() {
        AppStartMetrics.onApplicationCreate(this)

        // syncManager is a notNull delegate, which throws if read before it is assigned, so it is
        // set before the base onCreate runs.
        syncManager = ClientSyncManager()
        super.onCreate()

        // Conscrypt is inserted at position 1, so it takes precedence over the default Android security provider.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)

        // networkManager is assigned only after the base onCreate, so nothing in that call can
        // read it.
        networkManager = LocalClientNetworkManager()
        BackgroundSyncTask.schedule(instance)

        if (MbSysinfo.isDebug) {
            try {
                // This is enabled only in debug builds, and any Throwable from it is swallowed so
                // startup continues.
                WebView.setWebContentsDebuggingEnabled(true)
            } catch (_: Throwable) {
                // will crash if WebView is not available
            }
        }

        applyDarkModeSettings()
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks())

        AXEmojiManager.install(
            this,
            AXIOSEmojiProvider(this)
        )
        // The theme is styled after install, using the fixed ARGB values given here and the
        // current secondary theme color.
        AXEmojiManager.getEmojiViewTheme().apply {
            setSelectionColor(MbColorTheme.secondaryColor)
            setSelectedColor(MbColorTheme.secondaryColor)
            setDividerColor(android.R.color.transparent.getColor())
            setBackgroundColor(0xff1e2632.toInt())
            setCategoryColor(0xff1e2632.toInt())
            setFooterBackgroundColor(0xff1e2632.toInt())
            setDefaultColor(0xff677382.toInt())
        }

        Firebase.initialize(context = this)
        // This needs the Firebase.initialize call above to run first. Emulators get the debug
        // provider and all other devices get Play Integrity.
        Firebase.appCheck.installAppCheckProviderFactory(
            if (MbSysinfo.isEmulator) {
                DebugAppCheckProviderFactory.getInstance()
            } else PlayIntegrityAppCheckProviderFactory.getInstance()
        )

        // Observe connectivity changes
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Multiple transport types are matched as alternatives, so the callback covers any Wi-Fi
        // or cellular network that has the internet capability.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

        AppStartMetrics.onApplicationPostCreate(this)
    }

    /**
     * As a property initializer this object is created during construction, before onCreate runs,
     * so it is non-null when it is registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Network is connected, which also means it may or may not have internet access
        override fun onAvailable(network: Network) {
            hasInternetConnection = true
        }

        // Network capabilities have changed for the network, like does it really have internet access
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // This overrides the optimistic true set in onAvailable once the system reports the
            // network's real capabilities.
            hasInternetConnection = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        // Network connection is lost
        override fun onLost(network: Network) {
            hasInternetConnection = false
        }
    }

    //region App Lifecycle

    init {
        // Track the whole process entering foreground and background
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            // ProcessLifecycleOwner calls onStart when the first activity of the process starts,
            // and onStop after the last one stops.
            override fun onStart(owner: LifecycleOwner) {
                onEnteredForeground()
            }

            override fun onStop(owner: LifecycleOwner) {
                onEnteredBackground()
            }
        })
    }

    /**
     * The flag and the timestamp set here are read again by updateLastAppStart the next time the
     * process comes to the foreground.
     */
    private fun onEnteredBackground() {
        MbSysinfo.isInBackground = true
        MbLog.info("Application did enter background.")

        // Syncs keep running while the parser web view is open, so leaving the app during parsing
        // does not stop them.
        if (!parserManager.parserWebViewCurrentlyOpen) {
            syncManager.cancelAllSyncsAsync()
        } else {
            MbLog.info("Don't cancel any syncs, as ParserWebView is currently open")
        }

        // The check on the Lazy avoids creating a ChatManager only to disconnect it.
        if (chatManagerLazy.isInitialized()) {
            chatManager.disconnect()
        }

        settings.lastDidEnterBackground = Date()
    }

    private fun onEnteredForeground() {
        MbSysinfo.isInBackground = false
        MbLog.info("Application did become active.")
        // This flags the app lock to ask for authentication again on each return to the
        // foreground.
        AppLockFragment.authenticateNow = true

        updateLastAppStart()
    }

    // A new app start is counted after 30 minutes since the last one, or after more than 30 seconds in background.
    private fun updateLastAppStart() {
        // Either condition counts a new start. For example, 45 seconds in the background counts
        // even if the last start was a minute ago, and 10 seconds in the background counts if the
        // last start was 40 minutes ago.
        if (settings.lastAppStart.getSecondsToNow() > 1800 || settings.lastDidEnterBackground.getSecondsToNow() > 30) {
            settings.lastAppStart = Date()
            settings.appStartCount++
            MbLog.info("App Start Nr. ${settings.appStartCount}")
            analytics.trackAppSessionStart()
        }

        // lastDidEnterBackground is overwritten with this fixed value after each check, and the
        // real time is written back the next time the app enters the background.
        settings.lastDidEnterBackground = Date(30000101, 0)
    }

    //endregion

    companion object {
        // WEBSERVICE CONSTANTS
        var STUDO_BACKEND = "https://api.backend.example"
        var STUDO_ADMIN_BACKEND = "https://admin.backend.example/v1/client-version-3"
        var STUDO_PARSER_BACKEND = "https://parser.backend.example"
        const val STUDO_AD_CONSENT_URL = "https://ads.backend.example/"
        var STUDO_CHAT_BACKEND = "https://chat.unichat.example"

        var startWithUserInfos: Map<String, String>? = null
        var currentlyVisibleChannelId: String? = null
        var currentlyVisibleTopicId: String? = null
        /**
         * This starts false and is updated only by networkCallback, so it reflects the most recent
         * event from any matching network.
         */
        var hasInternetConnection: Boolean = false
        val performanceTracking = PerformanceTracking()

        /**
         * Both delegates throw IllegalStateException on read until onCreate assigns them.
         */
        var networkManager: LocalClientNetworkManager by Delegates.notNull()
        var syncManager: ClientSyncManager by Delegates.notNull()
        val parserManager by lazy {
            ParserManager(false)
        }
        /**
         * This is kept as a Lazy, not a delegated property, so callers can check isInitialized()
         * without creating the manager.
         */
        val chatManagerLazy = lazy {
            ChatManager(false)
        }
        val oauthManager by lazy {
            MbOAuth2NativeManager()
        }

        /**
         * These resolve the base class's instance, settings and analytics once on first access and
         * then reuse the result.
         */
        val instance by lazy { mbInstance as App }
        val settings by lazy {  mbSettings as Settings }
        val analytics by lazy { mbAnalytics }
        val intercomManager by lazy { IntercomManager() }
        val networkDispatcher by lazy { NetworkDispatcher() }
        val session by lazy { MbSession() }

        /**
         * A URL counts as an in-app deeplink only when it starts with one of these two literal
         * prefixes.
         */
        fun isSelneraDeeplink(urlString: String) =
            urlString.startsWith("moshbitstudo://v1?") || urlString.startsWith("com.selnera.studo://")

        fun performInAppDeeplinkWith(
            fragment: Fragment,
            deeplinkUrl: String,
            replace: Boolean = false
        ) {
            // A detached fragment has no activity, so the deeplink is logged and dropped.
            if (fragment.isAdded) {
                performInAppDeeplinkWith(fragment.requireActivity(), deeplinkUrl, replace)
            } else MbLog.info("performInAppDeeplinkWith: Fragment not attached to an activity!")
        }

        /**
         * Every valid deeplink is wrapped in an Intent for HomeActivity with the URL as its data,
         * and the current activity's type decides whether it is handled in place, handed to a
         * fragment, or used to restart HomeActivity.
         */
        fun performInAppDeeplinkWith(activity: FragmentActivity, deeplinkUrl: String, replace: Boolean = false) {
            if (isSelneraDeeplink(deeplinkUrl)) {
                val homeDeeplinkIntent = Intent(activity, HomeActivity::class.java)
                homeDeeplinkIntent.data = Uri.parse(deeplinkUrl)

                when (activity) {
                    is HomeActivity -> activity.handleIntentDeeplink(homeDeeplinkIntent)
                    is ChatActivity -> {
                        val userInfos = homeDeeplinkIntent.getUserInfos()
                        // HomeActivity.instance is a weak reference, so this is null when no
                        // HomeActivity is alive and the code falls back to restarting.
                        val homeActivity = HomeActivity.instance?.get()
                        val channelsFragment = homeActivity?.supportFragmentManager?.fragments?.filterIsInstance<ChatChannelsFragment>()?.firstOrNull()

                        // Chat deeplinks are handled by the existing ChatChannelsFragment
                        if (userInfos?.get("startScreen") == "chat" && channelsFragment != null) {
                            // The chat screen is switched within the existing HomeActivity, and
                            // ChatActivity stays open.
                            channelsFragment.handleDeeplink(userInfos, activity, replace)
                        } else {
                            // Otherwise restart the activity with new deeplink data
                            activity.finish()
                            activity.startActivity(homeDeeplinkIntent)
                        }
                    }
                    is SettingsActivity -> {
                        val userInfos = homeDeeplinkIntent.getUserInfos()
                        // A web start screen opens inside the settings activity and requires a url
                        // entry in the deeplink. Any other screen finishes settings and restarts
                        // HomeActivity.
                        when (userInfos?.get("startScreen")) {
                            "web" -> WebFragment.open(activity, userInfos["url"]!!, false)
                            else -> {
                                activity.finish()
                                activity.startActivity(homeDeeplinkIntent)
                            }
                        }
                    }
                    else -> {
                        // Keep the current activity while a mail diagnose is running
                        if (homeDeeplinkIntent.getUserInfos()?.get("mailDiagnoseRunning") == "true") {
                            // With a mail diagnose running, HomeActivity is started on top and the
                            // calling activity is not finished.
                            activity.startActivity(homeDeeplinkIntent)
                        } else {
                            // finish only schedules the activity to close, so the startActivity
                            // call after it still runs from this activity.
                            activity.finish()
                            activity.startActivity(homeDeeplinkIntent)
                        }
                    }
                }
            } else {
                MbLog.error("Invalid deeplink!")
            }
        }

        /**
         * URLs without a deeplink prefix open in WebFragment instead of being logged as invalid.
         */
        fun performInAppDeeplinkWithWebFallback(fragment: Fragment, deeplinkUrl: String) {
            if (isSelneraDeeplink(deeplinkUrl)) performInAppDeeplinkWith(fragment, deeplinkUrl)
            else WebFragment.open(fragment.requireContext(), deeplinkUrl, false)
        }

        /**
         * Android 12 and later apply the mode through UiModeManager. Android 10 and 11 use
         * AppCompatDelegate. Older versions always get light mode, whatever the setting.
         */
        fun applyDarkModeSettings() {
            val uiManager = instance.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                when (settings.selectedDarkMode) {
                    DarkMode.SystemDefault -> uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO)
                    DarkMode.Off -> uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO)
                    DarkMode.On -> uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                when (settings.selectedDarkMode) {
                    DarkMode.SystemDefault -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    DarkMode.Off -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    DarkMode.On -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        /**
         * Once a name is cached, later Realm changes to its flag are not seen until
         * clearRemoteConfigCache empties the map.
         */
        private val remoteConfigEnabledCache: MutableMap<String, Boolean> = mutableMapOf()

        fun isRemoteConfigEnabled(name: String): Boolean {
            // A name with no RemoteConfig row is stored as false, so it also reads false until the
            // cache is cleared.
            return remoteConfigEnabledCache.getOrPut(name) {
                runRealm {
                    where(RemoteConfig::class.java)
                        .equalTo(RemoteConfig::id.name, name)
                        .findFirst()?.enabled ?: false
                }
            }
        }

        /**
         * Unlike the enabled flag, the value is read from Realm on every call and is not cached.
         * It is null when no row exists.
         */
        fun getRemoteConfigValue(name: String): String? {
            return runRealm {
                where(RemoteConfig::class.java)
                    .equalTo(RemoteConfig::id.name, name)
                    .findFirst()?.value
            }
        }

        fun clearRemoteConfigCache() {
            remoteConfigEnabledCache.clear()
        }

        /**
         * Support requests are passed to the intercom manager, which is created on first use.
         */
        fun triggerSupport(context: Context, onlyLog: Boolean) {
            intercomManager.displayMessenger(context, onlyLog)
        }

        /**
         * The first read of this property creates the ChatManager.
         */
        val chatManager
            get() = chatManagerLazy.value

        /**
         * A weak reference does not keep a destroyed activity in memory, so the getter can return
         * null once the activity has been collected.
         */
        private var weakCurrentlyActiveActivity = WeakReference<MbActivity?>(null)
        var currentlyActiveActivity: MbActivity?
            get() {
                // Both the getter and the setter must run on the main thread.
                requireMainThread()
                return weakCurrentlyActiveActivity.get()
            }
            set(value) {
                requireMainThread()
                weakCurrentlyActiveActivity = WeakReference(value)
            }

    }
}

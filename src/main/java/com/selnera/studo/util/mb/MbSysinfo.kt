/*
 * A singleton that collects build constants and facts about the device, OS, SIM, network, display
 * mode, NFC and accessibility for the rest of the app. Properties with initializers, such as
 * osVersion, model, isEmulator, appName and connectionManager, are computed once when the object
 * is first touched. Properties with custom getters query the system again on every read, so they
 * follow the current state. Initialization also starts a background lookup that fills
 * advertisingId later, so callers may see the empty default until it finishes.
 */
package com.selnera.studo.util.mb

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.nfc.NfcAdapter
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.selnera.studo.app.App
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.mb.extensions.activityManager
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.requireMainThread
import java.util.Locale
import java.util.concurrent.TimeoutException

object MbSysinfo {
    const val applicationId = "com.selnera.studo"
    const val flavor = "studo"
    const val versionCode = 4687
    const val versionName = "4.68.7"
    val isDebug: Boolean = false
    /**
     * The property's own getter already takes the JVM name isDebug, so this function is renamed to
     * give Java callers a separate method.
     */
    @JvmName("isDebugCall") fun isDebug() = isDebug
    /**
     * With flavor "studo" this is true, and isSingleUniFlavor is false because "studo" does not
     * contain "wien".
     */
    val isStudoFlavor: Boolean = flavor.startsWith("studo")
    val isSingleUniFlavor: Boolean = flavor.contains("wien")
    const val isDigitalCampusCard: Boolean = false
    const val isOTHAW: Boolean = false

    enum class BackgroundTaskSystemSettingStatus {
        AVAILABLE,
        DENIED
    }

    enum class PhoneSimType {
        NoSim,
        SingleSim,
        MultiSim,
        Unknown
    }

    val architecture: String
        get() = System.getProperty("os.arch") as String

    /**
     * Resolved once from the application's label resource, so MbApp.mbInstance must exist before
     * this object is first accessed.
     */
    val appName: String = MbApp.mbInstance.getString(MbApp.mbInstance.applicationInfo.labelRes)

    /**
     * There is no per-app background restriction flag before API 28, so older devices always
     * report AVAILABLE.
     */
    val backgroundTaskSystemSettingStatus: BackgroundTaskSystemSettingStatus
        get() {
            // AVAILABLE unless the user restricted this app from running in background
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                BackgroundTaskSystemSettingStatus.AVAILABLE
            } else if (App.instance.activityManager.isBackgroundRestricted) {
                // Available since Android P
                BackgroundTaskSystemSettingStatus.DENIED
            } else {
                BackgroundTaskSystemSettingStatus.AVAILABLE
            }
        }

    const val osName = "android"
    val osVersion: String = Build.VERSION.RELEASE

    val manufacturer: String = Build.MANUFACTURER ?: "unknown"
    val model: String = Build.MODEL ?: "unknown"
    /**
     * The check is case-sensitive and avoids repeating the maker: manufacturer "ABC" with model
     * "ABC 5" gives "ABC 5", while model "X5" gives "ABC X5".
     */
    val deviceName: String
        get() {
            return if (model.startsWith(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
        }

    val language: String
        get() = Locale.getDefault().language

    val isReleaseBuild = true

    /**
     * The setting is read only on first access, and only the exact string "true" counts, so a
     * missing setting (null) yields false.
     */
    val isGoogleTestDevice: Boolean by lazy {
        "true" == Settings.System.getString(
            MbApp.mbInstance.contentResolver,
            "firebase.test.lab",
        )
    }

    /**
     * Any single match makes this true, and it is evaluated once. The run block checks
     * manufacturer, then brand and device both starting with "generic", then product "google_sdk",
     * and finally returns whether product starts with "sdk_".
     */
    val isEmulator: Boolean = (Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86")
    ) || run {
        if (Build.MANUFACTURER.contains("Genymotion")) {
            return@run true
        }
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return@run true
        }
        if ("google_sdk" == Build.PRODUCT) {
            return@run true
        }
        Build.PRODUCT.startsWith("sdk_")
    }

    /**
     * This must stay below isEmulator because object properties initialize in declaration order.
     * Both "arm" variants and "aarch64" are accepted.
     */
    val isArmEmulator: Boolean =
        isEmulator && (architecture.contains("arm") || architecture.contains("aarch64"))

    val simOperatorCode: String?
        get() = telephonyManager.simOperator.emptyToNull()

    val simOperatorName: String
        get() = telephonyManager.simOperatorName

    /**
     * This counts modem slots, not inserted cards. From API 30 it uses activeModemCount in place
     * of phoneCount. A count of 1 gives SingleSim, 2 or more gives MultiSim, and 0 gives NoSim, so
     * Unknown is never returned here.
     */
    val phoneSimType: PhoneSimType
        get() {
            val simCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                telephonyManager.activeModemCount
            } else {
                telephonyManager.phoneCount
            }
            return if (simCount == 1) {
                PhoneSimType.SingleSim
            } else if (simCount >= 2) {
                PhoneSimType.MultiSim
            } else {
                PhoneSimType.NoSim
            }
        }

    val isDualSimPhone: Boolean
        get() = phoneSimType == PhoneSimType.MultiSim

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
     */
    val isSimCardReady: Boolean
        get() = telephonyManager.simState == TelephonyManager.SIM_STATE_READY

    val isWindowsSubsystemForAndroid: Boolean = Build.MODEL == "Subsystem for Android(TM)"

    /**
     * The TelephonyManager is fetched from App.instance on every access instead of being cached.
     */
    private val telephonyManager: TelephonyManager
        get() = App.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Returns "<packageName> <versionName>" of the active WebView provider, or null when the
     * platform reports no provider package.
     */
    val webViewVersion: String?
        @SuppressLint("WebViewApiAvailability")
        get() {
            val packageInfo = WebView.getCurrentWebViewPackage()
            return if (packageInfo == null) {
                null
            } else {
                packageInfo.packageName + " " + packageInfo.versionName
            }
        }

    /**
     * The uiMode is masked with UI_MODE_NIGHT_MASK before comparing. Kotlin's infix and binds
     * tighter than ==, so no parentheses are needed.
     */
    private val isSystemDarkModeEnabled: Boolean
        get() {
            return if (Build.VERSION.SDK_INT<29) {
                false
            } else {
                App.instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            }
        }

    @JvmName("isAppDarkModeEnabledCall") fun isAppDarkModeEnabled() = isAppDarkModeEnabled

    /**
     * An explicit app-level NO or YES wins. Every other default night mode defers to the system
     * setting. Below API 29 the result is false even if the app forced YES.
     */
    val isAppDarkModeEnabled: Boolean
        get() {
            return if (Build.VERSION.SDK_INT<29) {
                false
            } else when(AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.MODE_NIGHT_NO -> false
                AppCompatDelegate.MODE_NIGHT_YES -> true
                else -> isSystemDarkModeEnabled
            }
        }

    /**
     * This is false only for a non-ARM emulator whose app targets an SDK other than 21.
     */
    fun isRealDeviceOrMailcoreSupportedEmulator(): Boolean = !isEmulator || isArmEmulator ||
            App.instance.applicationContext.applicationInfo.targetSdkVersion == 21

    /**
     * Obtained once at object initialization and reused by isConnected and isConnectedWifi.
     */
    private val connectionManager = MbApp.mbInstance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmName("isConnectedCall") fun isConnected() = isConnected
    /**
     * A missing active network or capabilities object yields false. INTERNET means the network
     * claims internet access, not that it has been verified.
     */
    val isConnected: Boolean
        get() {
            val networkCapabilities = connectionManager.getNetworkCapabilities(connectionManager.activeNetwork)
            return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        }

    /**
     * Only the transport is checked, so a Wi-Fi network without internet still reports true.
     */
    val isConnectedWifi: Boolean
        get() = connectionManager.getNetworkCapabilities(connectionManager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false

    /**
     * getDefaultAdapter returns null on devices without NFC hardware, which also makes
     * isNfcEnabled false.
     */
    val isNfcSupported: Boolean
        get() = NfcAdapter.getDefaultAdapter(App.instance) != null

    val isNfcEnabled: Boolean
        get() = NfcAdapter.getDefaultAdapter(App.instance)?.isEnabled ?: false

    val isTouchExplorationEnabled: Boolean
        get() {
            val accessibilityManager = App.instance.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            return accessibilityManager.isTouchExplorationEnabled
        }

    /**
     * Starts as true until something assigns it. Only reads go through the main-thread check.
     */
    var isInBackground = true
        get() {
            // isInBackground isn't thread safe, so it may only be accessed from the main thread
            requireMainThread()
            return field
        }

    /**
     * Stays empty if the lookup fails or the returned id is null.
     */
    var advertisingId = ""

    /**
     * Runs once when the object is first loaded. The specific exceptions are caught before the
     * generic one so each gets its own log message, and no failure changes advertisingId.
     */
    init {
        // Getting the advertisingId might fail in many ways. To avoid errors that crash
        // the app we catch ALL exceptions for this call.
        runAsync {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.instance)
                advertisingId = adInfo.id ?: ""
            } catch (e: TimeoutException) {
                MbLog.info("Couldn't get the advertisingId, because the request timed out.")
            } catch (e: GooglePlayServicesNotAvailableException) {
                MbLog.warning("Couldn't get the advertisingId, because Google Play Services aren't available.")
            } catch (e: GooglePlayServicesRepairableException) {
                MbLog.warning("Couldn't get the advertisingId, because Google Play may not be up-to date or installed.")
            } catch (e: Exception) {
                // Logs the exception and two levels of cause to help find the underlying failure.
                MbLog.info("$e - ${e.cause} - ${e.cause?.cause}")
                MbLog.warning("Couldn't get the advertisingId")
            }
        }
    }
}

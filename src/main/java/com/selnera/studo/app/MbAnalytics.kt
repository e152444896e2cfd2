/*
 * Central analytics and crash-reporting hub: constructing it starts Sentry, tags its scope and,
 * unless the "disableLogging" remote-config flag is on, attaches the user id to Crashlytics and
 * Sentry. Its track methods send data along two paths. One is Firebase Analytics events through
 * the instance created at construction. The other is JSON payloads posted to STUDO_BACKEND
 * analytics endpoints, mostly queued with networkDispatcher.enqueueRaw; the app-start payload is
 * instead sent with networkManager.getRaw inside backoffExponential. Device and app details are
 * read from MbSysinfo and App.settings on each call, so each payload reflects the values current
 * at that moment.
 */
package com.selnera.studo.app

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.home.pro.BillingClientHelper
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.mb.MbApp
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.put
import com.selnera.studo.util.mb.extensions.runRealm
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import java.math.BigDecimal
import java.security.SecureRandom
import java.util.Currency
import org.json.JSONObject

class MbAnalytics {
    private val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(App.instance)

    init {
        // Sentry is initialised in the constructor, before the scope tags and the user below are
        // set, so creating this object is what starts Sentry reporting.
        SentryAndroid.init(App.instance.applicationContext) { options ->
            // Sentry project DSN
            options.dsn = "https://SENTRY_PUBLIC_KEY@sentry.example/SENTRY_PROJECT_ID"
            options.isDebug = false

            options.environment = if (MbSysinfo.isDebug) "debug" else "production"

            // Both sample rates are read from settings once, at construction, and converted to
            // doubles.
            options.sampleRate = App.settings.sentryErrorSampleRate.toDouble()
            options.tracesSampleRate = App.settings.sentryTracesSampleRate.toDouble()
        }

        Sentry.configureScope { scope ->
            scope.setTag("installationId", App.settings.installationId)
            scope.setTag("applicationId", MbSysinfo.applicationId)
        }

        val userId = MbApp.mbSettings.userId
        // When the "disableLogging" flag is on, neither the user id nor the installationId key
        // reaches Crashlytics or the Sentry user; the scope tags above are set regardless.
        if (!App.isRemoteConfigEnabled("disableLogging")) {
            // A user is attached only when the stored id differs from MbSession.NO_USER_ID, so an
            // install without a user reports anonymously.
            if (userId != MbSession.NO_USER_ID) {
                firebaseCrashlytics.setUserId(userId)
                Sentry.setUser(User().apply {
                    this.id = userId
                })
            }

            firebaseCrashlytics.setCustomKey("installationId", App.settings.installationId)
        }
    }

    // Hash of a random value, followed by a hash of that value combined with the app's signing certificates
    private fun getRandom(): String {
        val context = App.instance
        // From API 28 the signers come from signingInfo.apkContentsSigners, and older releases use
        // the deprecated signatures field. Either way the certificates are joined with ", " into
        // one string, or the result is null if the array is missing, and a null is interpolated as
        // the text "null" in the hash input below.
        val sha512sPackageNames = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
            ?.apkContentsSigners
            ?.joinToString { it.toCharsString() }
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures
            ?.joinToString { it.toCharsString() }
        }

        // With the "logRandom" flag on, the joined certificate string is logged at info level,
        // followed by a fixed error entry.
        if (App.isRemoteConfigEnabled("logRandom")) {
            MbLog.info(sha512sPackageNames.toString())
            MbLog.error("Log random")
        }

        // A fresh SecureRandom value makes the first hash differ on every call, and the second
        // hash chains it with the certificate string. The result is two Hashing.sha512 outputs
        // concatenated.
        val sha512sRandom = Hashing.sha512("random${SecureRandom().nextLong()}")
        val randomString = Hashing.sha512("$sha512sRandom$sha512sPackageNames")

        return sha512sRandom + randomString
    }

    fun setUserProperties(userProperties: Map<String, String?>) {
        // Each entry is forwarded separately, and a null value is passed to setUserProperty
        // unchanged.
        for ((key: String, value: String?) in userProperties) {
            firebaseAnalytics.setUserProperty(key, value)
        }
    }

    fun trackAppSessionStart() {
        // The whole payload is built before any network work, including one getRandom call and one
        // realm query that is true when at least one OtpAuthenticatorAccount row exists.
        val appStartInfo = JSONObject()
                .put("debug", MbSysinfo.isDebug)
                .put("operatingSystem", "android")
                .put("appVersionCode", MbSysinfo.versionCode)
                .put("appVersionName", MbSysinfo.versionName)
                .put("osVersion", MbSysinfo.osVersion)
                .put("deviceName", MbSysinfo.deviceName)
                .put("appStarts", App.settings.appStartCount)
                .put("language", MbSysinfo.language)
                .put("proStatus", App.settings.isPro)
                .put("installationId", App.settings.installationId)
                .put("userId", App.session.userId)
                .put("unis", App.settings.getUnisString())
                .put("random", getRandom())
                .put("darkMode", MbSysinfo.isAppDarkModeEnabled)
                .put("hasOtpAuthenticatorAccount", runRealm {
                    where(OtpAuthenticatorAccount::class.java).count() > 0
                })

        // This parameterless Firebase event is logged before the backend request, so it does not
        // depend on that request's outcome.
        firebaseAnalytics.logEvent("studo_session", null)

        val url = App.STUDO_BACKEND + "/api/v1/analytics/appstart"
        // Unlike the other backend calls here, this one goes through getRaw directly, and its
        // response is checked by verifyResponse inside the backoffExponential block.
        backoffExponential {
            val response = App.networkManager.getRaw(url, appStartInfo)
            App.networkDispatcher.verifyResponse(response, url)
        }
    }

    @Suppress("unused")
    fun trackEvent(event: String) {
        firebaseAnalytics.logEvent(event, null)
    }

    fun trackLoginStudo() {
        firebaseAnalytics.logEvent("studo_login", null)
    }

    fun trackPhoneNumberChangeDetectionAction(action: NumberChangeDetectionAction) {
        MbLog.info("trackPhoneNumberChangeDetectionAction: $action")
        // The action is sent by its enum name, KEEP or CHANGED, together with device details.
        App.networkDispatcher.enqueueRaw(
            App.STUDO_BACKEND + "/api/v1/analytics/phoneNumberChangeDetection/action",
            JSONObject()
                .put("action", action.toString())
                .put("osVersion", MbSysinfo.osVersion)
                .put("deviceName", MbSysinfo.deviceName)
                .put("multiSimDevice", MbSysinfo.isDualSimPhone)
        )
    }

    fun trackPhoneNumberChangeDetectionPrompt() {
        MbLog.info("trackPhoneNumberChangeDetectionPrompt")
        App.networkDispatcher.enqueueRaw(
            App.STUDO_BACKEND + "/api/v1/analytics/phoneNumberChangeDetection/prompt",
            JSONObject()
                .put("osVersion", MbSysinfo.osVersion)
                .put("deviceName", MbSysinfo.deviceName)
                .put("multiSimDevice", MbSysinfo.isDualSimPhone)
        )
    }

    /**
     * With no arguments the price is 8.99 EUR. The logged value removes 30% and then 20% of the
     * remainder: 8.99 - 2.697 = 6.293, then 6.293 - 1.2586 = 5.0344, which is 56% of the input.
     */
    fun trackProPurchase(purchase: Purchase, price: Double = 8.99, currencyCode: String = "EUR"){

        val priceWithoutGoogleCut = price - (price * 0.3)
        val priceWithoutVat = priceWithoutGoogleCut - (priceWithoutGoogleCut * 0.2)

        val params = Bundle().apply {
            put("price", BigDecimal.valueOf(priceWithoutVat))
            put("currency", Currency.getInstance(currencyCode))
            // item_name holds the purchase's package name, while item_id takes the SKU from
            // getSku, called with BillingClientHelper as receiver.
            put("item_name", purchase.packageName)
            put("payment_type", "In-App Payment")
            put("item_id", with(BillingClientHelper) { purchase.getSku() })
            put("success", true)
        }

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)
    }

    fun trackReferralShareClick() {
        // The body is an empty JSON object, so the request path alone records the click.
        App.networkDispatcher.enqueueRaw(
            App.STUDO_BACKEND + "/api/v1/analytics/referral/share",
            JSONObject()
        )
    }

    fun trackScreen(name: String) {
        // The screen name is the only parameter of the standard SCREEN_VIEW event, and the same
        // name is mirrored to MbLog.
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        MbLog.info("$name shown.")
    }

    /**
     * trackPhoneNumberChangeDetectionAction sends these values by name.
     */
    enum class NumberChangeDetectionAction {
        KEEP,
        CHANGED
    }

}

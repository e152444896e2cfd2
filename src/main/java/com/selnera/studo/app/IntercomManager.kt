package com.selnera.studo.app

import android.content.Context
import android.view.View
import com.selnera.studo.BuildConfig
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.mb.MbLog
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import java.util.Date

/**
 * The support chat (Intercom). It is set up only when the build carries Intercom keys; without
 * them support opens the support page the backend sends ([Settings.supportUrl]).
 */
class IntercomManager {

    private val isConfigured = !BuildConfig.INTERCOM_API_KEY.startsWith("YOUR_") && !BuildConfig.INTERCOM_APP_ID.startsWith("YOUR_")

    private var initialized = false

    /**
     * Sets Intercom up once the given view is laid out, so that it does not hold up the screen.
     */
    fun initIfNecessary(view: View) {
        if (!isConfigured || initialized) return
        view.post { init() }
    }

    @Synchronized
    private fun init() {
        if (!isConfigured || initialized) return
        Intercom.initialize(App.instance, BuildConfig.INTERCOM_API_KEY, BuildConfig.INTERCOM_APP_ID)
        initialized = true
        if (App.session.isLoggedIn) {
            App.settings.intercomUserHash.takeIf { it.isNotEmpty() }?.let { Intercom.client().setUserHash(it) }
            Intercom.client().loginIdentifiedUser(Registration.create().withUserId(App.session.userId))
        }
        App.settings.fcmToken?.let { updateFcmToken(it) }
    }

    /**
     * Opens the support chat. [onlyLog] is true where the user asks for help from a menu; a request
     * from an error (false) is also reported as a warning, so that the error can be found.
     */
    fun displayMessenger(context: Context, onlyLog: Boolean) {
        MbLog.info("Support requested")
        if (!onlyLog) {
            MbLog.warning("Support requested after an error")
        }
        App.settings.lastIntercomInteraction = Date()
        if (isConfigured) {
            init()
            Intercom.client().present()
        } else if (App.settings.supportUrl.isNotEmpty()) {
            WebFragment.open(context, App.settings.supportUrl, false)
        }
    }

    fun updateFcmToken(fcmToken: String) {
        if (initialized) {
            IntercomPushClient().sendTokenToIntercom(App.instance, fcmToken)
        }
    }

    /**
     * Logs the user out of the support chat.
     */
    fun reset() {
        if (initialized) {
            Intercom.client().logout()
        }
    }
}

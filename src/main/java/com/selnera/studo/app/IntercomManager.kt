package com.selnera.studo.app

import android.content.Context
import android.view.View
import com.selnera.studo.BuildConfig
import com.selnera.studo.util.mb.MbLog
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import java.util.Date

/**
 * The support chat (Intercom), set up with the keys the build carries.
 */
class IntercomManager {

    private var initialized = false

    /**
     * Sets Intercom up once the given view is laid out, so that it does not hold up the screen.
     */
    fun initIfNecessary(view: View) {
        if (initialized) return
        view.post { init() }
    }

    @Synchronized
    private fun init() {
        if (initialized) return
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
        init()
        Intercom.client().present()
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

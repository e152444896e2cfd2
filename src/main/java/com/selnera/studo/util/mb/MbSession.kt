/*
 * Tracks whether a user is signed in and runs the sign-out sequence. Sign-in state comes from
 * App.settings: a user counts as logged in whenever the stored user id differs from the NO_USER_ID
 * sentinel. logout first moves to the UI thread to show an optional progress dialog. It then runs
 * the blocking teardown (sync cancel, parser and chat disconnect, backend logout call) on a
 * background thread, and returns to the UI thread to wipe local data and settings and notify the
 * registered listeners. The rewind methods close the origin activity and open the sign-in screen.
 */
package com.selnera.studo.util.mb

import android.content.Intent
import com.selnera.studo.app.App
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.sync.BackgroundSyncTask
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import kotlin.system.exitProcess

class MbSession {

    /**
     * Listeners are notified in insertion order. Removal builds a filtered copy, so a listener
     * added twice is removed in one call.
     */
    private var authStateListeners = mutableListOf<AuthStateListener>()

    fun addAuthStateListener(authStateListener: AuthStateListener) {
        authStateListeners.add(authStateListener)
    }

    fun authStateHasChanged() {
        authStateListeners.forEach {
            // Each listener receives isLoggedIn as read at call time, which is false once
            // clientCleanup has cleared the stored user id.
            it.onAuthStateChanged(isLoggedIn)
        }
    }

    val studoSessionToken: String? get() = App.settings.studoSessionToken
    /**
     * A missing stored id maps to NO_USER_ID, so userId is never null and isLoggedIn then reads
     * false.
     */
    val userId: String get() = App.settings.studoUserId ?: NO_USER_ID
    val isLoggedIn: Boolean
        get() = userId != NO_USER_ID

    fun logout(
        rewindOriginActivity: MbActivity? = null,
        persistDemoCode: Boolean = false,
        persistIntercomSession: Boolean = false,
        persistFcmToken: Boolean = false,
        persistRealm: Boolean = false,
        keepBlockingFullscreenDialog: Boolean = false
    ) {
        println("Logout: rewindOriginActivity=$rewindOriginActivity, persistDemoCode=$persistDemoCode, persistIntercomSession=$persistIntercomSession, persistFcmToken=$persistFcmToken, persistRealm=$persistRealm")
        runOnUiThread {
            // The progress dialog is shown only when an origin activity is passed; otherwise
            // progressDialog stays null and the dismiss below does nothing.
            val progressDialog = rewindOriginActivity?.let { DialogManager.showSignOutProgress(it) }
            runAsync {
                // Runs off the UI thread because it blocks on sync cancellation and on a network
                // request.
                cancelAllSyncs(persistFcmToken)
                runOnUiThread {
                    try {
                        // The dialog's activity may have gone away while the background work ran,
                        // which makes dismiss throw.
                        progressDialog?.dismiss()
                    } catch (e: IllegalArgumentException) {
                        // a dialog that can no longer be dismissed is ignored
                    }

                    // Runs only after cancelAllSyncs has returned, so pending sync requests are
                    // cancelled before the data they could write is cleared.
                    clientCleanup(
                        persistRealm = persistRealm,
                        persistDemoCode = persistDemoCode,
                        keepBlockingFullscreenDialog = keepBlockingFullscreenDialog,
                        persistIntercomSession = persistIntercomSession,
                        session = this@MbSession
                    )
                }
            }
        }
    }

    private fun cancelAllSyncs(persistFcmToken: Boolean) {
        // cancel all active syncManager requests
        App.syncManager.cancelAllSyncsBlocking()
        // Parser and chat connections are dropped before the backend logout request is sent.
        App.parserManager.disconnectAndDeauthenticate()
        App.chatManager.disconnectAndDeauthenticate()

        if (!persistFcmToken) {
            // Skipped when persistFcmToken is true, so the backend is not told to drop this
            // device's token. A failed request yields a null body, which is only logged.
            val deleteFcmResponse: String? =
                Request(App.STUDO_BACKEND + "/api/v1/auth/logout") {
                    setBody(
                        mapOf(
                            "fcmToken" to App.settings.fcmToken,
                            "deviceName" to MbSysinfo.deviceName,
                            "installationId" to App.settings.installationId
                        )
                    )
                }.executeBlocking(HttpMethod.post, String::class)?.body
            println(deleteFcmResponse ?: "Could not remove fcmToken")
            // don't care if this request was successful or not
        }
    }

    private fun clientCleanup(
        persistRealm: Boolean,
        persistDemoCode: Boolean,
        keepBlockingFullscreenDialog: Boolean,
        persistIntercomSession: Boolean,
        session: MbSession
    ) {
        // Clearing these first makes isLoggedIn false for the rest of the cleanup and for the
        // listeners notified at the end.
        App.settings.studoUserId = null
        App.settings.studoSessionToken = null

        if (!persistRealm) {
            try {
                // UniDescriptor objects are copied out before deleteAll and inserted again, so the
                // university list survives while every other stored object is removed.
                runRealmTransaction {
                    val savedUnidescriptors = copyFromRealm(where(UniDescriptor::class.java).findAll())
                    deleteAll()
                    insertOrUpdate(savedUnidescriptors)
                }
            } catch (e: Exception) {
                println(e.message)
                try {
                    // if the Realm cleanup fails, reset all app files and exit
                    App.settings.deleteFile(App.instance.filesDir)
                } catch (e: Exception) {
                    println(e.message)
                }
                // The process ends here, so none of the following cleanup runs after a failed
                // Realm wipe.
                exitProcess(0)
            }
        }

        // Runs even when persistRealm is true, so temporary objects are removed in both cases.
        runRealm {
            App.syncManager.deleteTemporaryRealmObjects(this)
        }

        // Values are read before clearSettings and written back afterwards. Demo data is restored
        // only with persistDemoCode and the blocking dialog only with
        // keepBlockingFullscreenDialog. fcmToken and countryPrefixes are always restored, and
        // referrer only when it is non-null.
        val demoCodeBackup = if (persistDemoCode) App.settings.demoCode else null
        val demoUniIdsBackup = if (persistDemoCode) App.settings.demoUniIds else null
        val blockingDialogBackup =
            if (keepBlockingFullscreenDialog) App.settings.blockingFullscreenDialog else null
        val fcmTokenBackup = App.settings.fcmToken
        val referrerBackup = App.settings.referrer
        val countryPrefixesBackup = App.settings.countryPrefixes

        // The installation id survives only when keepBlockingFullscreenDialog is true.
        App.settings.clearSettings(preserveInstallationId = keepBlockingFullscreenDialog)

        demoCodeBackup?.let {
            App.settings.demoCode = it
        }
        demoUniIdsBackup?.let {
            App.settings.demoUniIds = it
        }
        blockingDialogBackup?.let {
            App.settings.blockingFullscreenDialog = it
        }
        App.settings.fcmToken = fcmTokenBackup
        referrerBackup?.let {
            App.settings.referrer = it
        }
        App.settings.countryPrefixes = countryPrefixesBackup

        App.settings.clearAllCookies()
        App.settings.deleteFile(App.instance.cacheDir)

        // delete all scheduled BackgroundSync jobs
        BackgroundSyncTask.cancel(App.instance)

        if (!persistIntercomSession) App.intercomManager.reset()

        // Listeners are notified last, after all stored state has been wiped.
        session.authStateHasChanged()
    }

    fun rewindToSignIn(rewindOriginActivity: MbActivity?) {
        // From settings, HomeActivity, held through a weak reference, is finished too, so neither
        // screen stays open.
        if (rewindOriginActivity is SettingsActivity) {
            HomeActivity.instance?.get()?.apply {
                finish()
            }
        }
        // With a null origin nothing is finished or started.
        rewindOriginActivity?.finish()
        rewindOriginActivity?.startActivity(
            Intent(rewindOriginActivity, SignInActivity::class.java),
            null
        )
    }

    /**
     * Performs the same steps as rewindToSignIn and opens the same SignInActivity.
     */
    fun rewindToUniSelection(rewindOriginActivity: MbActivity?) {
        if (rewindOriginActivity is SettingsActivity) {
            HomeActivity.instance?.get()?.apply {
                finish()
            }
        }
        rewindOriginActivity?.finish()
        rewindOriginActivity?.startActivity(
            Intent(rewindOriginActivity, SignInActivity::class.java),
            null
        )
    }

    fun removeAuthStateListener(authStateListener: AuthStateListener) {
        authStateListeners = authStateListeners.filter { it != authStateListener }.toMutableList()
    }

    interface AuthStateListener {
        fun onAuthStateChanged(loggedIn: Boolean)
    }

    companion object {
        /**
         * Sentinel user id that means no one is signed in.
         */
        val NO_USER_ID = "NO_USER_ID"
    }
}

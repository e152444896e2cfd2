/*
 * Runs a native OAuth sign-in through the backend and a Custom Tab. startOauth must be called on
 * the main thread. It marks the process active, shows a loading dialog, fetches an auth request on
 * a background thread, then stores it and opens its URL on the UI thread. When a redirect matching
 * isOauthRedirectUri comes back, handleAuthorizationResponse posts it to the backend together with
 * the stored uni id and request params. endOAuthProcess and resetOAuthProcess clear the shared
 * dialog, handler, uni id and request on the UI thread and release the active flag. Only
 * endOAuthProcess calls the handler.
 */
package com.selnera.studo.util.mb

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.AppOAuthPayload.AuthRequestApiResponse
import com.selnera.studo.app.payloads.AppOAuthPayload.AuthResponseBody
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.extensions.requireMainThread
import com.selnera.studo.util.network.verifyAndPersist
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class MbOAuth2NativeManager() {
    companion object {
        /**
         * @return true if the given uri is an oauth redirect uri.
         */
        fun isOauthRedirectUri(uri: Uri?): Boolean {
            // Matches only the https scheme, one of the three exact hosts and the one exact path.
            // A subdomain of those hosts, a trailing slash or plain http gives false, while the
            // query and fragment are not checked.
            return uri != null &&
                    uri.scheme == "https" &&
                    listOf("api.studo.co", "studo.co", "studo.com").contains(uri.host) &&
                    uri.path == "/api/v1/appRedirect/oauth"
        }
    }

    /**
     * Outcomes handed to the completion handler. OAuthAlreadyInProgress is sent straight from
     * startOauth and leaves the running process untouched.
     */
    sealed interface CompletionState {
        object Success : CompletionState
        object OAuthAlreadyInProgress : CompletionState
        object NetworkError : CompletionState
        class GenericError(val errorString: String) : CompletionState
    }

    /**
     * Set by startOauth and read by handleAuthorizationResponse, which assumes it is non-null
     * until the process ends or is reset.
     */
    var currentOauthUniId: String? = null
        private set

    private var loadingDialog: MaterialDialog? = null
    private var completionHandler: ((state: CompletionState) -> Unit)? = null
    private var currentAuthRequest: AuthRequestApiResponse? = null

    /**
     * getAndSet in startOauth lets only one process start until endOAuthProcess or
     * resetOAuthProcess clears it.
     */
    private val oauthProcessActive = AtomicBoolean(false)
    /**
     * Bumped on each accepted start. For example, a request result from generation 1 that arrives
     * after a reset and a restart (now 2) is ignored.
     */
    private var oauthGeneration = 0

    /**
     * Checks the stored loadingDialog, not the argument, and forgets it after cancelling.
     */
    private fun cancelIfShowing(dialog: MaterialDialog) {
        if (loadingDialog?.isShowing == true) {
            dialog.cancel()
            loadingDialog = null
        }
    }

    /**
     * Returns early while a dialog is showing, so repeated calls do not stack dialogs. The
     * observer cancels the dialog when the fragment is destroyed and then unregisters itself.
     */
    private fun showLoadingDialog(fragment: MbFragment) {
        if (loadingDialog?.isShowing == true) {
            return
        }
        runOnUiThread {
            loadingDialog = DialogManager.showLoadingDialog(fragment.requireContext(), fragment.getString(R.string.loading))

            val fragmentLifecycleListener = object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    loadingDialog?.cancel()
                    fragment.lifecycle.removeObserver(this)
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                }

                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                }
            }

            fragment.lifecycle.addObserver(fragmentLifecycleListener)
        }
    }

    /**
     * The handler runs on the UI thread before the uni id and active flag are cleared, so it still
     * sees the process as active. It is nulled afterwards so it fires at most once.
     */
    private fun endOAuthProcess(state: CompletionState) {
        runOnUiThread {
            loadingDialog?.let { cancelIfShowing(it) }
            loadingDialog = null
            completionHandler?.invoke(state)
            completionHandler = null
            currentOauthUniId = null
            currentAuthRequest = null
            oauthProcessActive.set(false)
        }
    }

    /**
     * Requires a prior startOauth whose request succeeded, because both currentOauthUniId and
     * currentAuthRequest are read here. A null body ends with NetworkError, success == true ends
     * with Success, and false or null ends with GenericError carrying errorString or "ERROR".
     */
    fun handleAuthorizationResponse(fragment: MbFragment, redirectUri: Uri) {
        showLoadingDialog(fragment)
        runAsync {
            val oauthResponseResult = Request(
                url = "${App.STUDO_BACKEND}/api/v1/auth/oauthResponse",

                requestBuilder = {
                    setBody(
                        AuthResponseBody(
                            uniId = currentOauthUniId!!,
                            redirectUri = redirectUri.toString(),
                            params = currentAuthRequest!!.params
                        )
                    )
                }
            ).executeBlocking(
                method = HttpMethod.post,
                clazz = StudoApiARResponse::class
            )?.body

            if (oauthResponseResult == null) {
                MbLog.warning("Failed to receive response for oauthResponse endpoint.")
                endOAuthProcess(CompletionState.NetworkError)
                return@runAsync
            }

            // Any settings update is applied before the outcome is decided, even on failure.
            oauthResponseResult.clientSettingsUpdate?.verifyAndPersist()

            if (oauthResponseResult.success == true) {
                endOAuthProcess(CompletionState.Success)
            } else {
                val errorMsg = oauthResponseResult.errorString ?: "ERROR"
                MbLog.info(errorMsg)
                MbLog.warning("oauthAuthResponse failed")
                endOAuthProcess(CompletionState.GenericError(errorMsg))
            }
        }
    }

    fun isOAuthProcessActive(): Boolean {
        return oauthProcessActive.get()
    }

    /**
     * Clears the same state as endOAuthProcess, but drops the handler without calling it, so the
     * caller gets no callback. A request still in flight is then discarded by the flag or
     * generation check.
     */
    fun resetOAuthProcess() {
        runOnUiThread {
            completionHandler = null
            loadingDialog?.let { cancelIfShowing(it) }
            loadingDialog = null
            currentOauthUniId = null
            currentAuthRequest = null
            oauthProcessActive.set(false)
        }
    }

    fun startOauth(fragment: MbFragment, uniId: String, completionHandler: ((state: CompletionState) -> Unit)?) {
        MbLog.info("Starting OAuth for uni: $uniId")
        requireMainThread()

        // Reports OAuthAlreadyInProgress to the new caller's handler; the stored handler of the
        // running process is kept.
        if (oauthProcessActive.getAndSet(true)) {
            completionHandler?.invoke(CompletionState.OAuthAlreadyInProgress)
            return
        }

        showLoadingDialog(fragment)

        currentOauthUniId = uniId
        this.completionHandler = completionHandler
        // Captured before the background work so the UI-thread callback can tell whether it is
        // still current.
        val generation = ++oauthGeneration
        runAsync {
            // Fetched on the background thread and applied on the UI thread only while this
            // process is still the current one. A null body, meaning no response, ends the
            // process with NetworkError.
            val authRequest = Request(
                url = "${App.STUDO_BACKEND}/api/v1/auth/oauthRequest",

                requestBuilder = {
                    setBody(
                        mapOf(
                            "uniId" to uniId
                        )
                    )
                }

            ).executeBlocking(
                method = HttpMethod.post,
                clazz = AuthRequestApiResponse::class
            )?.body

            runOnUiThread {
                // Both checks are needed. The flag catches a reset with no restart, and the
                // generation catches a reset followed by a new start, which sets the flag again.
                if (!oauthProcessActive.get() || generation != oauthGeneration) {
                    return@runOnUiThread
                }
                currentAuthRequest = authRequest

                if (authRequest == null) {
                    MbLog.warning("Failed to receive response for oauthRequest endpoint.")
                    endOAuthProcess(CompletionState.NetworkError)
                    return@runOnUiThread
                }

                // The process stays active after the browser opens and ends only through
                // handleAuthorizationResponse or a reset.
                CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(
                        fragment.requireContext(),
                        Uri.parse(authRequest.url)
                    )

                // Only the dialog is dismissed here; the uni id, request and handler wait for the
                // redirect.
                loadingDialog?.let { cancelIfShowing(it) }
            }
        }
    }
}

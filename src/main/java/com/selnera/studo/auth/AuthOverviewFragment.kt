/*
 * Gates sign-up and sign-in behind a blocking fullscreen dialog before the SMS phone-number screen
 * opens. Both buttons store the next navigation step in onResumeAction and call
 * handleBlockingFullscreenDialog. That method runs the step at once when App.settings holds a
 * dialog without attributes, and asks the activity to show the dialog when attributes are present.
 * If settings have no dialog yet, it polls them and finally requests the dialog from the backend.
 * The activity reports the outcome through onBlockingFullscreenDialogResultReceived, and onResume
 * then runs the stored step on acceptance or finishes the activity on decline; the inherited
 * dialog field holds the loading or error dialog currently shown.
 */
package com.selnera.studo.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.sms.SmsPhoneNumberFragment
import com.selnera.studo.databinding.AuthAuthOverviewFragmentBinding
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.backoffConstant
import com.selnera.studo.util.extensions.progressBar
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.darkOverlayForDarkMode
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toolbar.TransparentToolbar
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

class AuthOverviewFragment : AuthManager<AuthAuthOverviewFragmentBinding>() {
    /**
     * Params are read only on a fresh creation; SignUpAfterMigration makes the view start sign-up
     * by itself once.
     */
    sealed class Params : MbFragment.AbstractMbParams() {
        @Parcelize
        @Suppress("unused")
        data object SignUpAfterMigration : Params()
    }

    private var params: Params? = null
    /**
     * Result code kept until onResume, where it is acted on and then cleared.
     */
    private var blockingFullscreenResultToHandle: Int? = null
    /**
     * Navigation step waiting behind the blocking dialog; set by the sign-up and sign-in handlers
     * before the gate runs, and invoked once the gate is passed or the dialog is accepted.
     */
    private var onResumeAction: (() -> Unit)? = null

    override val binderInflater:
            (LayoutInflater, ViewGroup?, Boolean) -> AuthAuthOverviewFragmentBinding
        get() = AuthAuthOverviewFragmentBinding::inflate

    override val analyticsScreenName get() = "Auth Overview"

    override fun onBlockingFullscreenDialogResultReceived(resultCode: Int) {
        blockingFullscreenResultToHandle = resultCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ignored on restore so a recreated fragment does not start sign-up again.
        params = if (savedInstanceState == null) getMbParams(Params::class.java) else null
    }

    override fun onResume() {
        super.onResume()
        when (blockingFullscreenResultToHandle) {
            // Blocking screen accepted
            MbActivity.FULLSCREEN_BLOCKING_DIALOG_ACCEPTED -> {
                onResumeAction?.invoke()
            }
            // Blocking screen rejected
            MbActivity.FULLSCREEN_BLOCKING_DIALOG_DECLINED -> {
                mbActivity!!.finish()
            }
        }
        // Cleared so the same result is not handled again on a later resume.
        blockingFullscreenResultToHandle = null
    }

    private fun ensureBlockingFullscreenDialogAndTriggerAction() {
        var attempts = 0
        var settingsMissing = false

        showLoadingDialog()

        // Polls App.settings while a loading dialog shows. If the dialog appears after at least
        // one empty pass, handleBlockingFullscreenDialog decides again whether it must be shown;
        // if it was already there on the first pass, the stored step runs directly.
        backoffConstant(500L) {
            attempts++
            if (attempts > 10) {
                performBlockingScreenDialogRequest()
                return@backoffConstant true
            }

            if (App.settings.blockingFullscreenDialog == null) {
                settingsMissing = true
                return@backoffConstant false
            }

            runOnUiThread {
                dialog?.dismiss()
                if (settingsMissing) {
                    handleBlockingFullscreenDialog()
                } else {
                    onResumeAction!!()
                }
            }
            return@backoffConstant true
        }
    }

    private fun handleBlockingFullscreenDialog() {
        val blockingFullscreenDialog = App.settings.blockingFullscreenDialog

        if(blockingFullscreenDialog == null) {
            ensureBlockingFullscreenDialogAndTriggerAction()
        } else {
            // Attributes present means the dialog must be shown and its result comes back through
            // onResume; without them nothing blocks and the step runs now.
            if (blockingFullscreenDialog.attributes != null) {
                mbActivity!!.showBlockingFullscreenDialog()
            }
            else {
                onResumeAction!!()
            }
        }
    }

    private fun performBlockingScreenDialogRequest() {
        showLoadingDialog()

        val url = "${App.STUDO_BACKEND}/api/v1/auth/getAppTosDialog"
        val payload = JSONObject().apply {
            put("language", MbSysinfo.language)
            put("installationId", App.settings.installationId)
            put("deviceName", MbSysinfo.deviceName)
        }

        runAsync {
            val response = App.networkManager.getRaw(url, payload)
            // On a verified response the gate is checked again against App.settings; if the dialog
            // is still missing, this falls back to polling.
            if (App.networkDispatcher.verifyResponse(response, url)) {
                runOnUiThread {
                    dialog?.dismiss()
                    handleBlockingFullscreenDialog()
                }
            } else {
                // Retry repeats this request; showErrorMessage posts to the UI thread itself, so
                // it can be called from the background task.
                showErrorMessage {
                    performBlockingScreenDialogRequest()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region Toolbar
        TransparentToolbar(mbActivity!!, binding.root).withOverflowMenuRight(
            menuResource = R.menu.auth_sign_up_sign_in_menu,
            -1,
        )
        //endregion

        binding.apply {
            //region Sign up button
            signUp.apply {
                text = getString(R.string.auth_sign_up, MbSysinfo.appName)
                setOnClickListener {
                    performSignup()
                }

            }
            //endregion

            //region Sign in button
            signInText.text = getString(R.string.auth_sign_in_button_title_text, MbSysinfo.appName)
            signIn.apply {
                text = getString(R.string.auth_sign_in_button_title)
                setOnClickListener {
                    // Stored rather than run, because it may have to wait for the blocking
                    // dialog's result in onResume.
                    onResumeAction = {
                        val smsFragment = SmsPhoneNumberFragment::class.java.getDeclaredConstructor().newInstance()
                        smsFragment.arguments = Bundle().apply {
                            // createNewUser false makes this the sign-in path; sign-up passes
                            // true.
                            putParcelable("params", SmsPhoneNumberFragment.Params(createNewUser = false))
                        }
                        (activity as MbActivity).addFragment(
                            smsFragment,
                            addToBackStack = true,
                            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                            sharedElements = emptyList(),
                        )
                    }

                    handleBlockingFullscreenDialog()
                }
            }
            //endregion

            //region Background image
            backgroundImageView.darkOverlayForDarkMode()
            //endregion
        }

        // Consumed and cleared so a recreated view does not trigger sign-up a second time.
        params.let {
            when (it) {
                is Params.SignUpAfterMigration -> {
                    params = null
                    performSignup()
                }
                null -> Unit
            }
        }
    }

    private fun performSignup() {
        onResumeAction = {
            val smsFragment = SmsPhoneNumberFragment::class.java.getDeclaredConstructor().newInstance()
            smsFragment.arguments = Bundle().apply {
                putParcelable("params", SmsPhoneNumberFragment.Params(createNewUser = true))
            }
            (activity as MbActivity).addFragment(
                smsFragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList(),
            )
        }

        handleBlockingFullscreenDialog()
    }

    private fun showErrorMessage(onRetry: (() -> Unit)?) {
        val customDialog = getStudoIsDownDialog()

        runOnUiThread {
            dialog?.dismiss()
            // A dialog from getStudoIsDownDialog takes precedence over the generic failure dialog,
            // and onRetry is then not used.
            dialog = if (customDialog != null) {
                customDialog.invoke()
            } else {
                MaterialDialog(requireContext()).apply {
                    title(R.string.auth_failed_title)
                    message(R.string.auth_failed_message)
                    positiveButton(R.string.retry) {
                        onRetry?.invoke()
                    }
                    negativeButton(R.string.cancel) {
                        dismiss()
                        // Clearing the field leaves no stale reference for the next dismiss call.
                        dialog = null
                    }
                    cancelable(false)
                    applyMaterialDialogThemeColors()
                }.apply {
                    show()
                }
            }
        }
    }

    private fun showLoadingDialog() {
        runOnUiThread {
            dialog?.dismiss()
            // Not cancelable and not auto-dismissed, so it stays until the next dialog replaces it
            // or the flow dismisses it.
            dialog = MaterialDialog(requireContext()).apply {
                progressBar(messageResId = R.string.auth_signin_fragment_progress)
                cancelable(false)
                noAutoDismiss()
                applyMaterialDialogThemeColors()
            }.apply {
                show()
            }
        }
    }
}

/*
 * Shows a sign-in form for a university system, for one of its mail accounts, for a university
 * reached through its mail login, or for an OAuth flow. The sealed Params subtype read in onCreate
 * decides which of these four modes applies. onViewCreated shapes the form for that mode and
 * routes the sign-in button either to doLogin or to startOAuth. The uni paths hand credentials to
 * App.syncManager and react to its LoginState through the listener that onStart registers and
 * onStop removes. The mail paths run an IMAP connect on a background thread and report the outcome
 * through showMailConnectionResultDialog, and every step dismisses the shared `dialog` before
 * replacing it.
 */
package com.selnera.studo.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.BuildConfig
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.AuthSignInUniFragmentBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.mail.edit_credentials.EditMailDescriptorFragment
import com.selnera.studo.sync.LoginState
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mail.IMAPClient
import com.selnera.studo.util.mail.IMAPClient.ConnectResult
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbOAuth2NativeManager
import com.selnera.studo.util.mb.MbOAuth2NativeManager.CompletionState
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.extensions.hideKeyboard
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.tintForDarkMode
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.toolbar.StandardToolbar
import com.selnera.studo.util.extensions.listItemsWithEmojiSupport
import com.selnera.studo.util.extensions.setHtmlString
import com.selnera.studo.util.validateWith
import com.squareup.picasso.Picasso
import io.realm.kotlin.where
import java.nio.charset.Charset
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Also listens to the session's auth state, so losing authentication while this screen is open
 * sends the user back to the sign-in flow.
 */
class SignInUniFragment : AuthManager<AuthSignInUniFragmentBinding>(), MbSession.AuthStateListener {

    override val analyticsScreenName: String
        get() = "Sign In Uni"

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthSignInUniFragmentBinding
        get() = AuthSignInUniFragmentBinding::inflate

    /**
     * Loaded from Realm in onCreate using params.uniId, so any access before onCreate throws. Its
     * mailAccountDescriptors list feeds every mail-based path.
     */
    private lateinit var uni: UniDescriptor
    /**
     * Set once in onCreate. Its runtime subtype is the only thing the isX helpers below inspect.
     */
    private lateinit var params: Params

    // Starts the login for the current auth type
    private fun doLogin(username: String, password: String) {
        // For any params exactly one of the four helpers is true. UniOAuth matches no branch here,
        // so doLogin does nothing for it; the click handler sends that mode to startOAuth instead.
        when {
            isUniAuth() -> {
                MbLog.info("Starting Uni Auth")
                signinToUni(username, password)
            }
            isMailAuth() -> {
                // isMailAuth() just confirmed the subtype, so this cast holds.
                val mailAccountId = (params as Params.MailAuth).mailAccountId
                MbLog.info("Starting Mail Auth with mailAccountId: $mailAccountId")

                // first() throws if the uni has no descriptor with this id.
                val mailAccountDescriptor = uni.mailAccountDescriptors.first { it.mailAccountId == mailAccountId }

                // The progress dialog is kept in `dialog` so that showMailConnectionResultDialog,
                // or the success path in signinToMail, can dismiss it later.
                dialog = DialogManager.showSignInProgress(
                    requireContext(),
                    mailAccountDescriptor.systemName
                )
                runIfConnected {
                    // The IMAP connect blocks, so it runs off the main thread. The result dialog
                    // switches back to the UI thread on its own.
                    runAsync {
                        val result = signinToMail(username, password, mailAccountId)
                        // The third argument is true when the password contains characters outside
                        // mostCompatiblePasswordCharactersRegex. The wrong-credentials dialog uses
                        // it to add a hint about those characters.
                        showMailConnectionResultDialog(mailAccountId, result, !MailClient.mostCompatiblePasswordCharactersRegex.matches(password), EditMailDescriptorFragment.Entrypoint.MailAuth)
                    }
                }
            }
            isUniAuthViaMail() -> {
                // Accounts are tried in the list's stored order. This is not the id-sorted order
                // that prepareUIForUniAuthViaMail uses to pick the account shown in the title.
                val mailAccounts = uni.mailAccountDescriptors.map { it.mailAccountId }
                MbLog.info("Starting Uni Auth via Mail with mailAccountIds: ${mailAccounts.joinToString()}")

                // joinToString uses its default ", " separator, so two systems named A and B give
                // the title "A, B".
                val progressDialogTitle = uni
                    .mailAccountDescriptors
                    .joinToString { it.systemName }
                dialog = DialogManager.showSignInProgress(requireContext(), progressDialogTitle)
                runIfConnected {
                    runAsync {
                        // Try to sign in to each mail account. Skip other mail accounts if one is successful.
                        val connectionResults: MutableMap<String, ConnectResult> = mutableMapOf()
                        // For accounts a, b and c, where a fails with wrong credentials and b
                        // succeeds, the map ends as {a: WRONG_CREDENTIALS, b: SUCCESS} and c is
                        // never tried.
                        for (mailAccountId in mailAccounts) {
                            val connectionResult = signinToMail(username, password, mailAccountId)
                            // In this mode a successful signinToMail has already added the uni and
                            // started a sync. The rest of the flow is driven by the LoginState
                            // listener.
                            if (connectionResult == ConnectResult.SUCCESS) {
                                MbLog.info("Got a successful connectionResult with mailAccountId: $mailAccountId, continue login flow")
                                connectionResults[mailAccountId] = connectionResult
                                break
                            }
                            connectionResults[mailAccountId] = connectionResult
                        }

                        /*
                         * The following code searches for the best connection result of all accounts,
                         * in the order of the checks below.
                         */
                        val bestConnectionResult: Map.Entry<String, ConnectResult> =
                            connectionResults.entries.firstOrNull { it.value == ConnectResult.SUCCESS }
                                ?: connectionResults.entries.firstOrNull { it.value == ConnectResult.ERROR_WRONG_CREDENTIALS }
                                ?: connectionResults.entries.firstOrNull { it.value == ConnectResult.ERROR_NO_CONNECTION }
                                ?: connectionResults.entries.firstOrNull { it.value == ConnectResult.ERROR_CERTIFICATE_INVALID }
                                ?: connectionResults.entries.firstOrNull { it.value == ConnectResult.ERROR_UNKNOWN }!!

                        showMailConnectionResultDialog(
                            bestConnectionResult.key,
                            bestConnectionResult.value,
                            !MailClient.mostCompatiblePasswordCharactersRegex.matches(password),
                            EditMailDescriptorFragment.Entrypoint.UniAuthViaEmail
                        )
                    }
                }

            }
        }
    }

    /**
     * Each helper checks only the subtype of params, so for any params at most one of the four
     * returns true.
     */
    private fun isMailAuth(): Boolean = params is Params.MailAuth
    private fun isUniAuth(): Boolean = params is Params.UniAuth
    private fun isUniAuthViaMail(): Boolean = params is Params.UniAuthViaMail
    private fun isUniOAuth(): Boolean = params is Params.UniOAuth

    /**
     * Fills the form for a single mail account and offers a button that stops future prompts for
     * it. Requires params to be MailAuth and a matching descriptor plus a stored credential row.
     */
    private fun prepareUIForMailAuth() {
        val mailAccountId = (params as Params.MailAuth).mailAccountId
        val mailAccountDescriptor = uni.mailAccountDescriptors.first { it.mailAccountId == mailAccountId }
        // With an empty systemName and a shortName of "TU", the name becomes "TU " followed by the
        // localized mailAccount string.
        val mailDisplayName = mailAccountDescriptor.systemName.emptyToNull()
            ?: "${mailAccountDescriptor.uniDescriptor.shortName} ${getString(R.string.mailAccount)}"

        binding.signin.text = getString(R.string.signInToWith, mailDisplayName)
        binding.dontEnableMailInStudo.visible()
        binding.dontEnableMailInStudo.text = getString(R.string.dontTryAgain, mailDisplayName, MbSysinfo.appName).uppercase()
        // Turns off the home-screen snackbar about invalid mail credentials and leaves without
        // signing in.
        binding.dontEnableMailInStudo.setOnClickListener {
            App.settings.showNativeMailInvalidCredentialsSnackbarOnHomeScreen = false
            closeFragment()
        }
        binding.orLayout.visible()
        binding.username.hint = uni.uniSystemUsernameHint
        if (mailAccountDescriptor.loginHint.isNotEmpty()) {
            binding.signinHint.setHtmlString(mailAccountDescriptor.loginHint) { WebFragment.open(requireContext(), it, true) }
        }

        // findFirst()!! throws if no credential row exists for this mail account.
        val credentials = realm.where<MailAccountCredential>().equalTo("mailAccountId", mailAccountId).findFirst()!!
        // Prefill the stored username unless it is the OAuth placeholder
        if (mailAccountDescriptor.prefillUsername && credentials.imapUsername != "oauth_username") {
            binding.username.editText!!.apply {
                setText(credentials.imapUsername)
                // Places the cursor after the prefilled text.
                setSelection(text!!.length)
            }
        }
    }

    /**
     * Plain uni login uses the uni system's own name and username hint.
     */
    private fun prepareUIForUniAuth() {
        binding.signin.text = getString(R.string.signInToWith, uni.uniSystemName)
        binding.username.hint = uni.uniSystemUsernameHint
    }

    private fun prepareUIForUniAuthViaMail() {
        // The account with the smallest mailAccountId names the form. first() throws when the uni
        // has no mail accounts.
        val mailAccounts = uni.mailAccountDescriptors.sortedBy { it.mailAccountId }
        val primaryAccount = mailAccounts.first()

        val mailDisplayName = primaryAccount.systemName.emptyToNull()
            ?: "${primaryAccount.uniDescriptor.shortName} ${getString(R.string.mailAccount)}"

        binding.signin.text = getString(R.string.signInToWith, mailDisplayName)
        binding.username.hint = uni.uniSystemUsernameHint
        if (primaryAccount.loginHint.isNotEmpty()) {
            binding.signinHint.setHtmlString(primaryAccount.loginHint) { WebFragment.open(requireContext(), it, true) }
        }
    }

    /**
     * OAuth needs no typed credentials. setupLoginSystemUI, which runs afterwards, also keeps both
     * fields hidden in this mode.
     */
    private fun prepareUIForUniOAuth() {
        binding.signin.text = getString(R.string.signInToWith, uni.uniSystemName)
        binding.username.gone()
        binding.password.gone()
    }

    /**
     * Runs after the prepareUIFor* call, so its visibility choices win. The uni's login image and
     * hint never appear for mail auth, and the credential fields show only when the uni asks for
     * them and the mode is not OAuth.
     */
    private fun setupLoginSystemUI() {
        if (uni.uniSystemLoginFormImageUrl.isNotEmpty() && !isMailAuth()) {
            // The tint is applied to the image view right after the load is queued. It does not
            // wait for the image to arrive.
            Picasso.get()
                .load(uni.uniSystemLoginFormImageUrl)
                .into(binding.loginSystemImageView)
                .also {
                    binding.loginSystemImageView.tintForDarkMode()
                }
        } else {
            binding.loginSystemImageView.gone()
        }

        if (uni.uniSystemLoginFormHint.isNotEmpty() && !isMailAuth()) {
            binding.loginSystemHint.text = uni.uniSystemLoginFormHint
        } else {
            binding.loginSystemHint.gone()
        }

        if (uni.uniSystemLoginShowUsernameAndPasswordFields && !isUniOAuth()) {
            binding.username.visible()
            binding.password.visible()
        } else {
            binding.username.gone()
            binding.password.gone()
        }
    }

    /**
     * Called from the background thread of a mail sign-in, so all UI work is posted to the main
     * thread. The descriptor is queried again there, using this fragment's realm.
     */
    private fun showMailConnectionResultDialog(
        mailAccountId: String,
        result: ConnectResult,
        hasIncompatiblePasswordCharacters: Boolean,
        entrypoint: EditMailDescriptorFragment.Entrypoint
    ) {
        MbLog.info("Got mail login connection result: $result")
        runOnUiThread {
            val mailAccountDescriptor = realm.where<MailAccountDescriptor>().equalTo("mailAccountId", mailAccountId).findFirst()!!
            var onEditAccountClick: (() -> Unit)? = null
            /*
             * Only show the "Edit Account" button for accounts that are editable.
             *   - onEditAccountClick != null  -> user can edit mail credentials
             *   - onEditAccountClick == null  -> no edit button
             */
            val onEditAccountTitle: Int? = if (mailAccountDescriptor.descriptorCustomizable) {
                onEditAccountClick = {
                    mbActivity?.let {
                        it.startActivity(
                            Intent(it, FragmentHostActivity::class.java).putExtra(
                                MbActivity.PARAMS,
                                FragmentHostActivity.Params.EditMailDescriptor(
                                    EditMailDescriptorFragment.Params(
                                        mailAccountId, entrypoint
                                    )
                                )
                            ),
                            null
                        )
                    }
                }

                R.string.editAccount
            } else null

            // The progress dialog shown in doLogin is closed before a result dialog takes its
            // place.
            dialog?.dismiss()

            // SUCCESS falls through to else and leaves `dialog` null. Mail auth has already closed
            // the fragment in signinToMail, and uni-via-mail continues through the LoginState
            // listener.
            dialog = when (result) {
                ConnectResult.ERROR_WRONG_CREDENTIALS -> DialogManager.showLoginIncorrect(
                    requireContext(),
                    neutralButtonTitle = onEditAccountTitle,
                    onNeutralButtonClick = onEditAccountClick,
                    showPasswordCharactersHint = hasIncompatiblePasswordCharacters
                )
                // The edit button is offered only while MbSysinfo reports a connection. When
                // offline, the dialog has no neutral button.
                ConnectResult.ERROR_NO_CONNECTION -> DialogManager.showNetworkError(
                    requireContext(),
                    if (MbSysinfo.isConnected) onEditAccountTitle else null,
                    if (MbSysinfo.isConnected) onEditAccountClick else null
                )
                ConnectResult.ERROR_CERTIFICATE_INVALID -> DialogManager.showInvalidCertificate(
                    requireContext(),
                    onEditAccountTitle,
                    onEditAccountClick
                )
                // This dialog receives the openSupport and editAccount titles but only one click
                // handler. That handler opens the connection diagnose screen for this mail
                // account, not the descriptor editor.
                ConnectResult.ERROR_UNKNOWN -> DialogManager.showUnknownError(
                    requireContext(),
                    R.string.openSupport,
                    R.string.editAccount,
                    {
                        mbActivity?.let {
                            it.startActivity(
                                Intent(it, FragmentHostActivity::class.java).putExtra(
                                    MbActivity.PARAMS,
                                    FragmentHostActivity.Params.MailConnectionDiagnose(mailAccountId)
                                ),
                                null
                            )
                        }
                    }
                )
                else -> null
            }
        }
    }

    /**
     * Runs inside runRealm, so its queries use a realm on the calling background thread. It
     * returns the ConnectResult that doLogin reports. On success in mail-auth mode it stores the
     * credentials, downloads mail and closes the fragment.
     */
    private fun signinToMail(
        username: String,
        password: String,
        mailAccountId: String
    ) = runRealm {
        // Track sign-in runtime
        val signInStartTime = System.currentTimeMillis()

        val mailAccountDescriptor = where<MailAccountDescriptor>().equalTo("mailAccountId", mailAccountId).findFirst()!!
        val uniDescriptor = where<UniDescriptor>().equalTo("uniId", mailAccountDescriptor.uniId).findFirst()!!

        // When the uni sets this flag, a failed connect still continues to the success steps
        // below, and the invalid-credentials snackbar is switched off first.
        val authViaMailAlwaysReturnLoginSuccess = uniDescriptor.authViaMailAlwaysReturnLoginSuccess
        if (authViaMailAlwaysReturnLoginSuccess) {
            App.settings.showNativeMailInvalidCredentialsSnackbarOnHomeScreen = false
        }

        // A connection type of -1 means no server settings are stored yet. Detection runs only on
        // a real device or an emulator that MbSysinfo marks as supported.
        val performAutoDetectionPriorLogin = mailAccountDescriptor.imapConnectionType == -1 &&
                MbSysinfo.isRealDeviceOrMailcoreSupportedEmulator()
        if (performAutoDetectionPriorLogin) {
            // Find the imap server settings before creating the IMAPClient
            MailClient.detectImapServerSettings(
                mailAccountDescriptor,
                username,
                password
            )
        }

        val client = IMAPClient.create(mailAccountId, username, password)
        // A client that could not be created counts as ERROR_UNKNOWN.
        val connectionResult = client?.connect() ?: ConnectResult.ERROR_UNKNOWN

        // Every attempt is reported, failures included, because this request is queued before the
        // early return. The duration is in milliseconds, measured from the start of this method.
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/analytics/mailsync/connect",
            JSONObject()
                .put("mailAccountId", mailAccountId)
                .put("performAutoDetectionPriorLogin", performAutoDetectionPriorLogin)
                .put("status", connectionResult)
                .put("duration", System.currentTimeMillis() - signInStartTime)
        )

        // Stop on a failed login, unless the uni always treats the mail login as successful
        if (connectionResult != ConnectResult.SUCCESS && !authViaMailAlwaysReturnLoginSuccess) {
            return@runRealm connectionResult
        }

        // Uni auth via mail: add the uni with the mail credentials
        if (isUniAuthViaMail()) {
            // The mail credentials become the uni credentials. The LoginState listener registered
            // in onStart then drives the progress screen.
            App.syncManager.addUni(params.uniId, username, password)
            App.syncManager.sync(true, true, false)
            return@runRealm ConnectResult.SUCCESS
        }

        // The same username and password are written to both the IMAP and SMTP fields, and the
        // credential is marked valid. The transaction needs an existing credential row for the
        // account.
        executeTransaction {
            val credential = where<MailAccountCredential>()
                .equalTo("mailAccountId", mailAccountId)
                .findFirst()!!

            credential.mailAccountSpecificImapUsername = username
            credential.mailAccountSpecificSmtpUsername = username
            credential.mailAccountSpecificImapPassword = password
            credential.mailAccountSpecificSmtpPassword = password
            credential.valid = true
        }
        // The first download runs on this background thread before the fragment is closed.
        MailClient.downloadMails(mailAccountId, MailClient.DownloadMode.FIRST_TIME)
        runOnUiThread {
            dialog?.dismiss()
            closeFragment()
        }
        ConnectResult.SUCCESS
    }

    /**
     * Normalizes the username to the uni's rules, then adds the uni and starts a full sync. For "
     * JDoe@host " with neither email usernames nor uppercase allowed, the result is "JDoe" and
     * then "jdoe". The password is passed unchanged.
     */
    private fun signinToUni(username: String, password: String) {
        val webUsername = if (!uni.uniSystemAllowEmailAsUsername) {
            // Remove the email part if the uni doesn't accept an email address as username
            username.trim().substringBefore("@")
        } else {
            username.trim()
        }.let {
            if (!uni.uniSystemAllowUsernameWithUppercaseCharacters) {
                // The uni doesn't allow uppercase characters in usernames
                it.lowercase()
            } else {
                it
            }
        }

        runIfConnected {
            // The outcome arrives later as a LoginState through the listener set up in onStart,
            // not as a return value.
            App.syncManager.addUni(uni.uniId, webUsername, password)

            App.syncManager.sync(
                forceFullSync = true,
                appIsInForeground = true,
                partial = false
            )
        }
    }

    /**
     * Success only starts a sync, and the resulting LoginState opens the progress screen. When
     * another OAuth run is already in progress, the result is just logged and the user sees
     * nothing.
     */
    private fun startOAuth() {
        App.oauthManager.startOauth(fragment = this, uniId = uni.uniId, completionHandler = {
            MbLog.info("OAuth result: ${it::class.simpleName}")
            when (it) {
                CompletionState.Success -> {
                    App.syncManager.sync(true, true, false)
                }
                is CompletionState.GenericError -> {
                    DialogManager.showError(
                        requireContext(),
                        it.errorString
                    )
                }
                CompletionState.NetworkError -> {
                    DialogManager.showNetworkError(requireContext())
                }
                CompletionState.OAuthAlreadyInProgress -> {
                    MbLog.error("Another OAuthProcess is already in progress, oauth isn't possible in parallel")
                }
            }
        })
    }

    /**
     * Closes the soft keyboard before the base class handles the back press.
     */
    override fun onBackPressed(): Boolean {
        view?.hideKeyboard()
        return super.onBackPressed()
    }

    /**
     * Demo mode counts as signed in. The listener is removed before rewinding, so this redirect
     * runs only once.
     */
    override fun onAuthStateChanged(isAuthenticated: Boolean) {
        if (!(isAuthenticated || App.settings.demoCode != null)) {
            MbLog.warning("Auth state has changed and user is not signed in any more, redirect to sign in activity")
            App.session.removeAuthStateListener(this)
            App.session.rewindToSignIn(mbActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment needs params, and a UniDescriptor with that uniId, to exist; either `!!`
        // throws otherwise.
        params = getMbParams(Params::class.java)!!
        uni = realm.where<UniDescriptor>().equalTo("uniId", params.uniId).findFirst()!!

        // Demo mode syncs at once. Otherwise the uni's login state is reset so that this screen
        // starts from Idle rather than from a state left by an earlier attempt.
        if (App.settings.demoCode != null) {
            App.syncManager.sync(true, true)
        } else {
            // Reset the login state of this uni
            App.syncManager.setLoginState(uni.uniId, LoginState.Idle)
        }
    }

    override fun onResume() {
        MbLog.info("on resume")
        super.onResume()
        // Handle the OAuth redirect if the activity was started by it
        val data: Uri? = activity?.intent?.data
        if (MbOAuth2NativeManager.isOauthRedirectUri(data)) {
            // The data is cleared before it is handled, so a later resume does not process the
            // same redirect twice.
            activity?.intent?.data = null
            App.oauthManager.handleAuthorizationResponse(this, data!!)
        } else if (App.oauthManager.isOAuthProcessActive()) {
            // No redirect data, cancel the pending oauth process
            App.oauthManager.resetOAuthProcess()
        }
    }

    /**
     * Listeners added here are removed in onStop, so they are only active while the fragment is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        App.session.addAuthStateListener(this)
        // Mail auth registers only the auth-state listener and does not add a LoginState listener.
        if (isMailAuth()) {
            // mail login progress dialogs are handled directly
            return
        }
        // Picks the progress title for the LoggingIn state: the uni system name for direct and
        // OAuth login, and all mail system names joined for login via mail.
        val currentProgressDialogTitle: String = when {
            isUniAuth() || isUniOAuth() -> uni.uniSystemName
            isUniAuthViaMail() -> uni.mailAccountDescriptors.joinToString { it.systemName }
            else ->
                uni.mailAccountDescriptors.first { it.mailAccountId == (params as Params.MailAuth).mailAccountId }.systemName
        }
        App.syncManager.addLoginStateListener(
            this,
            uni.uniId
        ) { loginState ->
            when (loginState) {
                LoginState.Idle -> {
                    dialog?.dismiss()
                    dialog = null
                }
                LoginState.LoggingIn -> {
                    dialog?.dismiss()
                    dialog = DialogManager.showSignInProgress(requireContext(), currentProgressDialogTitle)
                }
                is LoginState.Success -> {
                    MbLog.info("Signed in to: ${uni.uniId}")
                    dialog?.dismiss()
                    // Reports the linked uni for this installation and device.
                    App.networkDispatcher.enqueueRaw(
                        "${App.STUDO_BACKEND}/api/v1/auth/link/uni",
                        JSONObject()
                            .put("uniId", uni.uniId)
                            .put("installationId", App.settings.installationId)
                            .put("deviceName", MbSysinfo.deviceName)
                    )
                    // Continue with the sign in progress screen
                    if (isUniAuth() || isUniAuthViaMail() || isUniOAuth()) {
                        // The progress fragment receives its Params under the "params" key and
                        // replaces this fragment on the back stack, so Back returns here.
                        val progressFragment = SignInUniProgressFragment::class.java.getDeclaredConstructor().newInstance().apply {
                            arguments = Bundle().apply {
                                putParcelable("params", SignInUniProgressFragment.Params(uni.uniId))
                            }
                        }
                        (activity as MbActivity).addFragment(
                            progressFragment,
                            addToBackStack = true,
                            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                            sharedElements = emptyList()
                        )
                    }
                    // The dialog dismissed above is dropped, so later states do not dismiss it a
                    // second time.
                    dialog = null
                }
                is LoginState.Fail -> {
                    MbLog.info("Could not login: message=${loginState.message?.dialogMessage}")
                    MbLog.warning("Could not login")
                    // A failure with no message gets a service-down dialog if getStudoIsDownDialog
                    // supplies one, otherwise a network error. The lookup runs off the main
                    // thread.
                    if (loginState.message == null) {
                        runAsync {
                            // Sign in failed without an error message
                            val studoIsDownDialog = getStudoIsDownDialog()
                            runOnUiThread {
                                dialog?.dismiss()
                                // Resetting to Idle lets the next attempt start from a clean
                                // state.
                                App.syncManager.setLoginState(uni.uniId, LoginState.Idle)
                                dialog = if (studoIsDownDialog != null) {
                                    studoIsDownDialog()
                                } else {
                                    DialogManager.showNetworkError(requireContext())
                                }
                            }
                        }
                    } else {
                        dialog?.dismiss()
                        // Shows the failure message with its actions as a list. Tapping an action
                        // opens its url, if it has one.
                        dialog = MaterialDialog(requireContext()).apply {
                            title(text = loginState.message!!.dialogTitle)
                            message(text = loginState.message!!.dialogMessage)
                            val actions = loginState.message!!.dialogActions
                            listItemsWithEmojiSupport(actions.map { it.title }) { index ->
                                actions[index].url?.let {
                                    WebFragment.open(requireContext(), it, false)
                                }
                            }
                            icon(R.drawable.logo_24)
                            applyMaterialDialogThemeColors()
                            show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors onStart, so no listener outlives the visible fragment.
     */
    override fun onStop() {
        App.session.removeAuthStateListener(this)
        App.syncManager.removeLoginStateListener(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.intercomManager.initIfNecessary(view)

        // Set appropriate name depending on the auth type (Uni or Mail)
        val uniOrMailName = when (val params = params) {
            is Params.MailAuth -> {
                uni.mailAccountDescriptors.firstOrNull {
                    it.mailAccountId == params.mailAccountId
                }?.systemName?.also {
                    prepareUIForMailAuth()
                } ?: run {
                    MbLog.error("Couldn't get mail system name")
                    closeFragment()
                    uni.shortName
                }
            }
            is Params.UniAuth -> {
                prepareUIForUniAuth()
                uni.shortName
            }
            is Params.UniAuthViaMail -> {
                prepareUIForUniAuthViaMail()
                uni.shortName
            }
            is Params.UniOAuth -> {
                prepareUIForUniOAuth()
                uni.shortName
            }
        }

        val toolbar = StandardToolbar(mbActivity!!, view)
        // Up navigation is shown unless the caller's params turn it off; it defaults to on.
        if (params.showUpNavigation) {
            toolbar.withUpNavigation()
        }
        toolbar.text(uniOrMailName).withOverflowMenuRight(R.menu.auth_overflow_menu)

        // Runs after the mode-specific setup, which it partly overrides.
        setupLoginSystemUI()

        //region DEBUG
        if (MbSysinfo.isDebug()) {

            // Get debug logins
            val debugLoginJson: String? = try {
                val field = BuildConfig::class.java.getField("DEBUG_LOGINS_BASE64")
                field.get(null)?.toString()
            } catch (e: NoSuchFieldException) {
                // DEBUG_LOGINS_BASE64 is not part of this build
                null
            }
            val debugLogins = if (debugLoginJson != null) {
                JsonHandler.fromJson<Map<String, Map<String, String>>>(
                    Base64.decode(debugLoginJson, Base64.DEFAULT).toString(Charset.defaultCharset())
                ) ?: run {
                    MbLog.error("Could not deserialize debug logins")
                    emptyMap()
                }
            } else {
                MbLog.error("Could not load debug logins")
                emptyMap()
            }

            // Long-pressing sign-in lists this uni's debug usernames and runs doLogin with the
            // chosen pair.
            binding.signin.setOnLongClickListener {
                MbLog.debug("Bypassed sign in. Used debug sign in.")
                App.settings.clearAllCookies()

                val uniDebugLoginIds = debugLogins[uni.uniId] ?: emptyMap()

                if (uniDebugLoginIds.isEmpty()) {
                    toast("No debug sign in found, sorry ... 😭")
                } else {
                    MaterialDialog(requireContext()).apply {
                        // The keys and values come from the same map, so elementAt(index) on each
                        // returns a matching username and password.
                        listItems(items = uniDebugLoginIds.keys.toList()) { _, index, _ ->
                            doLogin(
                                username = uniDebugLoginIds.keys.elementAt(index),
                                password = uniDebugLoginIds.values.elementAt(index)
                            )
                        }
                        applyMaterialDialogThemeColors()
                        show()
                    }
                }
                return@setOnLongClickListener true
            }
        }
        //endregion

        binding.signin.setOnClickListener {
            MbLog.info("Sign in clicked.")
            App.settings.clearAllCookies()

            // OAuth skips both validation and doLogin.
            if (isUniOAuth()) {
                // A uni without an entry gets a temporary one whose placeholder credentials stand
                // in until OAuth provides real ones.
                if (uni.uniId !in App.settings.unis) {
                    // No credentials yet: add a placeholder entry that ignores authentication errors
                    App.syncManager.addUni(
                        uniId = uni.uniId,
                        username = "%%__OAUTH__%%",
                        password = "%%__OAUTH__%%",
                        temporary = true,
                    )
                }

                // If the uni is already an OAuth uni with valid stored credentials, a sync is
                // enough and no new OAuth run starts.
                if (uni.uniId in App.settings.oauthUniIds && runRealm {
                        val userCreds = where<UniCredentials>()
                            .equalTo("uniId", uni.uniId)
                            .findFirst()
                        userCreds?.valid == true
                    }
                ) {
                    // Valid credentials exist, skip login
                    App.syncManager.sync(true, true, false)
                } else {
                    // No valid login exists, start real login with OAuth
                    startOAuth()
                }
                return@setOnClickListener
            } else {
                mbActivity?.let { KeyboardUtil.hideKeyboard(it) }

                // When the fields are hidden, validation is skipped and their current text is
                // passed on unchecked.
                if (uni.uniSystemLoginShowUsernameAndPasswordFields) {
                    // Only perform username and password validation if fields are supposed to be shown
                    binding.username.validateWith(uniUsernameValidator)
                        .also {
                            // A failed validator ends the click here, so the password is not
                            // checked until the username passes.
                            if (!it) {
                                return@setOnClickListener
                            }
                        }

                    binding.password.validateWith(uniPasswordValidator)
                        .also {
                            if (!it) {
                                return@setOnClickListener
                            }
                        }
                }

                // Only the username is trimmed. The password keeps any spaces it contains.
                val username = binding.username.editText!!.text.toString().trim()
                doLogin(
                    username = username,
                    password = binding.password.editText!!.text.toString()
                )
            }
        }
        binding.termsOfService.setOnClickListener {
            MbLog.info("Terms of service clicked.")
            WebFragment.open(requireContext(), "https://service.example/tos", false)
        }

        // Focusing either field hides the more-info button, and nothing in this fragment shows it
        // again.
        binding.username.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.moreInfoButton.gone()
            }
        }
        binding.password.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.moreInfoButton.gone()
            }
        }

        binding.moreInfoButton.setOnClickListener {
            MbLog.info("Show more infos")
            WebFragment.open(
                requireContext(),
                "https://service-help.example/faq/login-university-account",
                false
            )
        }
        binding.moreInfoButton.applyBottomNavigationBarMargin()

        // Demo mode prefills the localized demo credentials, and the user still has to press sign
        // in.
        if (App.settings.demoCode != null) {
            binding.username.editText?.setText(getString(R.string.demoAccountUsername))
            binding.password.editText?.setText(getString(R.string.demoAccountPassword))
        }
    }

    /**
     * Each subtype is Parcelable, so it can travel in a Bundle or Intent. The subtype chosen by
     * the caller selects the sign-in mode, and only MailAuth names a specific mail account.
     */
    sealed class Params(
        open val uniId: String,
        open val showUpNavigation: Boolean = true
    ) : MbFragment.AbstractMbParams() {

        @Parcelize
        class UniAuth(
            override val uniId: String,
            override val showUpNavigation: Boolean = true,
        ) : Params(uniId, showUpNavigation), Parcelable

        @Parcelize
        class UniAuthViaMail(
            override val uniId: String,
            override val showUpNavigation: Boolean = true,
        ) : Params(uniId, showUpNavigation), Parcelable

        @Parcelize
        class UniOAuth(
            override val uniId: String,
            override val showUpNavigation: Boolean = true,
        ) : Params(uniId, showUpNavigation), Parcelable

        @Parcelize
        class MailAuth(
            override val uniId: String,
            override val showUpNavigation: Boolean = true,
            val mailAccountId: String
        ) : Params(uniId, showUpNavigation), Parcelable
    }

}

/*
 * Runs a step-by-step connection diagnosis for one mail account and shows each step as a
 * troubleshooting row. runTests resets the rows and then, on a background thread, calls the step
 * methods in a fixed order: internet, cache clearing, port tests, real IMAP and SMTP logins, and
 * mail sync. It stops at the first step whose TestResult carries a non-null MailDiagnoseResult.
 * Each step posts its progress and outcome to the UI thread, and the final outcome, whether a
 * failure or Success, is posted to the backend. After a full pass the user is led through the
 * webmail and is-problem-solved prompts, and only a confirmed fix marks the run as finished.
 */
package com.selnera.studo.home.mail

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeMailConnectionDiagnoseFragmentBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.mail.edit_credentials.EditMailDescriptorFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.mail.IMAPClient
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mail.SMTPClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSingleTroubleshootingView
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.toolbar.StandardToolbar
import io.realm.kotlin.where
import kotlinx.coroutines.runBlocking
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import kotlin.properties.Delegates

/**
 * The private fields below are shared between the background test thread and UI-thread callbacks.
 * They are written only by loadFieldsFromRealm, which runs on the calling thread before each
 * background run starts.
 */
class MailConnectionDiagnoseFragment : MbBindingFragment<HomeMailConnectionDiagnoseFragmentBinding>() {
    /**
     * The name of the chosen value is sent as the "result" string to the analytics endpoint, so
     * renaming a constant changes what the backend receives. Each failing TestResult variant maps
     * to exactly one constant, and Success is used only when no step fails.
     */
    enum class DiagnoseResultStep {
        NoInternet,
        ImapConnectionError, SmtpConnectionError,
        ImapLoginFailedOauth, ImapLoginFailedCertificateInvalid, ImapLoginFailedWrongCredentialsWithIncompatibleCharacters,
        ImapLoginFailedWrongCredentials, ImapLoginFailed,
        SmtpLoginFailedCertificateInvalid, SmtpLoginFailedWrongCredentialsWithIncompatibleCharacters, SmtpLoginFailedWrongCredentials, SmtpLoginFailed,
        SyncFailedInvalidFormat, SyncFailedAfterClearingCache,
        Success
    }

    /**
     * Carries only the account id; onCreate reads it, and every query and step method uses it to
     * find the account.
     */
    @Parcelize
    class Params(
        val mailAccountId: String,
    ) : MbFragment.AbstractMbParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeMailConnectionDiagnoseFragmentBinding =
        HomeMailConnectionDiagnoseFragmentBinding::inflate

    override val analyticsScreenName = "MailConnectionDiagnoseFragment"

    companion object {
        /**
         * Base address of the port test server. The IMAP and SMTP port steps append ":" and the
         * port, so port 993 gives this address followed by ":993", and they count only the exact
         * body "OK" as reachable. It lives in the companion as a var, so one reassignment changes
         * the address for every instance.
         */
        var studoMailPortTestHost = "http://mailporttest.example"
    }

    /**
     * Set in onCreate, so it is ready before onViewCreated loads fields and starts the tests.
     */
    private lateinit var params: Params
    /**
     * Becomes true only when the user answers yes on the is-problem-solved row. onDestroy logs an
     * unsuccessful finish whenever it is still false.
     */
    private var isFinished = false

    /**
     * The fields from here on are copied from Realm by loadFieldsFromRealm. The lateinit and
     * Delegates.notNull fields throw IllegalStateException if read before the first load. They are
     * reloaded on every runTests, so changes made through the edit or login screens take effect on
     * the next run.
     */
    private lateinit var uniName: String
    private lateinit var uniId: String
    private var imapPort by Delegates.notNull<Int>()
    private var smtpPort by Delegates.notNull<Int>()
    private lateinit var imapHost: String
    private var emailServerCredentialUpdateTakesSomeDays by Delegates.notNull<Boolean>()
    private var oauthLoginEnabled by Delegates.notNull<Boolean>()
    private var enableLoginUI by Delegates.notNull<Boolean>()
    /**
     * Decides whether the two SMTP rows are shown and whether the two SMTP steps run at all. It
     * comes from MailClient rather than from the descriptor.
     */
    private var isCapableOfSendingMail by Delegates.notNull<Boolean>()
    private var mailDescriptorCustomizable by Delegates.notNull<Boolean>()
    /**
     * Used only together with oauthLoginEnabled. When OAuth is enabled and no refresh token
     * exists, the university IMAP step reports OauthFailed without connecting.
     */
    private var oauthRefreshTokenExists by Delegates.notNull<Boolean>()
    private lateinit var smtpHost: String
    private lateinit var imapUsername: String
    private lateinit var smtpUsername: String
    /**
     * The passwords are checked against MailClient's compatibility regex only after the server
     * rejects the credentials, to choose between the two wrong-credential results.
     */
    private lateinit var imapPassword: String
    private lateinit var smtpPassword: String
    private lateinit var webmailUrl: String
    private lateinit var emailAddress: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was started without Params, so every entry point must pass
        // them.
        params = getMbParams(Params::class.java)!!
    }

    override fun onDestroy() {
        // isFinished is set only by a confirmed fix, so closing the screen at any earlier point,
        // including after a full run of passing steps, logs this message.
        if (!isFinished) {
            MbLog.info("MailConnectionDiagnose finished unsuccessfully.")
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the toolbar is built, because the toolbar text reads emailAddress.
        // runTests loads the fields a second time through setUpUi.
        loadFieldsFromRealm()
        StandardToolbar(mbActivity!!, view).withClose().text(emailAddress).withSupportIcon { App.triggerSupport(requireContext(), false) }
        binding.linearLayout.applyBottomNavigationBarPadding()
        // Runs on every view creation, so a recreated view starts the whole diagnosis again from
        // the first step.
        runTests()
    }

    private fun loadFieldsFromRealm() {
        // Both lookups use !!, so a missing credential for the id, or a missing UniDescriptor for
        // its uniId, throws here instead of showing an error row.
        val mailAccountCredential = realm.where<MailAccountCredential>().equalTo("mailAccountId", params.mailAccountId).findFirst()!!
        val uniDescriptor = realm.where<UniDescriptor>().equalTo("uniId", mailAccountCredential.uniCredential.uniId).findFirst()!!

        uniName = uniDescriptor.shortName
        uniId = mailAccountCredential.uniCredential.uniId

        // descriptor fields
        imapPort = mailAccountCredential.mailAccountDescriptor.imapPort
        smtpPort = mailAccountCredential.mailAccountDescriptor.smtpPort
        imapHost = mailAccountCredential.mailAccountDescriptor.imapHost
        smtpHost = mailAccountCredential.mailAccountDescriptor.smtpHost
        enableLoginUI = mailAccountCredential.mailAccountDescriptor.enableLoginUI
        oauthLoginEnabled = mailAccountCredential.mailAccountDescriptor.oauthLoginEnabled
        oauthRefreshTokenExists = mailAccountCredential.oauthRefreshTokenExists
        isCapableOfSendingMail = MailClient.isCapableOfSendingMails(params.mailAccountId)
        mailDescriptorCustomizable = mailAccountCredential.mailAccountDescriptor.descriptorCustomizable

        // credential fields
        imapUsername = mailAccountCredential.imapUsername
        smtpUsername = mailAccountCredential.smtpUsername
        imapPassword = mailAccountCredential.imapPassword
        smtpPassword = mailAccountCredential.smtpPassword
        emailAddress = mailAccountCredential.emailAddress
        webmailUrl = uniDescriptor.webmailUrl

        emailServerCredentialUpdateTakesSomeDays = uniDescriptor.emailServerCredentialUpdateTakesSomeDays
    }

    /**
     * Each factory builds a new button. The run-again action restarts the full sequence through
     * runTests, including a fresh Realm load and a reset of every row.
     */
    private fun createResolveAction(onClick: () -> Unit) = MbSingleTroubleshootingView.ActionButton(R.string.troubleshooting_login_action_resolve, onClick)
    private fun createRunTestsAgainAction() = MbSingleTroubleshootingView.ActionButton(R.string.troubleshooting_run_tests_again) { runTests() }
    /**
     * Opens the descriptor editor in FragmentHostActivity, with MailDiagnose as the entry point.
     * It does not rerun the tests itself; new values are used only after the user presses
     * run-again, because that reloads the fields.
     */
    private fun createEditMailDescriptorAction() = MbSingleTroubleshootingView.ActionButton(R.string.mail_account_edit_mail_descriptor) {
        val activity = requireActivity()
        val descriptor = FragmentHostActivity.Params.EditMailDescriptor(
            EditMailDescriptorFragment.Params(
                params.mailAccountId,
                EditMailDescriptorFragment.Entrypoint.MailDiagnose
            )
        )
        val intent = Intent(activity, FragmentHostActivity::class.java)
        intent.putExtra(MbActivity.PARAMS, descriptor)
        activity.startActivity(intent, null)
    }
    private fun createContactSupportAction(): MbSingleTroubleshootingView.ActionButton {
        return MbSingleTroubleshootingView.ActionButton(R.string.settings_contactSupport) { App.triggerSupport(requireContext(), false) }
    }

    /**
     * Fills a university row after the server rejected the credentials. When enableLoginUI is set,
     * the caller's callback configures the row and nothing else happens here. When credential
     * updates take some days, the row gets its own subtitle and only a contact-support action.
     * Otherwise it tells the user to update the credentials in account settings, with a webmail or
     * support action. The early returns mean only the else branch ever yields a value for
     * description.
     */
    private fun handleWrongCredentials(username: String, view: MbSingleTroubleshootingView, onEnableLoginUI: () -> Unit) {
        val description = when {
            enableLoginUI -> {
                onEnableLoginUI()
                return
            }

            emailServerCredentialUpdateTakesSomeDays -> {
                view.setSubtitle(getString(R.string.troubleshooting_login_subtitle_wrongCredentialsTakesSomeDays, username, MbSysinfo.appName))
                view.setActions(listOf(createContactSupportAction()))
                return
            }

            else -> getString(R.string.troubleshooting_login_subtitle_wrongCredentialsUpdateCredentialsInAccountSettings, username, MbSysinfo.appName)
        }
        view.setSubtitle(description)
        // These actions replace the row's list. The caller then appends run-again and possibly
        // edit-descriptor, so those always come after webmail or support.
        if (webmailUrl.isNotEmpty()) {
            view.actions = listOf(
                MbSingleTroubleshootingView.ActionButton(R.string.troubleshooting_login_actions_openWebmail) {
                    WebFragment.open(requireContext(), webmailUrl, false, false)
                }
            )
        } else {
            view.actions = listOf(
                createContactSupportAction()
            )
        }
    }

    /**
     * Artificial delay between the test steps.
     */
    private fun pauseBetweenSteps() {
        Thread.sleep(500)
    }

    /**
     * Scrolls the diagnosis so a row is fully visible once its transition ends. The row's y and
     * height are compared with the scroll view's visible drawing rect. For example, with visible
     * bounds 0 to 1000, a row at y 900 with height 200 ends at 1100. Because 1100 is past 1000,
     * the view scrolls to 900, which puts the row's top at the top of the viewport.
     */
    private fun scrollToViewIfNeeded(view: MbSingleTroubleshootingView) {
        runOnUiThreadIfAttached {
            val scrollBounds = Rect()

            view.runAfterTransitionFinished {
                // The transition callback can fire after the view is destroyed. Reading binding
                // then would throw, so the nullable form is checked first.
                if (bindingOrNull?.scrollView == null) return@runAfterTransitionFinished
                binding.scrollView.getDrawingRect(scrollBounds)

                val top = view.y
                val bottom = top + view.height

                // A row that starts above the visible area or ends below it triggers a scroll; a
                // row already fully inside leaves the position unchanged.
                if (scrollBounds.top > top || scrollBounds.bottom < bottom) {
                    // The scroll is posted to a later pass of the message loop, and the binding is
                    // checked again inside because the view may be gone by then.
                    binding.scrollView.post {
                        bindingOrNull?.scrollView?.smoothScrollTo(0, top.toInt());
                    }
                }
            }
        }
    }

    /**
     * Called from onViewCreated and from every run-again button, always on the UI thread. setUpUi
     * runs synchronously before the background block, so every row is reset before any step posts
     * an update.
     */
    private fun runTests() {
        setUpUi()
        MbLog.info("MailConnectionDiagnose for mailAccountId: ${params.mailAccountId} is starting.")
        runAsync {
            // The steps are lambdas, so each runs only when reached. firstNotNullOfOrNull stops at
            // the first non-null diagnoseResult. For example, if the IMAP port step fails, the
            // SMTP, university and sync steps never run and their rows stay in the reset state. If
            // every step returns null, the elvis operator supplies Success.
            val diagnoseResults = listOf(
                { runInternetConnectionTestBlocking() },
                { runClearCacheTestBlocking() },
                { runTestImapConnectionTestBlocking() },
                { runTestSmtpConnectionTestBlocking() },
                { runUniImapConnectionTestBlocking() },
                { runUniSmtpConnectionTestBlocking() },
                { runMailSyncBlocking() }
            ).firstNotNullOfOrNull { it().diagnoseResult }
                ?: MailDiagnoseResult(DiagnoseResultStep.Success)

            // Only a full pass moves on to the follow-up prompts. On failure, the failing row's
            // own actions are all the user gets.
            if (diagnoseResults.result == DiagnoseResultStep.Success) {
                // This sleep and the next line run on the background thread; only the row switch
                // is posted to the UI thread.
                pauseBetweenSteps()
                runOnUiThreadIfAttached {
                    // Shows the webmail row when there is a webmail address; otherwise goes
                    // straight to is-problem-solved. This matches the visibility chosen in
                    // setUpUi.
                    if (webmailUrl.isNotEmpty()) showWebMailLogin() else showIsProblemSolved()
                }
            }
            // Runs after both success and failure, on the background thread, once the UI switch
            // has been posted.
            sendMailDiagnoseResultsToApi(diagnoseResults)
        }
    }

    /**
     * Reloads the fields first, so titles with ports and the university name reflect any edits
     * made since the last run. Then it puts every row back to its initial text and state.
     */
    private fun setUpUi() {
        loadFieldsFromRealm()

        binding.internetConnection.setTitle(getString(R.string.internetConnection))
        binding.internetConnection.setSubtitle(getString(R.string.internetConnection_description))
        binding.internetConnection.resetState()

        binding.clearCache.setTitle(getString(R.string.troubleshooting_update_errors_run_troubleshooting_removeCacheTitle))
        binding.clearCache.setSubtitle(getString(R.string.troubleshooting_update_errors_run_troubleshooting_removeCacheDescription))
        binding.clearCache.resetState()

        binding.imapConnection.setTitle(getString(R.string.troubleshooting_login_title_serverConnection))
        binding.imapConnection.setSubtitle(getString(R.string.troubleshooting_login_description_serverConnection, imapPort))
        binding.imapConnection.resetState()

        binding.uniImapConnection.setTitle(getString(R.string.troubleshooting_login_title_universityConnection, uniName))
        binding.uniImapConnection.setSubtitle(getString(R.string.troubleshooting_login_description_universityConnection, uniName, imapPort))
        binding.uniImapConnection.resetState()

        // When the account cannot send mail, both SMTP rows are hidden. The SMTP step methods then
        // return Success without touching these views.
        if (isCapableOfSendingMail) {
            binding.smtpConnection.setTitle(getString(R.string.troubleshooting_login_smtp_title_serverConnection))
            binding.smtpConnection.setSubtitle(getString(R.string.troubleshooting_login_smtp_description_serverConnection, smtpPort))
            binding.smtpConnection.resetState()
            binding.smtpConnection.visible()
        } else {
            binding.smtpConnection.gone()
        }

        if (isCapableOfSendingMail) {
            binding.uniSmtpConnection.setTitle(getString(R.string.troubleshooting_login_smtp_title_universityConnection, uniName))
            binding.uniSmtpConnection.setSubtitle(getString(R.string.troubleshooting_login_smtp_description_universityConnection, uniName, smtpPort))
            binding.uniSmtpConnection.resetState()
            binding.uniSmtpConnection.visible()
        } else {
            binding.uniSmtpConnection.gone() // SMTP is onlyNecessary for sending emails
        }
        // The webmail row is shown idle only when there is a webmail address, which is the same
        // test runTests uses to pick the follow-up prompt.
        if (webmailUrl.isNotEmpty()) {
            binding.webmailLogin.setTitle(getString(R.string.troubleshooting_login_actions_doLoginIntoWebmail))
            binding.webmailLogin.setState(MbSingleTroubleshootingView.State.Idle)
            binding.webmailLogin.visible()
        } else {
            binding.webmailLogin.gone()
        }
        // Shown idle from the start and moved to waiting-for-input only after the webmail step
        // succeeds, or right after a successful run when there is no webmail address.
        binding.isProblemSolved.setTitle(requireContext().getString(R.string.mailDiagnose_isProblemSolved_description))
        binding.isProblemSolved.setState(MbSingleTroubleshootingView.State.Idle)
        binding.isProblemSolved.setShowVerticalLine(false)
        binding.isProblemSolved.visible()
        // Contact support is configured here with its default text and action but stays hidden
        // until a no answer reveals it.
        binding.contactSupport.setTitle(requireContext().getString(R.string.settings_contactSupport))
        binding.contactSupport.setSubtitle(requireContext().getString(R.string.settings_contactSupport_description))
        binding.contactSupport.setShowVerticalLine(false)
        binding.contactSupport.setActions(listOf(createContactSupportAction()))
        binding.contactSupport.gone()
        binding.mailSync.setTitle(getString(R.string.mailDiagnose_mailSync_title))
        binding.mailSync.setSubtitle(getString(R.string.mailDiagnose_mailSync_description))
        binding.mailSync.resetState()
    }

    /**
     * Marks the row in progress, waits, and then checks the backend through
     * testInternetConnectionBlocking. A failure adds only the run-again action, and its NoInternet
     * result stops the sequence in runTests.
     */
    internal fun runInternetConnectionTestBlocking(): InternetConnectionTestResult {
        runOnUiThreadIfAttached {
            binding.internetConnection.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.internetConnection)
        }
        pauseBetweenSteps()

        // The network check runs after the pause on the background thread. Only the UI updates are
        // posted.
        val result = when {
            testInternetConnectionBlocking() -> InternetConnectionTestResult.Success
            else -> InternetConnectionTestResult.NoInternetConnection
        }
        MbLog.info("Internet connection available: ${result::class.simpleName}")

        runOnUiThreadIfAttached {
            if (result == InternetConnectionTestResult.Success) {
                binding.internetConnection.setState(MbSingleTroubleshootingView.State.Success)
                binding.internetConnection.setSubtitle(getString(R.string.internetConnection_finished_description))
            } else {
                binding.internetConnection.setState(MbSingleTroubleshootingView.State.Error)
                binding.internetConnection.setSubtitle(getString(R.string.internetConnection_error_description))
                binding.internetConnection.setActions(listOf(createRunTestsAgainAction()))
            }
            scrollToViewIfNeeded(binding.internetConnection)
        }

        return result
    }

    /**
     * A null diagnoseResult means the step passed. runTests relies on this to decide whether to
     * continue to the next step.
     */
    sealed class TestResult(val diagnoseResult: MailDiagnoseResult?)

    sealed class InternetConnectionTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : InternetConnectionTestResult(null)
        object NoInternetConnection : InternetConnectionTestResult(
            MailDiagnoseResult(DiagnoseResultStep.NoInternet)
        )
    }

    /**
     * Always succeeds. The cache is cleared before any connection test, so it stays cleared even
     * if a later step fails, and the sync step downloads into an empty cache.
     */
    internal fun runClearCacheTestBlocking(): ClearCacheTestResult {
        runOnUiThreadIfAttached {
            binding.clearCache.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.clearCache)
        }
        MailClient.clearFullMailCache(params.mailAccountId)
        pauseBetweenSteps()

        MbLog.info("Fully cleared mail cache!")
        runOnUiThreadIfAttached {
            binding.clearCache.setState(MbSingleTroubleshootingView.State.Success)
            binding.clearCache.setSubtitle(getString(R.string.troubleshooting_update_errors_removeMailCacheSuccess))
            scrollToViewIfNeeded(binding.clearCache)
        }
        return ClearCacheTestResult.Success
    }

    sealed class ClearCacheTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : ClearCacheTestResult(null)
    }

    internal fun runTestImapConnectionTestBlocking(): ImapConnectionTestResult {
        runOnUiThreadIfAttached {
            binding.imapConnection.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.imapConnection)
        }

        // Check the port against the port test server first, then fall back to connecting to the actual IMAP server.
        pauseBetweenSteps()
        // The || short-circuits: an "OK" from the port test server skips the real connection
        // attempt entirely. Only when both checks fail is the result ConnectionError. Credentials
        // are not judged here; the university step handles them.
        val connectSuccess = App.networkManager.getRaw("$studoMailPortTestHost:$imapPort") == "OK" || connectToImapServerBlocking(params.mailAccountId) == IMAPClient.ConnectResult.SUCCESS
        val result = when {
            connectSuccess -> ImapConnectionTestResult.Success
            else -> ImapConnectionTestResult.ConnectionError
        }
        MbLog.info("Test server IMAP connection on port $imapPort result: ${result::class.simpleName}")

        runOnUiThreadIfAttached {
            if (result == ImapConnectionTestResult.Success) {
                binding.imapConnection.setState(MbSingleTroubleshootingView.State.Success)
                binding.imapConnection.setSubtitle(getString(R.string.troubleshooting_login_server_successful, imapPort))
            } else {
                binding.imapConnection.setState(MbSingleTroubleshootingView.State.Error)
                binding.imapConnection.setSubtitle(getString(R.string.troubleshooting_login_server_error, imapPort))
                binding.imapConnection.setActions(listOf(createRunTestsAgainAction()))
            }
            scrollToViewIfNeeded(binding.imapConnection)
        }
        return result
    }

    sealed class ImapConnectionTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : ImapConnectionTestResult(null)
        object ConnectionError : ImapConnectionTestResult(
            MailDiagnoseResult(DiagnoseResultStep.ImapConnectionError)
        )
    }

    internal fun runTestSmtpConnectionTestBlocking(): SmtpConnectionTestResult {
        // Accounts that cannot send mail skip this step as a pass without touching the UI, and the
        // row stays hidden.
        if (!isCapableOfSendingMail) { // SMTP is only necessary for sending mails
            return SmtpConnectionTestResult.Success
        }

        runOnUiThreadIfAttached {
            binding.smtpConnection.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.smtpConnection)
        }

        // Check the port against the port test server first, then fall back to connecting to the actual SMTP server.
        pauseBetweenSteps()
        // Same short-circuit as the IMAP check: a port test "OK" means the SMTP server is never
        // contacted in this step.
        val connectSuccess = App.networkManager.getRaw("$studoMailPortTestHost:$smtpPort") == "OK" || connectToSmtpServerBlocking(params.mailAccountId) == SMTPClient.ConnectResult.SUCCESS
        val result = when {
            connectSuccess -> SmtpConnectionTestResult.Success
            else -> SmtpConnectionTestResult.ConnectionError
        }
        MbLog.info("Test server SMTP connection on port $smtpPort result: ${result::class.simpleName}")

        runOnUiThreadIfAttached {
            if (result == SmtpConnectionTestResult.Success) {
                binding.smtpConnection.setState(MbSingleTroubleshootingView.State.Success)
                binding.smtpConnection.setSubtitle(getString(R.string.smtp_troubleshooting_login_server_successful, smtpPort))
            } else {
                binding.smtpConnection.setState(MbSingleTroubleshootingView.State.Error)
                binding.smtpConnection.setSubtitle(getString(R.string.smtp_troubleshooting_login_server_error, smtpPort))
                binding.smtpConnection.setActions(listOf(createRunTestsAgainAction()))
            }
            scrollToViewIfNeeded(binding.smtpConnection)
        }
        return result
    }

    sealed class SmtpConnectionTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : SmtpConnectionTestResult(null)
        object ConnectionError : SmtpConnectionTestResult(
            MailDiagnoseResult(DiagnoseResultStep.SmtpConnectionError)
        )
    }

    /**
     * When IMAPClient.create returns null, the result is ERROR_UNKNOWN. In the university step
     * this falls into ConnectionError, with that name as errorDetail.
     */
    private fun connectToImapServerBlocking(mailAccountId: String): IMAPClient.ConnectResult {
        return IMAPClient.create(mailAccountId)?.connect(10) ?: IMAPClient.ConnectResult.ERROR_UNKNOWN
    }

    private fun connectToSmtpServerBlocking(mailAccountId: String): SMTPClient.ConnectResult {
        return SMTPClient.create(mailAccountId).connect()
    }

    /**
     * Does a real IMAP login against the university server, unless the OAuth precondition already
     * fails. Each connect result maps to one UniImapConnectionTestResult, and the UI branch
     * chooses the subtitle and actions for it.
     */
    internal fun runUniImapConnectionTestBlocking(): UniImapConnectionTestResult {
        runOnUiThreadIfAttached {
            binding.uniImapConnection.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.uniImapConnection)
        }

        pauseBetweenSteps()
        val result = when {
            // With OAuth enabled but no refresh token, no connection is tried; the result is
            // OauthFailed right away.
            oauthLoginEnabled && !oauthRefreshTokenExists -> UniImapConnectionTestResult.OauthFailed.also {
                MbLog.info("Failed to log in to university's mail server via OAuth.")
            }

            else -> when (val connectResult = connectToImapServerBlocking(params.mailAccountId)) {
                // Every ConnectResult not named in this when, including ERROR_UNKNOWN from a
                // failed create, becomes ConnectionError. Its enum name is carried as errorDetail
                // to the analytics post.
                IMAPClient.ConnectResult.SUCCESS -> UniImapConnectionTestResult.Success.also {
                    MbLog.info("Successfully created an IMAP connection to the $uniName mail server on port $imapPort.")
                }

                IMAPClient.ConnectResult.ERROR_CERTIFICATE_INVALID -> UniImapConnectionTestResult.CertificateInvalid.also {
                    MbLog.info("Invalid IMAP mail server certificate.")
                }

                IMAPClient.ConnectResult.ERROR_WRONG_CREDENTIALS -> {
                    // Regex.matches needs the whole password to match. A single character outside
                    // the pattern therefore yields the incompatible-characters result instead of
                    // plain wrong credentials.
                    if (!MailClient.mostCompatiblePasswordCharactersRegex.matches(imapPassword)) {
                        UniImapConnectionTestResult.WrongCredentialsIncompatibleCharacters.also {
                            MbLog.info("IMAP password contains incompatible characters.")
                        }
                    } else {
                        UniImapConnectionTestResult.WrongCredentials.also {
                            MbLog.info("Wrong IMAP mail credentials for user: $imapUsername")
                        }
                    }
                }

                else -> UniImapConnectionTestResult.ConnectionError(connectResult.name).also {
                    MbLog.info("IMAP connection to the $uniName mail server failed. Port: $imapPort Host: $imapHost")
                }
            }
        }

        runOnUiThreadIfAttached {
            // Success is an object, so equality identifies it. Every other variant is a subclass
            // of Error.
            val success = result == UniImapConnectionTestResult.Success
            if (success) {
                binding.uniImapConnection.setState(MbSingleTroubleshootingView.State.Success)
                binding.uniImapConnection.setSubtitle(getString(R.string.troubleshooting_login_university_server_successful, uniName, imapPort))
            } else {
                when (result) {
                    UniImapConnectionTestResult.OauthFailed -> {
                        binding.uniImapConnection.setSubtitle(getString(R.string.troubleshooting_login_oauthFailed_description))
                        // The resolve action starts a sync through App.syncManager and tells the
                        // user in an info dialog. It does not rerun the diagnosis.
                        binding.uniImapConnection.setActions(listOf(createResolveAction {
                            App.syncManager.sync(true, true)
                            DialogManager.showInfo(requireContext(), message = getString(R.string.troubleshooting_login_oauthFailed_resolvedDialog))
                        }))
                    }

                    UniImapConnectionTestResult.CertificateInvalid -> {
                        // Only the subtitle is set here; the error state and the shared actions
                        // are added in the Error block below.
                        binding.uniImapConnection.setSubtitle(getString(R.string.imap_troubleshooting_login_error_description_certificateInvalid, MbSysinfo.appName, MbSysinfo.appName))
                    }

                    UniImapConnectionTestResult.WrongCredentials -> {
                        // The callback runs only when enableLoginUI is set. It replaces the row's
                        // actions with a resolve button that opens the MailAuth screen for this
                        // university and account.
                        handleWrongCredentials(imapUsername, binding.uniImapConnection) {
                            binding.uniImapConnection.setSubtitle(getString(R.string.troubleshooting_login_description_wrongCredentials, imapUsername))
                            binding.uniImapConnection.setActions(listOf(createResolveAction {
                                // The activity may be gone when the button is tapped, and then the
                                // tap does nothing.
                                val mbActivity = mbActivity ?: return@createResolveAction
                                val auth = FragmentHostActivity.Params.MailAuth(uniId, params.mailAccountId)
                                val intent = Intent(mbActivity, FragmentHostActivity::class.java)
                                intent.putExtra(MbActivity.PARAMS, auth)
                                mbActivity.startActivity(intent, null)
                            }))
                        }
                    }

                    // Only the subtitle changes here; the user gets the shared run-again and edit
                    // actions added below.
                    UniImapConnectionTestResult.WrongCredentialsIncompatibleCharacters -> binding.uniImapConnection
                        .setSubtitle(getString(R.string.editMailCredentials_testing_wrongCredentialsIncompatibleCharactersDescription))

                    else -> {
                        // Reached by ConnectionError. The webmail button is appended to whatever
                        // actions the row already holds, not put in place of them.
                        binding.uniImapConnection.setSubtitle(getString(R.string.troubleshooting_login_error_description))
                        if (webmailUrl.isNotEmpty()) {
                            binding.uniImapConnection.setActions(
                                binding.uniImapConnection.actions + MbSingleTroubleshootingView.ActionButton(R.string.troubleshooting_login_actions_openWebmail) {
                                    WebFragment.open(requireContext(), webmailUrl, false, false)
                                }
                            )
                        }
                    }
                }

                // Every non-success variant extends Error, so this block always runs here. It sets
                // the error state and appends run-again, then edit-descriptor when the descriptor
                // is customizable, so those come after the branch-specific actions.
                if (result is UniImapConnectionTestResult.Error) {
                    binding.uniImapConnection.setState(MbSingleTroubleshootingView.State.Error)
                    binding.uniImapConnection.setActions(binding.uniImapConnection.actions + createRunTestsAgainAction())
                    if (mailDescriptorCustomizable) {
                        binding.uniImapConnection.setActions(binding.uniImapConnection.actions + createEditMailDescriptorAction())
                    }
                }
            }
            scrollToViewIfNeeded(binding.uniImapConnection)
        }

        return result
    }

    sealed class UniImapConnectionTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : UniImapConnectionTestResult(null)
        sealed class Error(diagnoseResult: MailDiagnoseResult?) : UniImapConnectionTestResult(diagnoseResult)
        /**
         * ConnectionError is a class, not an object, because it carries errorDetail. That is why
         * the UI when reaches it through else rather than through an equality branch.
         */
        class ConnectionError(errorDetail: String) : Error(MailDiagnoseResult(DiagnoseResultStep.ImapLoginFailed, errorDetail))
        object WrongCredentialsIncompatibleCharacters : Error(MailDiagnoseResult(DiagnoseResultStep.ImapLoginFailedWrongCredentialsWithIncompatibleCharacters))
        object WrongCredentials : Error(MailDiagnoseResult(DiagnoseResultStep.ImapLoginFailedWrongCredentials))
        object OauthFailed : Error(MailDiagnoseResult(DiagnoseResultStep.ImapLoginFailedOauth))
        object CertificateInvalid : Error(MailDiagnoseResult(DiagnoseResultStep.ImapLoginFailedCertificateInvalid))
    }

    /**
     * Mirrors the university IMAP step for SMTP, with no OAuth precondition. Non-sending accounts
     * pass at once without touching the UI.
     */
    internal fun runUniSmtpConnectionTestBlocking(): UniSmtpConnectionTestResult {
        if (!isCapableOfSendingMail) { // SMTP is only necessary for sending mails
            return UniSmtpConnectionTestResult.Success
        }

        runOnUiThreadIfAttached {
            binding.uniSmtpConnection.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.uniSmtpConnection)
        }

        pauseBetweenSteps()
        // Unlisted connect results fall into ConnectionError, which carries the enum name as
        // errorDetail, as in the IMAP step.
        val result = when (val connectResult = connectToSmtpServerBlocking(params.mailAccountId)) {
            SMTPClient.ConnectResult.SUCCESS -> UniSmtpConnectionTestResult.Success.also {
                MbLog.info("Successfully created an SMTP connection to the $uniName mail server on port $smtpPort.")
            }

            SMTPClient.ConnectResult.ERROR_CERTIFICATE_INVALID -> UniSmtpConnectionTestResult.CertificateInvalid.also {
                MbLog.info("Invalid SMTP mail server certificate.")
            }

            SMTPClient.ConnectResult.ERROR_WRONG_CREDENTIALS -> {
                if (!MailClient.mostCompatiblePasswordCharactersRegex.matches(smtpPassword)) {
                    UniSmtpConnectionTestResult.WrongCredentialsIncompatibleCharacters.also {
                        MbLog.info("SMTP password contains incompatible characters.")
                    }
                } else {
                    UniSmtpConnectionTestResult.WrongCredentials.also {
                        MbLog.info("Wrong SMTP mail credentials for user: $smtpUsername")
                    }
                }
            }

            else -> UniSmtpConnectionTestResult.ConnectionError(connectResult.name).also {
                MbLog.info("SMTP connection to the $uniName mail server failed. Port: $smtpPort Host: $smtpHost")
            }
        }

        runOnUiThreadIfAttached {
            val success = result == UniSmtpConnectionTestResult.Success
            if (success) {
                binding.uniSmtpConnection.setState(MbSingleTroubleshootingView.State.Success)
                binding.uniSmtpConnection.setSubtitle(getString(R.string.troubleshooting_login_smtp_university_server_successful, uniName, smtpPort))
            } else {
                when (result) {
                    // Only the subtitle is set here; the Error block below adds the error state
                    // and the actions.
                    UniSmtpConnectionTestResult.CertificateInvalid -> {
                        binding.uniSmtpConnection.setSubtitle(getString(R.string.imap_troubleshooting_login_error_description_certificateInvalid, MbSysinfo.appName, MbSysinfo.appName))
                    }

                    UniSmtpConnectionTestResult.WrongCredentials -> {
                        // As in the IMAP step, the callback runs only when enableLoginUI is set,
                        // and it opens the MailAuth screen for this account.
                        handleWrongCredentials(smtpUsername, binding.uniSmtpConnection) {
                            binding.uniSmtpConnection.setSubtitle(getString(R.string.troubleshooting_login_description_wrongCredentials, smtpUsername))
                            binding.uniSmtpConnection.setActions(listOf(createResolveAction {
                                val mbActivity = mbActivity ?: return@createResolveAction
                                val auth = FragmentHostActivity.Params.MailAuth(uniId, params.mailAccountId)
                                val intent = Intent(mbActivity, FragmentHostActivity::class.java)
                                intent.putExtra(MbActivity.PARAMS, auth)
                                mbActivity.startActivity(intent, null)
                            }))
                        }
                    }

                    UniSmtpConnectionTestResult.WrongCredentialsIncompatibleCharacters -> binding.uniSmtpConnection
                        .setSubtitle(getString(R.string.editMailCredentials_testing_wrongCredentialsIncompatibleCharactersDescription))

                    else -> {
                        // Unlike the IMAP step, no webmail button is added here; the row gets only
                        // run-again and, when allowed, edit-descriptor.
                        binding.uniSmtpConnection.setSubtitle(getString(R.string.troubleshooting_login_error_description))
                    }
                }

                // Both wrong-credential results, CertificateInvalid and ConnectionError all extend
                // Error, so every failure gets the error state and the shared actions.
                if (result is UniSmtpConnectionTestResult.Error) {
                    binding.uniSmtpConnection.setState(MbSingleTroubleshootingView.State.Error)
                    binding.uniSmtpConnection.setActions(binding.uniSmtpConnection.actions + createRunTestsAgainAction())
                    if (mailDescriptorCustomizable) {
                        binding.uniSmtpConnection.setActions(binding.uniSmtpConnection.actions + createEditMailDescriptorAction())
                    }
                }
            }
            scrollToViewIfNeeded(binding.uniSmtpConnection)
        }

        return result
    }

    sealed class UniSmtpConnectionTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : UniSmtpConnectionTestResult(null)
        sealed class Error(diagnoseResult: MailDiagnoseResult?) : UniSmtpConnectionTestResult(diagnoseResult)
        class ConnectionError(errorDetail: String) : Error(MailDiagnoseResult(DiagnoseResultStep.SmtpLoginFailed, errorDetail))
        object WrongCredentialsIncompatibleCharacters : Error(MailDiagnoseResult(DiagnoseResultStep.SmtpLoginFailedWrongCredentialsWithIncompatibleCharacters))
        object WrongCredentials : Error(MailDiagnoseResult(DiagnoseResultStep.SmtpLoginFailedWrongCredentials))
        object CertificateInvalid : Error(MailDiagnoseResult(DiagnoseResultStep.SmtpLoginFailedCertificateInvalid))
    }

    /**
     * Downloads mail in DEFAULT mode right after the connection steps, without a pause first,
     * since the download itself blocks. It then reads the stored sync error to tell an
     * invalid-format failure from any other failure.
     */
    internal fun runMailSyncBlocking(): MailSyncTestResult {
        runOnUiThreadIfAttached {
            binding.mailSync.setState(MbSingleTroubleshootingView.State.Progress)
            scrollToViewIfNeeded(binding.mailSync)
        }

        val performMailCheckResult = MailClient.downloadMails(params.mailAccountId, MailClient.DownloadMode.DEFAULT)
        val mailSyncAfterResetSuccess = performMailCheckResult == MailClient.MailDownloadResult.SUCCESS
        // The stored error code is read after the download attempt. A missing credential makes the
        // comparison null == 3, which is false.
        val mailSyncInvalidFormat = runRealm {
            where<MailAccountCredential>().equalTo("mailAccountId", params.mailAccountId).findFirst()?.lastUnsuccessfulSyncErrorCode == 3
        }
        // Success is checked first: a download that returns SUCCESS counts as success even if the
        // stored code is 3. Only a failed download with a stored code of 3 selects InvalidFormat,
        // and every other failure is ErrorAfterClearingCache.
        val result = when {
            mailSyncAfterResetSuccess -> MailSyncTestResult.Success.also { MbLog.info("Mail sync successful.") }
            mailSyncInvalidFormat -> MailSyncTestResult.InvalidFormat.also { MbLog.info("Mail update failed. At least one email has an invalid format.") }
            else -> MailSyncTestResult.ErrorAfterClearingCache.also { MbLog.info("Mail sync failed after clearing cache.") }
        }

        runOnUiThreadIfAttached {
            if (result == MailSyncTestResult.Success) {
                binding.mailSync.setState(MbSingleTroubleshootingView.State.Success)
                binding.mailSync.setSubtitle(getString(R.string.mailDiagnose_mailSync_success))
            } else if (result == MailSyncTestResult.InvalidFormat) {
                binding.mailSync.setSubtitle(getString(R.string.mailDiagnose_mailSync_invalid_message, MbSysinfo.appName))
                binding.mailSync.setActions(listOf(createContactSupportAction()))
            } else {
                binding.mailSync.setSubtitle(getString(R.string.mailDiagnose_mailSync_error_stillError, MbSysinfo.appName))
                binding.mailSync.setActions(listOf(createContactSupportAction()))
            }

            if (result is MailSyncTestResult.Error) {
                binding.mailSync.setState(MbSingleTroubleshootingView.State.Error)
                binding.mailSync.setActions(binding.mailSync.actions + createRunTestsAgainAction())
            }

            scrollToViewIfNeeded(binding.mailSync)
        }

        return result
    }

    sealed class MailSyncTestResult(diagnoseResult: MailDiagnoseResult?) : TestResult(diagnoseResult) {
        object Success : MailSyncTestResult(null)
        sealed class Error(diagnoseResult: MailDiagnoseResult?) : MailSyncTestResult(diagnoseResult)
        object InvalidFormat : Error(MailDiagnoseResult(DiagnoseResultStep.SyncFailedInvalidFormat))
        object ErrorAfterClearingCache : Error(MailDiagnoseResult(DiagnoseResultStep.SyncFailedAfterClearingCache))
    }

    /**
     * Counts the connection as usable only if the backend check returns exactly "OK" within 5000
     * ms of wall time. A null body becomes an empty string and fails. For example, an "OK" that
     * arrives after 6000 ms still counts as no internet.
     */
    private fun testInternetConnectionBlocking(): Boolean {
        val startTimeMs = System.currentTimeMillis()
        val mailConnectionCheck = App.networkManager.getRaw("${App.STUDO_BACKEND}/api/v1/settings/mailConnectionCheck").orEmpty()
        val downloadTimeMs = System.currentTimeMillis() - startTimeMs
        return mailConnectionCheck == "OK" && downloadTimeMs < 5000
    }

    /**
     * Posts the final outcome with the account id, the result name and any errorDetail.
     * runBlocking holds the background thread until the request finishes. Any body other than
     * "OK", including a null response, is only logged; there is no retry.
     */
    private fun sendMailDiagnoseResultsToApi(diagnoseResults: MailDiagnoseResult) {
        runBlocking {
            val url = "${App.STUDO_BACKEND}/api/v1/analytics/maildiagnose/status"
            val response = Request(url) {
                // With org.json, putting a null value removes the key, so errorDetail is left out
                // of the body when there is none.
                setBody(JSONObject()
                    .put("mailAccountId", params.mailAccountId)
                    .put("result", diagnoseResults.result.name)
                    .put("errorDetail", diagnoseResults.errorDetail))
            }.execute(HttpMethod.post, String::class)
            val body = response?.body
            if (body != "OK") {
                MbLog.info(body ?: "Response is null")
                MbLog.warning("Failed to send mail diagnose results to api")
            }
        }
    }

    /**
     * Only the ConnectionError variants set errorDetail; every other result sends just the step
     * name.
     */
    class MailDiagnoseResult(val result: DiagnoseResultStep, val errorDetail: String? = null)

    /**
     * Called on the UI thread after a full pass, when there is a webmail address. It asks the user
     * to try logging in on the webmail site. The yes and no answers lead to is-problem-solved or
     * to the website-not-working support row.
     */
    private fun showWebMailLogin() {
        binding.webmailLogin.visible()
        binding.webmailLogin.setState(MbSingleTroubleshootingView.State.WaitingForInput)
        binding.webmailLogin.setSubtitle(getString(R.string.troubleshooting_login_openWebmail_description))
        binding.webmailLogin.setActions(
            listOf(
                MbSingleTroubleshootingView.ActionButton(R.string.troubleshooting_login_actions_openWebmail) {
                    WebFragment.open(requireContext(), webmailUrl, false, false)
                }
            )
        )
        /**
         * The first callback handles a successful webmail login and moves on to is-problem-solved.
         * The second marks the row as an error and skips straight to support.
         */
        binding.webmailLogin.addUserInputButtons({
            runOnUiThreadIfAttached {
                binding.webmailLogin.setState(MbSingleTroubleshootingView.State.Success)
                binding.webmailLogin.setActions(emptyList())
                binding.webmailLogin.removeUserInputButtons()
                showIsProblemSolved()
            }
        }, {
            runOnUiThreadIfAttached {
                binding.webmailLogin.setState(MbSingleTroubleshootingView.State.Error)
                binding.webmailLogin.setActions(emptyList())
                binding.webmailLogin.removeUserInputButtons()
                // The user cannot confirm a fix, so is-problem-solved is hidden and the support
                // row shows its website-not-working text with no actions.
                binding.isProblemSolved.gone()
                showContactSupport(true)
            }
        })
        scrollToViewIfNeeded(binding.webmailLogin)
    }

    /**
     * Final prompt after a full pass. Yes ends the diagnosis with a success dialog; no reveals the
     * default contact-support row. The refresh button opens the mail screen through an in-app
     * deeplink.
     */
    private fun showIsProblemSolved() {
        binding.isProblemSolved.visible()
        binding.isProblemSolved.setState(MbSingleTroubleshootingView.State.WaitingForInput)
        binding.isProblemSolved.setSubtitle(requireContext().getString(R.string.mailDiagnose_isProblemSolved_refresh_description))
        binding.isProblemSolved.setActions(
            listOf(
                MbSingleTroubleshootingView.ActionButton(R.string.mailDiagnose_isProblemSolved_refresh_button) {
                    App.performInAppDeeplinkWith(this, "moshbitstudo://v1?startScreen=mail&mailDiagnoseRunning=true")
                }
            )
        )
        // isFinished is set as soon as yes is tapped, before the dialog is dismissed, so the later
        // onDestroy does not log an unsuccessful finish. The fragment closes from the dialog's
        // callback.
        binding.isProblemSolved.addUserInputButtons({
            binding.isProblemSolved.setActions(emptyList())
            binding.isProblemSolved.setState(MbSingleTroubleshootingView.State.Success)
            binding.isProblemSolved.removeUserInputButtons()
            DialogManager.showMailConnectionDiagnoseSuccess(this, emailAddress) {
                closeFragment()
            }
            isFinished = true
            MbLog.warning("MailConnectionDiagnose successfully finished.")
        }, {
            // The vertical line is turned back on, which setUpUi had turned off, so this row
            // visually leads into the support row shown below it.
            binding.isProblemSolved.setShowVerticalLine(true)
            binding.isProblemSolved.setState(MbSingleTroubleshootingView.State.Error)
            binding.isProblemSolved.setActions(emptyList())
            binding.isProblemSolved.removeUserInputButtons()
            showContactSupport()
        })
        scrollToViewIfNeeded(binding.isProblemSolved)
    }

    /**
     * Title, subtitle and actions are set on every call because the website-not-working variant
     * overwrites the defaults from setUpUi. That variant shows no actions, while the default
     * restores the support action.
     */
    private fun showContactSupport(websiteNotWorking: Boolean = false) {
        binding.contactSupport.visible()
        binding.contactSupport.setState(MbSingleTroubleshootingView.State.WaitingForInput)
        if (websiteNotWorking) {
            binding.contactSupport.setTitle(requireContext().getString(R.string.mailDiagnose_contactSupport_websiteNotWorking))
            binding.contactSupport.setSubtitle(requireContext().getString(R.string.mailDiagnose_contactSupport_websiteNotWorking_description))
            binding.contactSupport.setActions(emptyList())
        } else {
            binding.contactSupport.setTitle(requireContext().getString(R.string.settings_contactSupport))
            binding.contactSupport.setSubtitle(requireContext().getString(R.string.settings_contactSupport_description))
            binding.contactSupport.setActions(listOf(createContactSupportAction()))
        }
    }
}

package com.selnera.studo.home.mail

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openTab
import com.selnera.studo.app.pickPopupItem
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.tapTab
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.auth.SignInUniFragment
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.mail.edit_credentials.EditMailDescriptorFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.mail.infosDetails.MailInfoDetailFragment
import com.selnera.studo.home.settings.mail.infosOverview.MailInfoOverviewFragment
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.extensions.getTextInputLayout
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import jakarta.mail.Flags
import jakarta.mail.Message
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.MimeMessage
import java.net.ServerSocket
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** The demo uni's mail account on the mail server stand-in (mail-data.json). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MailJobsTest {
    /**
     * The mail account id used in Realm queries, by MailClient and by the sync manager's state
     * lookups.
     */
    private val account = "demo-uni-mail"
    private val address = "demo@demo-uni.example"
    /**
     * A getter, so every use reads StandInServers.running afresh.
     */
    private val servers get() = StandInServers.running
    private lateinit var user: BackendStandIn.User

    @Before
    fun signIn() {
        // Signs in without the app's full sync; the uni descriptors are fetched by hand below.
        user = signInDemo()
        // The uni descriptors as the app's sync fetches them: the demo uni's mail account gets its credential
        var fetched = false
        // The fetch blocks, so it runs on its own thread. The test waits up to 10 for it to return
        // true and for the credential row to exist.
        thread { fetched = ClientSyncManager.fetchUniDescriptors("mail-test", false) }
        assertTrue(waitFor(10) { fetched && credential() != null })
    }

    /**
     * Null when no credential row exists yet; otherwise a copy detached from Realm.
     */
    private fun credential() = runRealm { where(MailAccountCredential::class.java).equalTo("mailAccountId", account).findFirst()?.let { copyFromRealm(it) } }

    /** The mail download that follows a sign-in (once the app's own sync, which a new one would cancel, is over). */
    private fun download(id: String = account) {
        // Result of the current attempt, shared with the worker thread.
        var result: MailClient.MailDownloadResult? = null
        // Up to three attempts. Each waits until no mail sync for the account is running, because
        // a new download would cancel it.
        repeat(3) {
            assertTrue(waitFor(30) { App.syncManager.getMailSyncState(id) !is SyncState.Syncing })
            // Cleared so the following wait only sees this attempt's result.
            result = null
            thread { result = MailClient.downloadMails(id, MailClient.DownloadMode.DEFAULT) }
            assertTrue(waitFor(30) { result != null })
            // Returns on the first success; after three failures the assertion below reports the
            // last result.
            if (result == MailClient.MailDownloadResult.SUCCESS) return
        }
        assertEquals(MailClient.MailDownloadResult.SUCCESS, result)
    }

    /**
     * Collects the text of every TextView in the tree, depth first. EditTexts and Buttons are
     * TextViews, so their text is included.
     */
    private fun texts(view: View): List<String> =
        (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Empty when no dialog was shown or the latest one is no longer showing.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** The texts of the mail list, one a row. */
    private fun list(fragment: androidx.fragment.app.Fragment) = fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
        ?.let { rows -> (0 until rows.childCount).map { texts(rows.getChildAt(it)).joinToString(" ") } }.orEmpty()

    /**
     * Substring match: each wanted text must occur inside some entry. With no arguments the result
     * is true.
     */
    private fun List<String>.shows(vararg text: String) = text.all { t -> any { t in it } }

    /** The user pulls the mail list down. */
    private fun pullToRefresh(overview: MailOverviewFragment): SwipeRefreshLayout {
        var refresh: SwipeRefreshLayout? = null
        // The fragment's refresh listener is private to SwipeRefreshLayout, so it is read by
        // reflection.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Waits until the layout exists and the fragment has set its listener, catching the layout
        // on the way.
        assertTrue(waitFor { refresh = overview.view?.findViewById(R.id.refresh_layout); refresh?.let { listener.get(it) } != null })
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return refresh!!
    }

    @Test
    fun overviewShowsTheServersMailsAfterAPullToRefreshAndSearchAsksForPro() {
        // Loads the server's mails into Realm first, so the tab has rows before the refresh.
        download()
        val (home, overview) = openTab<MailOverviewFragment>("mail")
        val refresh = pullToRefresh(overview)

        // Waits for the account's sync state to become Success and for the row that only the
        // refresh brings in.
        assertTrue(waitFor(30) { App.syncManager.getMailSyncState(account) is SyncState.Success && list(overview).shows("Study group on Thursday") })
        assertTrue(list(overview).toString(), list(overview).shows("Welcome to the summer semester", "Loan period ends soon", "Library"))
        // The refresh indicator is expected to have stopped once the sync succeeded.
        assertTrue(!refresh.isRefreshing)

        // Search: the user taps the search field
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val search = all(home.window.decorView).filterIsInstance<SearchView>().first { it.isShown }
        // Expanding and focusing the search field is what asks the user to go pro; the dialog is
        // polled for its text.
        search.isIconified = false
        search.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        assertTrue(dialogTexts().toString(), waitFor { dialogTexts().shows(home.getString(R.string.go_pro_description_mail)) })
    }

    @Test
    fun readingMailsShowsTheirTextSenderAndDateMarksThemReadOnTheServerAndTrashTakesOneOutOfTheInbox() {
        // A new mail for the demo account, the one to move to the trash
        val smtp = Session.getInstance(Properties().apply { put("mail.smtp.host", "127.0.0.1"); put("mail.smtp.port", servers.mail.smtpPort.toString()) })
        // Sent before the download, so the new mail is among the downloaded ones.
        Transport.send(MimeMessage(smtp).apply { setFrom("anna.berger@demo-uni.example"); setRecipients(Message.RecipientType.TO, address); subject = "Reading list"; setText("Chapter 3 first.") })
        download()
        val (home, overview) = openTab<MailOverviewFragment>("mail")
        // Waits for the subject's row, clicks the laid-out row that contains it, and returns the
        // reading screen once its view exists.
        fun read(subject: String): MailReadFragment {
            assertTrue(list(overview).toString(), waitFor(15) { list(overview).shows(subject) })
            val rows = overview.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { subject in texts(it) }.performClick()
            var read: MailReadFragment? = null
            assertTrue(waitFor { read = visible(home).filterIsInstance<MailReadFragment>().firstOrNull(); read?.view != null })
            return read!!
        }

        val read = read("Loan period ends soon")
        val view = read.requireView()
        assertEquals("Library", view.findViewById<TextView>(R.id.fromName).text.toString())
        assertEquals("library@demo-uni.example", view.findViewById<TextView>(R.id.fromEmail).text.toString())
        // The expected time is the sent instant moved into the device's default zone, so the check
        // holds in any time zone.
        val sent = java.time.OffsetDateTime.parse("2026-03-10T14:30:00+01:00").atZoneSameInstant(java.time.ZoneId.systemDefault())
        assertEquals("%02d:%02d".format(sent.hour, sent.minute), view.findViewById<TextView>(R.id.time).text.toString())
        // The body is shown through loadDataWithBaseURL on the WebView, whose shadow keeps the
        // data of the last call.
        assertTrue(waitFor(10) { shadowOf(view.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data?.contains("extend it once online") == true })

        // The first inbox mail with the subject must carry the SEEN flag, which shows the read
        // reached the server. first throws if the mail is gone.
        val seenOnServer = { subject: String -> servers.mail.inbox(address).first { it.subject == subject }.isSet(Flags.Flag.SEEN) }
        assertTrue(waitFor(10) { seenOnServer("Loan period ends soon") })

        // The left icon action leaves the reading screen, which must disappear before the next
        // mail is opened.
        read.iconLeftAction()!!()
        assertTrue(waitFor { visible(home).none { it is MailReadFragment } })
        val second = read("Reading list")
        assertTrue(waitFor(10) { seenOnServer("Reading list") })
        second.iconRight()!!.onClickListener()
        pickPopupItem(home.getString(R.string.mail_move_in_trashbox))
        // The trash move happens on the server in the background, so this polls until the inbox no
        // longer holds the mail.
        assertTrue(waitFor(30) { servers.mail.inbox(address).none { it.subject == "Reading list" } })
    }

    /** Mail tab → (what the user does [first] there) → the write button: the home activity and the write screen. */
    private fun openWrite(first: (HomeActivity, MailOverviewFragment) -> Unit = { _, _ -> }): Pair<HomeActivity, MailWriteFragment> {
        // Downloads first, then opens the tab, runs [first], and clicks the write button. It
        // returns once the write fragment's view exists.
        download()
        val (home, overview) = openTab<MailOverviewFragment>("mail")
        first(home, overview)
        overview.requireView().findViewById<View>(R.id.fab).performClick()
        var write: MailWriteFragment? = null
        assertTrue(waitFor { write = visible(home).filterIsInstance<MailWriteFragment>().firstOrNull(); write?.view != null })
        return home to write!!
    }

    /** The HTML the recipient gets, of all its parts. */
    private fun html(part: Part): String = when (val content = part.content) {
        is Multipart -> (0 until content.count).joinToString("") { html(content.getBodyPart(it)) }
        is String -> if (part.isMimeType("text/html")) content else ""
        else -> ""
    }

    @Test
    fun writingRefusesEmptyAndInvalidRecipientsAndSendsToTwoRecipientsIntoSent() {
        val (home, write) = openWrite()
        val view = write.requireView()
        assertEquals(address, view.findViewById<TextView>(R.id.from).text.toString())
        // The send button is the activity's right icon, not a view inside the write fragment.
        val send = home.findViewById<View>(R.id.icon_right)

        view.findViewById<EditText>(R.id.subject).setText("Exercise sheet 3")
        view.findViewById<EditText>(R.id.body).setText("Here are my solutions: a < b & c.")
        send.performClick()
        // With no recipient the mail is refused with a toast.
        assertEquals(home.getString(R.string.mail_write_toast_no_recipient), ShadowToast.getTextOfLatestToast())
        view.findViewById<EditText>(R.id.to).setText("anna.berger@demo-uni")
        send.performClick()
        // The address typed here is refused, and the toast names it.
        assertEquals(home.getString(R.string.mail_write_toast_invalid_address, "anna.berger@demo-uni"), ShadowToast.getTextOfLatestToast())

        // Two recipients separated by "; ", and each must receive its own copy.
        view.findViewById<EditText>(R.id.to).setText("anna.berger@demo-uni.example; office@demo-uni.example")
        send.performClick()
        // True when the recipient's inbox has a mail with the subject whose first From address
        // contains the demo address.
        val received = { to: String -> servers.mail.inbox(to).any { it.subject == "Exercise sheet 3" && it.from[0].toString().contains(address) } }
        assertTrue(waitFor(30) { received("anna.berger@demo-uni.example") && received("office@demo-uni.example") })
        // The typed text reaches the recipient as text, its "<" and "&" escaped in the HTML
        val mail = servers.mail.inbox("anna.berger@demo-uni.example").first { it.subject == "Exercise sheet 3" }
        assertTrue(html(mail), "Here are my solutions: a &lt; b &amp; c." in html(mail))
        assertTrue(waitFor(30) { ShadowToast.getTextOfLatestToast() == home.getString(R.string.mail_write_toast_mail_send_success) })

        // Sent: the app keeps the mail in the account's Sent folder, where the sent mails show
        download()
        val sent = runRealm { where(Mail::class.java).equalTo("subject", "Exercise sheet 3").findAll().map { it.mailboxId } }
        val outboxes = runRealm { where(com.selnera.studo.db.Mailbox::class.java).equalTo("outbox", true).findAll().map { it.id } }
        // At least one stored copy of the mail lies in a mailbox flagged as outbox.
        assertTrue(sent.any { it in outboxes })
    }

    @Test
    fun settingTheAddressOfThePickedAccountReturnsToTheWriteScreenWithIt() {
        // The user reads a mail first and goes back to the list
        val (home, write) = openWrite { home, overview ->
            assertTrue(waitFor(15) { list(overview).isNotEmpty() })
            overview.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
            var read: MailReadFragment? = null
            assertTrue(waitFor { read = visible(home).filterIsInstance<MailReadFragment>().firstOrNull(); read?.view != null })
            read!!.iconLeftAction()!!()
            assertTrue(waitFor { visible(home).none { it is MailReadFragment } })
        }
        // Clicking the sender field opens the address picker for the accounts.
        write.requireView().findViewById<View>(R.id.from).performClick()
        var select: SelectMailAddressFragment? = null
        assertTrue(waitFor { select = visible(home).filterIsInstance<SelectMailAddressFragment>().firstOrNull(); select?.view != null })
        val accounts = select!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one account row is expected, the demo account's.
        assertTrue(waitFor { accounts.childCount == 1 })
        accounts.getChildAt(0).findViewById<View>(R.id.editButton).performClick()
        var set: SetMailAddressFragment? = null
        assertTrue(waitFor { set = visible(home).filterIsInstance<SetMailAddressFragment>().firstOrNull(); set?.view != null })
        set!!.requireView().findViewById<EditText>(R.id.mailAddressTextView).setText("demo.student@demo-uni.example")
        set!!.requireView().findViewById<View>(R.id.saveButton).performClick()
        // After saving, both address screens are closed and the write screen is visible again.
        assertTrue(waitFor { visible(home).any { it is MailWriteFragment } && visible(home).none { it is SetMailAddressFragment || it is SelectMailAddressFragment } })
        // The same write fragment instance now shows the saved address.
        assertEquals("demo.student@demo-uni.example", write.requireView().findViewById<TextView>(R.id.from).text.toString())
    }

    @Test
    fun mailSignInRefusesAnEmptyAndAWrongPasswordAndSyncsWithTheRightOne() {
        // A fragment host opened with MailAuth parameters for the uni and the account shows the
        // sign-in form.
        val host = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.MailAuth("demo-uni", account))
        assertTrue(waitFor { visible(host).any { it is SignInUniFragment && it.view != null } })
        val username = host.findViewById<TextInputLayout>(R.id.username)
        val password = host.findViewById<TextInputLayout>(R.id.password)
        username.editText!!.setText("demousername")
        password.editText!!.setText("")
        host.findViewById<View>(R.id.signin).performClick()
        // With an empty password the field shows an error and no sign-in is attempted.
        assertNotNull(password.error)
        assertEquals("", credential()!!.mailAccountSpecificImapPassword)

        password.editText!!.setText("oldPassword")
        host.findViewById<View>(R.id.signin).performClick()
        assertTrue(waitFor(30) { host.getString(R.string.auth_failed_wrongCredentials_message) in dialogTexts() })
        // Dismissed so the next attempt starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss()

        password.editText!!.setText("demoPassword")
        host.findViewById<View>(R.id.signin).performClick()
        // The right password finishes the screen. It also stores the password and downloads the
        // welcome mail exactly once.
        assertTrue(waitFor(30) { host.isFinishing })
        assertEquals("demoPassword", credential()!!.mailAccountSpecificImapPassword)
        assertTrue(runRealm { where(Mail::class.java).equalTo("subject", "Welcome to the summer semester").count() } == 1L)
    }

    @Test
    fun connectionDiagnosisAnswersEachStepForAWorkingAndAWrongConfiguration() {
        fun diagnose(): String {
            // Backend requests received before this run, so only the new run's status report is
            // read.
            val before = servers.backend.received.size
            start(FragmentHostActivity::class.java, FragmentHostActivity.Params.MailConnectionDiagnose(account))
            var result = ""
            assertTrue(waitFor(60) {
                result = servers.backend.received.drop(before).lastOrNull { it.first == "/api/v1/analytics/maildiagnose/status" }?.second ?: ""
                result.isNotEmpty()
            })
            return result
        }
        assertTrue(diagnose().contains("\"result\":\"Success\""))

        // Binds a free port and closes it at once, which gives a port with no listener.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Points the account's IMAP port at that port, so the diagnosis's IMAP step fails to
        // connect.
        runRealmTransaction { where(MailAccountDescriptor::class.java).equalTo("mailAccountId", account).findFirst()!!.imapPort = closedPort }
        assertTrue(diagnose().contains("\"result\":\"ImapConnectionError\""))
    }

    /** Mail settings → account info → the account: the detail rows, in [settings]. */
    private fun accountInfo(settings: SettingsActivity): RecyclerView {
        // Opens the mail account info, expects one account row, clicks it, and returns the detail
        // list once its view exists.
        settings.findViewById<View>(R.id.mail_infos).performClick()
        var overview: MailInfoOverviewFragment? = null
        assertTrue(waitFor { overview = visible(settings).filterIsInstance<MailInfoOverviewFragment>().firstOrNull(); overview?.view != null })
        val accounts = overview!!.requireView().findViewById<RecyclerView>(R.id.emailAccountList)
        assertTrue(waitFor { accounts.childCount == 1 })
        accounts.getChildAt(0).performClick()

        var detail: MailInfoDetailFragment? = null
        assertTrue(waitFor { detail = visible(settings).filterIsInstance<MailInfoDetailFragment>().firstOrNull(); detail?.view != null })
        return detail!!.requireView().findViewById(R.id.recycler_view)
    }

    @Test
    fun mailSettingsShowTheAccountsServersPortsAndState() {
        download()
        val rows = accountInfo(start(SettingsActivity::class.java, SettingsActivity.Params.MailSettings))
        // The rows as the user scrolls through them
        val shown = (0 until rows.adapter!!.itemCount).flatMap { rows.scrollToPosition(it); waitFor { true }; texts(rows) }
        // The detail rows must show the host, both ports and the credential and sync state.
        assertTrue(shown.toString(), shown.shows("127.0.0.1", servers.mail.imapPort.toString(), servers.mail.smtpPort.toString(),
            "Credentials valid", "Last successful sync"))
    }

    /** Mail settings → the account → the IMAP edit icon: the activity with the editor. */
    private fun imapEditor(): FragmentHostActivity {
        val settings = start(SettingsActivity::class.java, SettingsActivity.Params.MailSettings)
        val rows = accountInfo(settings)
        // The IMAP header row is the one whose only text is "IMAP"; the position is found by
        // scrolling, as above.
        val imap = (0 until rows.adapter!!.itemCount).first { rows.scrollToPosition(it); waitFor { true }; rows.findViewHolderForAdapterPosition(it)?.itemView?.let(::texts) == listOf("IMAP") }
        rows.findViewHolderForAdapterPosition(imap)!!.itemView.findViewById<View>(R.id.header_action).performClick()
        // The header's edit action starts the editor, which is built from the recorded intent.
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertTrue(waitFor { visible(host).any { it is EditMailDescriptorFragment && it.view != null } })
        return host
    }

    /** The server's TLS port, the account's credentials, SMTP as it is; saved, up to the success dialog. */
    private fun saveImaps(host: FragmentHostActivity) {
        // Host, TLS port, address and IMAP credentials are filled in before saving.
        listOf(R.id.imapHostname to "127.0.0.1", R.id.imapPort to "${servers.mail.imapsPort}", R.id.emailAddress to address,
            R.id.imapUsername to "demousername", R.id.imapPassword to "demoPassword").forEach { (id, text) -> host.findViewById<EditText>(id).setText(text) }
        host.findViewById<View>(R.id.smtpSectionCheckbox).performClick()
        host.findViewById<View>(R.id.saveButton).performClick()
        // Saving checks the new configuration against the server, so this waits up to 90 for the
        // success dialog.
        assertTrue(waitFor(90) { dialogTexts().shows(host.getString(R.string.edit_mail_config_apply_success)) })
    }

    @Test
    fun editingTheServerConfigurationRefusesAnEmptyFieldAndSavesAndReconnectsOverTls() {
        download()
        val host = imapEditor()
        val field = { id: Int -> host.findViewById<EditText>(id) }

        field(R.id.imapHostname).setText("")
        host.findViewById<View>(R.id.saveButton).performClick()
        // An empty host name is refused with the required-field error on its input layout.
        assertEquals(host.getString(R.string.common_field_required_error), field(R.id.imapHostname).getTextInputLayout().error)
        assertTrue(user.customMailAccounts.isEmpty())

        saveImaps(host)
        val custom = user.customMailAccounts["demo-uni"]!!
        assertEquals(servers.mail.imapsPort, custom.get("imapPort").asInt)
        assertEquals(4, custom.get("imapConnectionType").asInt)

        // The edited account downloads under its own id; the welcome mail arriving once shows the
        // connection over TLS works.
        download("demo-uni-custom")
        assertEquals(1L, runRealm { where(Mail::class.java).equalTo("mailAccountId", "demo-uni-custom").equalTo("subject", "Welcome to the summer semester").count() })
    }

    @Test
    fun afterTheEditOkTheNewHomesMailTabListsTheMailsOfAPull() {
        download()
        val host = imapEditor()
        saveImaps(host)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the success dialog starts a new HomeActivity, which is built from that
        // intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The tab opens before the new account's mailboxes are made
        tapTab(home, "Mail")
        var overview: MailOverviewFragment? = null
        assertTrue(waitFor { overview = visible(home).filterIsInstance<MailOverviewFragment>().firstOrNull(); overview?.view != null })
        // No mails are stored for the new account yet when the tab opens.
        assertEquals(0L, runRealm { where(Mail::class.java).equalTo("mailAccountId", "demo-uni-custom").count() })
        pullToRefresh(overview!!)
        // The pull alone has to fetch and list the new account's mails.
        assertTrue(waitFor(60) { list(overview!!).shows("Welcome to the summer semester", "Loan period ends soon") })
    }
}

/*
 * Shows a mail list for all mail, for one mailbox picked by id, or for one mailbox type, depending
 * on the MailOverviewOption read from the fragment params when the view is lazily created.
 * onViewLazilyCreated wires up the adapter, the click and long-click dialogs, the compose button,
 * pull-to-refresh and a mail sync state listener. Every sync state change calls handleSnackbar.
 * That method runs the companion queries over the Realm mail credentials and shows at most one
 * snackbar, chosen in a fixed priority order, or hides it. The listener and adapter are dropped in
 * onDestroyView, and the activity's search query is cleared in onDestroy.
 */
package com.selnera.studo.home.mail

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.toValiDate
import java.util.Date
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.app.MailboxType
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.databinding.HomeMailOverviewFragmentBinding
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.Mailbox
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.SettingsOverviewFragment
import com.selnera.studo.home.settings.linkedunis.LinkedUnisFragment
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.extensions.isInTrashbox
import com.selnera.studo.util.extensions.isMarkedAsRead
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.color
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import io.realm.Realm

/**
 * Builds the sync error text from the error code and the last successful sync. For example, code 3
 * with a last successful sync earlier today at 09:15 gives mail_synerror_today filled with the
 * authentication error text and "09:15". Any code other than -1 and 3 uses mail_server_error.
 */
fun MailAccountCredential.getSyncErrorMessage(): String {
    val errorMessage = when (lastUnsuccessfulSyncErrorCode) {
        -1 -> App.instance.getString(R.string.mail_sync_error)
        3 -> App.instance.getString(R.string.mail_authentication_error)
        else -> App.instance.getString(R.string.mail_server_error)
    }

    // Date(Long) reads lastSuccessfulSync as milliseconds since the epoch, so 0 becomes the epoch
    // start and never matches today.
    val lastSync = Date(lastSuccessfulSync)
    return when {
        lastSync.toValiDate() == Date().toValiDate() -> {
            App.instance.getString(
                    R.string.mail_synerror_today,
                    errorMessage,
                    lastSync.toString("HH:mm")
            )
        }
        // A value of 1, or 0 for an account that never synced, gets the message with no time or
        // date. This is checked only after the same-day comparison.
        lastSuccessfulSync == 1L || lastSuccessfulSync == 0L -> {
            App.instance.getString(
                    R.string.mail_synerror_unknown_date,
                    errorMessage
            )
        }
        else -> {
            // The fallback gives the last sync's time and date separately, formatted with the
            // patterns "HH:mm" and "dd.MM.yyyy".
            App.instance.getString(
                    R.string.mail_synerror,
                    errorMessage,
                    lastSync.toString("HH:mm"),
                    lastSync.toString("dd.MM.yyyy")
            )
        }
    }
}

/**
 * Also implements MbSearchableFragment, so search input from the activity is forwarded through
 * onSearchQuery to the adapter.
 */
class MailOverviewFragment : HomeFragment<HomeMailOverviewFragmentBinding>(), MbSearchableFragment {
    /**
     * Stays the All default until onViewLazilyCreated replaces it with the passed params, so
     * title() and the icon callbacks see All if they run earlier.
     */
    private var params: MailOverviewOption = MailOverviewOption.All()

    /**
     * Set to null in onDestroyView; onSearchQuery returns early while it is null.
     */
    private var adapter: MailOverviewAdapter? = null

    override val analyticsScreenName: String = "Mail"

    /**
     * The title comes from the option and may need the fragment's realm, for example to name a
     * mailbox picked by id.
     */
    override fun title(): String {
        return params.getFragmentTitle(requireContext(), realm)
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeMailOverviewFragmentBinding
        get() = HomeMailOverviewFragmentBinding::inflate

    /**
     * In diagnose mode the All view finishes the whole activity. Single mailbox views close only
     * this fragment, which returns to the list beneath it.
     */
    override fun iconLeftAction(): (() -> Unit)? {
        // The var is copied into a local val so the when branches can smart-cast it and read
        // mailDiagnoseRunning.
        return when (val params = params) {
            is MailOverviewOption.All -> {
                if (params.mailDiagnoseRunning) {
                    { activity?.finish() }
                } else {
                    super.iconLeftAction()
                }
            }
            is MailOverviewOption.SingleMailboxById -> { { closeFragment() } }
            is MailOverviewOption.SingleMailboxByType -> { { closeFragment() } }
        }
    }

    /**
     * Only the All view gets the overflow menu icon; single mailbox views keep the default right
     * icon.
     */
    override fun iconRight(): IconAction? {
        return when (params) {
            is MailOverviewOption.All -> IconAction(
                GoogleMaterial.Icon.gmd_more_vert,
                R.string.menu,
                R.color.colorHeaderIcon.color,
                20
            ) {
                runOnUiThreadIfAttached { showPopupMenu() }
            }
            else -> super.iconRight()
        }
    }

    /**
     * In diagnose mode, back finishes the activity and returns true so the press counts as
     * consumed. Every other case falls through to the default handling.
     */
    override fun onBackPressed(): Boolean {
        when (val params = params) {
            is MailOverviewOption.All -> {
                if (params.mailDiagnoseRunning) {
                    activity?.finish()
                    return true
                }
            }
            else -> {}
        }
        return super.onBackPressed()
    }

    @SuppressLint("CheckResult")
    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must be started with MailOverviewOption params; any other params type makes
        // this cast throw.
        params = getMbParams(MailOverviewOption::class.java) as MailOverviewOption
        val mbActivity = mbActivity as HomeActivity

        // Keeps the toolbar in step with iconLeftAction. The close action appears only on the
        // plain All view; diagnose mode and single mailbox views get the up action.
        when (val params = params) {
            is MailOverviewOption.All -> {
                if (params.mailDiagnoseRunning) {
                    mbActivity.setToolbarNavigationUpAction()
                } else {
                    mbActivity.setToolbarNavigationCloseAction()
                }
            }
            is MailOverviewOption.SingleMailboxById, is MailOverviewOption.SingleMailboxByType -> {
                mbActivity.setToolbarNavigationUpAction()
            }
        }

        // Pull-to-refresh only starts a download on a background task. The spinner is switched off
        // by the sync state listener below, which sets isRefreshing from the sync state.
        binding.refreshLayout.withPullToRefresh {
            runAsync {
                MailClient.downloadAllMails(MailClient.DownloadMode.DEFAULT)
            }
        }

        // The activity's current search query is passed in, so a query typed before this view was
        // built filters the first list.
        adapter = MailOverviewAdapter(this, binding.recyclerView, mbActivity.searchQuery, params).apply {
            withDataChangeListener(binding.emptyView)
        }

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = SimpleAnimationsLinearLayoutManager(requireContext())
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.recyclerView.setHasFixedSize(true)
        // onSearchQuery later replaces this text with list_empty or no_results, depending on the
        // query.
        binding.emptyView.text = params.getEmptyViewText(requireContext())

        // Drafts open in the editor and other mails in the reader. Both replace this fragment in
        // the container.
        adapter?.let { adapter ->
            adapter.onClickListener = { mailId, isDraft ->
                if (isDraft) {
                    addFragment<MailWriteFragment>(MailWriteFragment.Params(mailId), MbActivity.FragmentTransactionMethod.Replace)
                } else {
                    addFragment<MailReadFragment>(MailReadFragment.Params(mailId), MbActivity.FragmentTransactionMethod.Replace)
                }
            }

            adapter.onLongClickListener = { mailId, isDraft ->
                if (isDraft) {
                    // Drafts get a dialog with a single entry. The tapped position is mapped back
                    // through a list of the same single resource id, so position 0 always means
                    // discard.
                    MaterialDialog(requireContext()).apply {
                        listItems(items = with(listOf(R.string.mail_discard_draft)) { map { getString(it) } }) { _, position, _ ->
                            val clicked = listOf(R.string.mail_discard_draft)[position]
                            if (clicked == R.string.mail_discard_draft) {
                                MailDraftModel(realm).deleteDraft(mailId)
                            }
                        }
                        applyMaterialDialogThemeColors()
                        show()
                    }
                } else {
                    // If no Mail with this id exists in the realm, the long click shows nothing.
                    realm.where(Mail::class.java).equalTo("id", mailId).findFirst()?.let { mail ->
                        MaterialDialog(requireContext()).apply {
                            // The actions depend on the mail's state. A mail in the trashbox can
                            // only be deleted for good; any other mail gets a read toggle plus a
                            // move to the trashbox. For example, an unread inbox mail gets
                            // [mark_as_read, move_in_trashbox], and position 1 moves it to the
                            // trash.
                            val actions = when {
                                mail.isInTrashbox(realm) -> listOf(R.string.mail_delete)
                                mail.isMarkedAsRead() -> listOf(R.string.mail_mark_as_unread, R.string.mail_move_in_trashbox)
                                else -> listOf(R.string.mail_mark_as_read, R.string.mail_move_in_trashbox)
                            }

                            // The labels are mapped from actions in the same order, so the dialog
                            // position indexes straight back into actions.
                            listItems(items = with(actions) { map { getString(it) } }) { _, position, _ ->
                                val clicked = actions[position]
                                when (clicked) {
                                    R.string.mail_delete -> {
                                        MailClient.permanentlyDeleteMail(mailId)
                                        toast(requireContext().getString(R.string.mail_delete_done))
                                    }
                                    R.string.mail_move_in_trashbox -> {
                                        MailClient.moveMailToTrash(mailId)
                                        toast(requireContext().getString(R.string.mail_move_to_trash_done))
                                    }
                                    // After marking a mail read or unread, the unread count is
                                    // recalculated. The let only chains that call after
                                    // markMailAsRead and ignores its result.
                                    R.string.mail_mark_as_read -> MailClient.markMailAsRead(mailId, true).let { MailClient.updateUnreadMailCount() }
                                    R.string.mail_mark_as_unread -> MailClient.markMailAsRead(mailId, false).let { MailClient.updateUnreadMailCount() }
                                }
                            }
                            applyMaterialDialogThemeColors()
                            show()
                        }
                    }
                }
            }
        }

        // The compose button is styled and shown only on the All view, and only when MailClient
        // reports it can send mail. The click listener below is attached in every case.
        if (MailClient.isCapableOfSendingMails() && params is MailOverviewOption.All) {
            val editIcon = IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_edit).apply {
                colorRes = R.color.colorIcon
                sizeDp = 56
                paddingDp = 8
            }

            binding.fab.setBackgroundColor(MbColorTheme.primaryColor)
            binding.fab.setImageDrawable(editIcon)
            binding.fab.contentDescription = binding.fab.context.getString(R.string.mail_send_new_mail)
            binding.fab.visible()
            binding.fab.applyBottomNavigationBarMargin()

            // Scrolling down hides the button and scrolling up shows it again; a zero dy leaves it
            // unchanged.
            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        binding.fab.hide()
                    } else if (dy < 0) {
                        binding.fab.show()
                    }
                }
            })
        }

        binding.fab.setOnClickListener {
            addFragment<MailWriteFragment>(MailWriteFragment.Params(), MbActivity.FragmentTransactionMethod.Replace)
        }

        // Moves the button whenever the ad state changes. With the top navigation bar style and no
        // home ad, it gets the bottom navigation bar margin; otherwise it gets a fixed 16 dp
        // bottom margin.
        MbAd.addChangeListener(this) {
            if (App.settings.navigationBarStyle == NavigationBarStyle.TOP && !MbAd.isHomeAdAvailable()) {
                binding.fab.applyBottomNavigationBarMargin()
            } else {
                binding.fab.setMargins(bottom = 16.dpToPx())
            }
        }

        // The listener is registered with this fragment as its owner and removed in onDestroyView.
        // bindingOrNull keeps a callback that comes without a view from touching the refresh
        // layout.
        App.syncManager.addMailSyncStateListener(this) { syncState ->
            handleSnackbar(this@MailOverviewFragment.mbActivity as HomeActivity, syncState)

            // The refresh spinner is shown exactly while the mail sync state is Syncing.
            bindingOrNull?.refreshLayout?.isRefreshing = syncState is SyncState.Syncing
            // A finished sync may have made mailboxes, which the list's query takes in only when built again.
            if (syncState !is SyncState.Syncing) adapter?.reloadQueries()
        }

        // trigger mail sync in case we had a "mail network error" before but network is fixed now
        val syncErrorMailCredential =
            getSyncErrorMailCredential(realm, getNativeMailEnabledUniIds(realm))
        // Called directly here, while pull-to-refresh wraps the same download call in runAsync.
        if (syncErrorMailCredential != null) {
            MbLog.info("Trigger mail sync to automatically resolve the \"mail network error\" in case of previous network issues")
            MailClient.downloadAllMails(MailClient.DownloadMode.DEFAULT)
        }
    }

    /**
     * The listener is removed before super tears down the view. Clearing the adapter makes later
     * search callbacks return early.
     */
    override fun onDestroyView() {
        App.syncManager.removeMailSyncStateListener(this)

        adapter = null

        super.onDestroyView()
    }

    /**
     * Clears the activity's shared search query, so the next mail overview built reads no leftover
     * filter.
     */
    override fun onDestroy() {
        super.onDestroy()
        (mbActivity as HomeActivity).searchQuery = null
    }

    /**
     * A null or empty query restores the list_empty text; any other query shows no_results.
     * emptyToNull turns "" into null before it reaches the adapter, so "" and null filter the same
     * way.
     */
    override fun onSearchQuery(searchQuery: String?) {
        val adapter = adapter ?: return
        bindingOrNull?.emptyView?.text = if (searchQuery.isNullOrEmpty()) {
            getText(R.string.list_empty)
        } else {
            getText(R.string.no_results)
        }
        adapter.search(searchQuery.emptyToNull())
    }

    override fun clearSearchView(): Boolean {
        // Uses the MbSearchableFragment implementation rather than the one from the HomeFragment
        // superclass chain.
        return super<MbSearchableFragment>.clearSearchView()
    }

    override fun getSearchViewHint() = super<MbSearchableFragment>.getSearchViewHint()

    /**
     * For non-pro users, focusing the search view clears it and opens the go-pro dialog, so
     * searching mail needs pro.
     */
    override fun onSearchViewFocusChanged(focused: Boolean) {
        if (focused && !App.settings.isPro) {
            (mbActivity as? HomeActivity)?.clearSearchView()
            DialogManager.showGoProDialog(mbActivity!!, R.string.go_pro_description_mail)
        }
    }

    /**
     * The popup is anchored to the activity's icon_right view. Mailbox type entries and the custom
     * mailbox entry go into group 1, and the general entries follow in the default group. Item ids
     * are never read back, because each entry carries its own click listener.
     */
    private fun showPopupMenu() {
        val menuAnchorView = mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.icon_right)
        PopupMenu(requireContext(), menuAnchorView).apply {
            menu.apply {
                // The divider separates group 1 from the entries added later with add(title),
                // which use the default group.
                MenuCompat.setGroupDividerEnabled(this, true)
                if (params is MailOverviewOption.All) {
                    MailboxType.entries.forEach { mailboxType ->
                        add(1, mailboxType.ordinal, 0, context?.getString(mailboxType.stringRes))
                                .setOnMenuItemClickListener {
                                    // Opening a mailbox type is pro-only; non-pro users get the
                                    // go-pro dialog instead. Returning true marks the click as
                                    // handled.
                                    if (App.settings.isPro) {
                                        addFragment<MailOverviewFragment>(MailOverviewOption.SingleMailboxByType(mailboxType), MbActivity.FragmentTransactionMethod.Replace)
                                    } else {
                                        DialogManager.showGoProDialog(mbActivity!!, R.string.go_pro_description_mail)
                                    }
                                    true
                                }
                    }

                    // The custom mailbox entry is added only when at least one Mailbox exists in
                    // the realm.
                    if (realm.where(Mailbox::class.java).findAll().isNotEmpty()) {
                        add(1, 0, 0, context?.getString(R.string.mail_navigation_custom_label))
                                .setOnMenuItemClickListener {
                                    runOnUiThreadIfAttached {
                                        if (App.settings.isPro) {
                                            showMailboxSelectDialog()
                                        } else {
                                            DialogManager.showGoProDialog(mbActivity!!, R.string.go_pro_description_mail)
                                        }
                                    }

                                    true
                                }
                    }
                }

                // The toast goes through the fragment's nullable context, so nothing is shown if
                // the fragment has lost its context by the time the confirmation callback runs.
                add(getString(R.string.mark_all_emails_as_read)).setOnMenuItemClickListener {
                    DialogManager.showMarkAllMailsAsRead(requireContext()) {
                        this@MailOverviewFragment.context?.toast(R.string.mark_all_emails_as_read_done)
                    }
                    true
                }

                // Opens SettingsActivity with the MailSettings params under the MbActivity.PARAMS
                // key.
                add(getString(R.string.mail_settings)).setOnMenuItemClickListener {
                    mbActivity?.apply {
                        val intent = Intent(this, SettingsActivity::class.java)
                        intent.putExtra(MbActivity.PARAMS, SettingsActivity.Params.MailSettings)
                        startActivity(intent, null)
                    }
                    true
                }

                // In diagnose mode the help entry is replaced by a finish entry, which closes this
                // fragment.
                if ((params as? MailOverviewOption.All)?.mailDiagnoseRunning == true) {
                    add(getString(R.string.common_finish)).setOnMenuItemClickListener {
                        closeFragment()
                        true
                    }
                } else {
                    add(getString(R.string.common_help)).setOnMenuItemClickListener {
                        DialogManager.showSelectFeatureSupportDialog(requireContext())
                        true
                    }
                }

            }
        }.show()
    }

    /** Opens a new [T] with [params] in the activity's fragment container, on the back stack. */
    private inline fun <reified T : MbFragment> addFragment(params: AbstractMbParams, transactionMethod: MbActivity.FragmentTransactionMethod) =
        showFragment<T>(params, transactionMethod = transactionMethod)

    /**
     * The dialog is kept in the fragment's dialog field, so the selection callback can dismiss it
     * after opening the chosen mailbox.
     */
    private fun showMailboxSelectDialog() {
        dialog = DialogManager.showMailboxSelectDialog(this) { entity ->
            addFragment<MailOverviewFragment>(MailOverviewOption.SingleMailboxById(entity), MbActivity.FragmentTransactionMethod.Replace)
            dialog?.dismiss()
        }
    }

    /**
     * Among credentials with valid set to false, finds the first whose IMAP or SMTP password does
     * not fully match the allowed-character regex. Regex.matches needs the whole password to
     * match, so a single character outside the allowed set is enough.
     */
    private fun getInvalidMailCredentialsWithInvalidCharacters(realm: Realm): MailAccountCredential? {
        return realm.where(MailAccountCredential::class.java).equalTo("valid", false).findAll().find {
            !MailClient.mostCompatiblePasswordCharactersRegex.matches(it.imapPassword) ||
                    !MailClient.mostCompatiblePasswordCharactersRegex.matches(it.smtpPassword)
        }
    }

    /**
     * All the checks are queried first, and then the when shows only the first one that applies.
     * The order is: missing oauth refresh token, invalid credential, invalid characters,
     * out-of-sync password, parser error, sync error, quota of 90 or more, and otherwise hide.
     */
    private fun handleSnackbar(activity: HomeActivity, syncState: SyncState) {
        // On the first app start, or once the coordinator layout is gone, this method neither
        // shows nor hides a snackbar.
        if (App.settings.appStartCount == 1) return
        if (bindingOrNull?.coordinatorLayout == null) return

        // check for invalid credential with invalid characters
        val invalidMailCredentialsWithInvalidCharacters =
            getInvalidMailCredentialsWithInvalidCharacters(realm)

        // check for invalid credential
        val invalidMailCredential = getInvalidMailCredential(realm)

        // check for mail credentials which need a new oauth refresh token
        val mailAccountCredentialWhichNeedsOauthRefreshToken =
            getMailAccountCredentialWhichNeedsOauthRefreshToken(realm)

        val nativeMailEnabledUniIds = getNativeMailEnabledUniIds(realm)

        // check for out of sync credential
        val outOfSyncMailCredential =
            getOutOfSyncMailCredential(realm, nativeMailEnabledUniIds)
        // check for parser error
        val parserError = realm.where(UniCredentials::class.java).equalTo("temporary", false)
            .notEqualTo("parserErrorMessage", "").findAll().find { it ->
                // ignore parser errors when all mail credentials of that uni have a mail account specific login configured
                !it.mailAccountCredentials.all { it.mailAccountDescriptor.allowsMailAccountSpecificCredentials() }
            }
        // check for any mail sync error
        val syncErrorMailCredential = getSyncErrorMailCredential(realm, nativeMailEnabledUniIds)
        // check for credentials reaching their usage quota
        val quotaFullMailCredential = realm.where(MailAccountCredential::class.java).findAll()
            .maxByOrNull { it.usageQuota }

        when {
            mailAccountCredentialWhichNeedsOauthRefreshToken != null -> {
                MbLog.info("A mail credential needs a new oauth refresh token")
                when {
                    // While a full sync or this account's mail sync is running, a
                    // restoring-connection message is shown. Otherwise the user is asked to update
                    // their data, and the account is named by its system name or, if that is
                    // empty, by the uni's short name.
                    App.syncManager.getSyncState() is SyncState.Syncing ||
                            App.syncManager.getMailSyncState(
                                mailAccountCredentialWhichNeedsOauthRefreshToken.mailAccountId
                            ) is SyncState.Syncing -> {
                        MbLog.info("Parser sync or mail sync is ongoing -> show loading snackbar")
                        activity.showSnackbar(getString(R.string.restoring_connection))
                    }
                    else -> {
                        MbLog.info("No parser sync and no mail sync is ongoing -> show 'need to do parser sync' snackbar")
                        val systemName =
                            mailAccountCredentialWhichNeedsOauthRefreshToken.mailAccountDescriptor.systemName.emptyToNull()
                                ?: mailAccountCredentialWhichNeedsOauthRefreshToken.mailAccountDescriptor.uniDescriptor.shortName
                        showMailOauthTokenInvalidSnackbar(activity, systemName)
                    }
                }
            }
            // This check runs before the invalid-characters check, so a credential that matches
            // both gets the resolvable snackbar.
            invalidMailCredential != null -> {
                handleWrongMailCredentials(invalidMailCredential, realm, activity)
            }
            invalidMailCredentialsWithInvalidCharacters != null -> {
                showPasswordContainsInvalidCharactersError(
                    invalidMailCredentialsWithInvalidCharacters,
                    realm,
                    activity
                )
            }

            outOfSyncMailCredential != null -> {
                // If the descriptor is missing, return leaves handleSnackbar without showing or
                // hiding anything.
                val mailAccountDescriptor = realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", outOfSyncMailCredential.mailAccountId)
                    .findFirst() ?: return
                val str = getString(
                    R.string.mail_not_adopted_yet,
                    mailAccountDescriptor.systemName.emptyToNull()
                        ?: mailAccountDescriptor.uniDescriptor.shortName
                )
                MbLog.info("Show \"mail password not adopted yet\" snackbar")
                activity.showSnackbar(str)
            }

            parserError != null -> {
                // The snackbar gets an action only when a resolve URL is set. A URL recognised as
                // an in-app deeplink is handled inside the app; any other URL opens in a
                // WebFragment.
                val resolveUrl = parserError.parserErrorResolveUrl.emptyToNull()
                var actionWithUrl: HomeActivity.SnackbarAction? = null
                // Open resolveUrl on click if available
                if (resolveUrl != null) {
                    actionWithUrl = HomeActivity.SnackbarAction(
                        parserError.parserErrorResolveShortText
                    ) {
                        runOnUiThreadIfAttached {
                            if (App.isSelneraDeeplink(resolveUrl)) {
                                App.performInAppDeeplinkWith(
                                    this@MailOverviewFragment,
                                    resolveUrl
                                )
                            } else {
                                WebFragment.open(activity, resolveUrl, false)
                            }
                        }
                    }
                }
                activity.showSnackbar(
                    parserError.parserErrorMessage,
                    actionWithUrl
                )
            }

            syncErrorMailCredential != null -> {
                // While syncing, the sync-error uni shows a syncing indicator instead of the
                // error. Otherwise the Resolve action opens the mail connection diagnose screen
                // for that account in FragmentHostActivity. The account id is read into a local
                // before the action lambda is built.
                if (syncState is SyncState.Syncing) {
                    MbLog.info("Show mail syncing snackbar")
                    activity.showSnackbar(
                        getString(R.string.mail_sync_indicator_text)
                    )
                } else {
                    MbLog.info("Show mail network error snackbar")
                    val mailAccountId = syncErrorMailCredential.mailAccountId
                    activity.showSnackbar(
                        syncErrorMailCredential.getSyncErrorMessage(),
                        HomeActivity.SnackbarAction(getString(R.string.resolve)) {
                            val mailConnectionDiagnoseParams =
                                FragmentHostActivity.Params.MailConnectionDiagnose(mailAccountId)
                            val intent = Intent(activity, FragmentHostActivity::class.java)
                            intent.putExtra(MbActivity.PARAMS, mailConnectionDiagnoseParams)
                            activity.startActivity(intent, null)
                        }
                    )
                }
            }
            // A quota from 90 to 97 gives the almost-full text and 98 or more gives the full text.
            // For example, a usageQuota of 95 shows mail_quota_limit_almost_full with the account
            // name and "95".
            quotaFullMailCredential != null
                    && quotaFullMailCredential.usageQuota >= 90 -> {
                val mailAccountId = quotaFullMailCredential.mailAccountId
                val mailAccountDescriptor = realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId).findFirst() ?: return
                // An empty system name falls back to the uni's short name followed by the
                // localized word for email.
                val systemName = mailAccountDescriptor.systemName.emptyToNull()
                    ?: (mailAccountDescriptor.uniDescriptor.shortName + " " + App.instance.getString(
                        R.string.email
                    ))
                MbLog.info("Show mail usage quota (almost) full snackbar")
                activity.showSnackbar(
                    getString(
                        if (quotaFullMailCredential.usageQuota >= 98) R.string.mail_quota_limit_full
                        else R.string.mail_quota_limit_almost_full,
                        systemName,
                        quotaFullMailCredential.usageQuota.toString()
                    )
                )
            }
            else -> {
                // Reached when none of the checks apply, so an earlier snackbar is removed once
                // its cause is gone.
                MbLog.info("Dismiss home snackbar via mailOverviewFragment")
                activity.hideSnackbar()
            }
        }
    }

    /**
     * The action starts App.syncManager.sync with both flags set to true.
     */
    private fun showMailOauthTokenInvalidSnackbar(activity: HomeActivity, systemName: String) {
        activity.showSnackbar(
            getString(R.string.mail_password_snackbar, systemName),
            HomeActivity.SnackbarAction(getString(R.string.update_data)) {
                App.syncManager.sync(true, true)
            }
        )
    }

    companion object {
        /**
         * Returns the first credential, in realm result order, whose descriptor has oauth login
         * enabled but which has no refresh token.
         */
        fun getMailAccountCredentialWhichNeedsOauthRefreshToken(realm: Realm): MailAccountCredential? {
            realm.where(MailAccountCredential::class.java).findAll().forEach {
                if (it.mailAccountDescriptor.oauthLoginEnabled && !it.oauthRefreshTokenExists) {
                    return it
                }
            }
            return null
        }

        /**
         * Return the mail credential with a non-working password of a uni where **no** mail credential
         * with mail account specific credentials is valid
         */
        fun getInvalidMailCredential(realm: Realm): MailAccountCredential? {
            // Only credentials whose account allows account-specific logins are kept, and they are
            // grouped by uni. The first uni with no valid credential is picked, and within it the
            // credential with the latest lastSuccessfulSync. For example, two invalid credentials
            // last synced at 100 and 200 return the one at 200; if either one were valid, that uni
            // would be skipped.
            return realm.where(MailAccountCredential::class.java).findAll()
                .filter { it.mailAccountDescriptor.allowsMailAccountSpecificCredentials() }
                .groupBy { it.uniId }.entries.find { it.value.isNullOrEmpty() || !it.value.any { mailAccountCredential -> mailAccountCredential.valid } }
                ?.value?.maxByOrNull { it.lastSuccessfulSync }
        }

        /**
         * Return mail credentials of a uni where every last sync attempt failed (e.g. weak connection)
         */
        fun getSyncErrorMailCredential(
            realm: Realm,
            nativeMailEnabledUniIds: List<String>
        ): MailAccountCredential? {
            // A uni is picked only when every one of its credentials has its last success older
            // than its last failure, or an error code other than -1. For example, a credential
            // with success at 500, failure at 400 and code 3 still counts as failing, because its
            // code is not -1.
            return realm.where(MailAccountCredential::class.java).findAll()
                .filter { mailAccountCredential ->
                    mailAccountCredential.uniId in nativeMailEnabledUniIds
                }
                .groupBy { it.uniId }.entries.find { uniIdEntrySet ->
                    uniIdEntrySet.value.isNullOrEmpty() || uniIdEntrySet.value.all { it.lastSuccessfulSync < it.lastUnsuccessfulSync || it.lastUnsuccessfulSyncErrorCode != -1 }
                }?.value?.maxByOrNull {
                    it.lastSuccessfulSync
                }
        }

        /**
         * Return mail credentials which are invalid while their uni credential is valid, i.e. the mail server hasn't adopted the password yet
         */
        fun getOutOfSyncMailCredential(
            realm: Realm,
            nativeMailEnabledUniIds: List<String>
        ): MailAccountCredential? {
            // Only accounts of unis whose mail server takes days to adopt a new password are kept,
            // and only those using neither their own login nor oauth. A uni matches when every
            // such credential is invalid while its uni credential is valid; within it, the
            // credential with the latest sync is returned.
            return realm.where(MailAccountCredential::class.java).findAll()
                .filter { mailAccountCredential ->
                    val scope = mailAccountCredential.mailAccountDescriptor
                    // exclude mail accounts who use an own password
                    scope.uniDescriptor.emailServerCredentialUpdateTakesSomeDays &&
                            !scope.allowsMailAccountSpecificCredentials() && !scope.oauthLoginEnabled
                }
                .groupBy { it.uniId }
                // exclude uni accounts which don't support mail login natively
                .filter { entrySet -> entrySet.key in nativeMailEnabledUniIds }
                .entries.find { uniIdEntrySet ->
                    uniIdEntrySet.value.isNullOrEmpty() ||
                            uniIdEntrySet.value.all { credential ->
                                // mail credential is invalid while the uni credential is valid
                                !credential.valid && credential.uniCredential.valid
                            }
                }?.value?.maxByOrNull {
                    it.lastSuccessfulSync
                }
        }

        /**
         * The snackbar names the account by its system name or by the uni short name plus "email".
         * authViaMail and the specific-credentials flag are read before the action lambda is
         * built.
         */
        fun handleWrongMailCredentials(
            invalidMailCredential: MailAccountCredential,
            realm: Realm,
            homeActivity: HomeActivity
        ) {
            val mailAccountId =
                invalidMailCredential.mailAccountId
            val uniId = invalidMailCredential.uniId
            val mailAccountDescriptor =
                realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId)
                    .findFirst() ?: return
            val str = mailAccountDescriptor.systemName.emptyToNull()
                ?: mailAccountDescriptor.uniDescriptor.shortName + " " + App.instance.getString(R.string.email)

            val authViaMail = mailAccountDescriptor.uniDescriptor.authViaMail
            val allowsMailAccountSpecificCredentials = mailAccountDescriptor.allowsMailAccountSpecificCredentials()
            MbLog.info("Show mail invalid password (resolvable) snackbar")
            homeActivity.showSnackbar(
                homeActivity.getString(R.string.mail_unreadable_error, str),
                HomeActivity.SnackbarAction(homeActivity.getString(R.string.resolve)) {
                    // open the linked unis settings and the matching login screen
                    MbLog.info("Redirecting to signInUniVC due to invalid mail credentials")
                    // The settings overview and linked unis fragments are added to the home
                    // activity before any login activity is started. When neither login path
                    // applies, the action only logs.
                    homeActivity.addFragments(
                        listOf(SettingsOverviewFragment(), LinkedUnisFragment())
                    )

                    if (authViaMail) {
                        val intent = Intent(homeActivity, FragmentHostActivity::class.java)
                        intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.UniAuthViaMail(uniId))
                        homeActivity.startActivity(intent, null)
                    } else if(allowsMailAccountSpecificCredentials){
                        val intent = Intent(homeActivity, FragmentHostActivity::class.java)
                        intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.MailAuth(uniId, mailAccountId))
                        homeActivity.startActivity(intent, null)
                    }else{
                        MbLog.info("We got wrong mailcredentials but current mailAccount ("+mailAccountId+") isnt authViaMail nor nativeMailEnableLoginUI. This shouldn't happen!")
                        MbLog.error("We got wrong mailcredentials but current mailAccount isn't authViaMail nor nativeMailEnableLoginUI. This shouldn't happen!")
                    }
                }
            )
        }

        /**
         * Find out which uni accounts have mail servers specified
         */
        fun getNativeMailEnabledUniIds(realm: Realm): List<String> {
            // Collects the ids of unis that have at least one mail account descriptor. If the list
            // is empty, the sync-error and out-of-sync queries both return null.
            return App.syncManager.getUniDescriptors(realm).filter { uniDescriptor ->
                uniDescriptor.mailAccountDescriptors.isNotEmpty()
            }.map { uniDescriptor -> uniDescriptor.uniId }
        }
    }

    /**
     * Returns without showing anything if either the uni descriptor or the mail account descriptor
     * is missing.
     */
    private fun showPasswordContainsInvalidCharactersError(
        invalidMailCredentialsWithInvalidCharacters: MailAccountCredential,
        realm: Realm,
        activity: HomeActivity
    ) {
        val mailAccountId = invalidMailCredentialsWithInvalidCharacters.mailAccountId
        val uniDescriptor = realm.where(UniDescriptor::class.java)
            .equalTo("uniId", invalidMailCredentialsWithInvalidCharacters.uniId).findFirst()
            ?: return
        val mailAccountDescriptor = realm.where(MailAccountDescriptor::class.java)
            .equalTo("mailAccountId", mailAccountId)
            .findFirst() ?: return

        // show the mail system name if a login UI or oauth is used, otherwise the uni system name
        val name =
            if (mailAccountDescriptor.enableLoginUI || mailAccountDescriptor.uniDescriptor.oauth) {
                mailAccountDescriptor.systemName.emptyToNull()
                    ?: (mailAccountDescriptor.uniDescriptor.shortName + " " + getString(R.string.email))
            } else {
                uniDescriptor.uniSystemName
            }

        MbLog.info("Show mail password contains invalid characters snackbar")
        activity.showSnackbar(
            getString(
                R.string.invalid_mail_password_characters,
                name
            )
        )
    }
}

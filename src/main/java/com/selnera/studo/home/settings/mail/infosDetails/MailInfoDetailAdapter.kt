/*
 * Builds the rows of a per-account mail diagnostics list for a RecyclerView. Inside refresh() it
 * reads the account's MailAccountDescriptor, its MailAccountCredential and the given mailboxes
 * from Realm, and flattens them into an ordered list of header, info and action rows before
 * calling notifyDataSetChanged. The rows are built once at construction and rebuilt each time the
 * observer on the mailboxes results fires. Each row kind maps to one view type, layout and holder,
 * so getItemViewType, onCreateViewHolder and onBindViewHolder must stay in step. Action rows carry
 * click lambdas, and two of them hand off to nullable callbacks that the owner sets.
 */
package com.selnera.studo.home.settings.mail.infosDetails

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvafen.AuthType
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.mail.edit_credentials.EditMailDescriptorFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.RealmResults
import java.io.File
import java.util.Date

/**
 * The fragment supplies strings, toasts, the hosting activity and the lifecycle for the observer.
 * The mailboxes results are both rendered and observed, and mailAccountId selects the descriptor,
 * credential, cache directory and mails that are shown.
 */
class MailInfoDetailAdapter(
    val fragment: MailInfoDetailFragment,
    val mailAccountId: String,
    val mailboxes: RealmResults<Mailbox>,
    val recyclerView: RecyclerView
) : MbAdapter<MailInfoDetailAdapter.MailInfoItem>() {

    /**
     * Called by the resolve-credentials action row. That row exists only when the credential is
     * invalid and the descriptor allows account-specific credentials. While this is null, tapping
     * the row does nothing.
     */
    var resolveInvalidCredentialsTriggered: (() -> Unit)? = null
    /**
     * Called first when the rebuild row is tapped, before the toast is shown and before the
     * rebuild work starts in runAsync.
     */
    var mailDatabaseRebuildTriggered: (() -> Unit)? = null

    /**
     * Cleared and refilled on every refresh. getItems returns this same list, so the base adapter
     * always sees the current rows.
     */
    private val items: MutableList<MailInfoItem> = mutableListOf()
    override fun getItems(): List<MailInfoItem> = items

    /**
     * A marker with no members. getItemId and getItemViewType accept only the three MailInfoDetail
     * kinds.
     */
    interface MailInfoItem

    companion object {}

    /**
     * IDs combine item content, the item's position in the list and the class name, so equal rows
     * in different places differ, and a header and an info row with the same text
     * still get different IDs. An info row's ID also changes whenever its data changes. Any other
     * item type throws.
     */
    override fun getItemId(item: MailInfoItem): String {
        // For example, an InfoItem named "Flags" with data "[]" at index 40 yields "Flags[]40"
        // followed by the class name. The index lookup compares by identity, so two equal rows
        // still get their own positions. An item that isn't in the list contributes -1.
        return when (item) {
            is MailInfoDetail.ActionItem -> item.name
            is MailInfoDetail.HeaderItem -> item.title
            is MailInfoDetail.InfoItem -> item.name + item.data
            else -> throw IllegalStateException("Unknown item type")
        } + items.indexOfFirst { it === item } + item.javaClass.name
    }

    /**
     * The observer callback only calls refresh, so every change to the mailboxes results rebuilds
     * the whole list.
     */
    init {
        mailboxes.observe(fragment, this, recyclerView, false, { refresh() })
        refresh()
    }

    fun getString(resId: Int): String = fragment.getString(resId)

    /**
     * These numbers must match the cases in onCreateViewHolder: 0 is a header, 1 is an info row
     * and 2 is an action row.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is MailInfoDetail.HeaderItem -> 0
        is MailInfoDetail.InfoItem -> 1
        is MailInfoDetail.ActionItem -> 2
        else -> throw IllegalStateException("Unknown item type")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> LayoutInflater.from(parent.context).inflate(R.layout.item_mail_detail_header, parent, false)
                .let { MailInfoDetailItemHolder(it) }

            1 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mail_detail_entry_two_infos, parent, false)
                .let { MailInfoDetailSingleItemHolder(it) }

            2 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mail_detail_action_item, parent, false)
                .let { MailInfoDetailActionItemHolder(it) }

            else -> throw IllegalArgumentException("Invalid mail info detail item type: $viewType")
        }
    }

    /**
     * The holder's class picks the cast. If a holder and an item ever disagree, the cast throws
     * ClassCastException. A holder of any other class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MailInfoDetailItemHolder)
            return holder.bind(items[position] as MailInfoDetail.HeaderItem)
        if (holder is MailInfoDetailSingleItemHolder)
            return holder.bind(items[position] as MailInfoDetail.InfoItem)
        if (holder is MailInfoDetailActionItemHolder)
            return holder.bind(items[position] as MailInfoDetail.ActionItem)
    }

    /**
     * The thresholds are strictly greater-than, so exactly 1024 bytes prints "1024 B", while 1536
     * prints "1.5 KB". The format uses the default locale, so the decimal separator can be a
     * comma.
     */
    private fun fileSizeString(filesize: Long): String = when {
        filesize > 1024 * 1024 * 1024 -> "%.1f GB".format(filesize / 1024.0 / 1024.0 / 1024.0)
        filesize > 1024 * 1024 -> "%.1f MB".format(filesize / 1024.0 / 1024.0)
        filesize > 1024 -> "%.1f KB".format(filesize / 1024.0)
        else -> "$filesize B"
    }

    /**
     * Sums file lengths recursively through subdirectories. When listFiles returns null, for a
     * missing path or a plain file, that level adds 0. This runs on whatever thread calls refresh,
     * once per refresh.
     */
    private fun folderSize(directory: File): Long {
        var length: Long = 0
        directory.listFiles()?.forEach { file ->
            if (file.isFile) {
                length += file.length()
            } else {
                length += folderSize(file)
            }
        }
        return length
    }

    /**
     * Maps the AuthType constants to display labels. Any value not listed is shown as its plain
     * number.
     */
    private fun getAuthTypeString(authType: Int) = when (authType) {
        AuthType.AuthTypeSASLNone -> "SASL Standard"
        AuthType.AuthTypeSASLCRAMMD5 -> "SASL CRAM MD5"
        AuthType.AuthTypeSASLPlain -> "SASL Plain"
        AuthType.AuthTypeSASLGSSAPI -> "SASL GSAPI"
        AuthType.AuthTypeSASLDIGESTMD5 -> "SASL DIGEST MD5"
        AuthType.AuthTypeSASLLogin -> "SASL Login"
        AuthType.AuthTypeSASLSRP -> "SASL SRP"
        AuthType.AuthTypeSASLNTLM -> "SASL NTLM"
        AuthType.AuthTypeSASLKerberosV4 -> "SASL Kerberos V4"
        AuthType.AuthTypeXOAuth2 -> "xOAuth2"
        AuthType.AuthTypeXOAuth2Outlook -> "xOAuth2 Outlook"
        else -> authType.toString()
    }

    /**
     * Only 1, 2 and 4 have labels. Any other value, such as 3, is shown as its digits.
     */
    private fun getConnectionTypeString(connectionType: Int) = when (connectionType) {
        1 -> "None"
        2 -> "START-TLS"
        4 -> "TLS"
        else -> connectionType.toString()
    }

    /**
     * Both 0 and 1 count as "never" and show the localized never text. Any other timestamp is
     * formatted as hour:minute day.month.two-digit-year.
     */
    private fun getFormattedDateString(timestamp: Long) = if (timestamp != 0L && timestamp != 1L)
        Date(timestamp).toString("HH:mm dd.MM.yy")
    else getString(R.string.mail_cache_info_time_never)

    /**
     * Counts the locally stored Mail objects whose mailboxId matches by loading all of them and
     * taking the size. This runs once per mailbox on every refresh.
     */
    private fun getLocalMailCount(mailboxId: String) = runRealm { realm ->
        realm.where(Mail::class.java)
            .equalTo(Mail::mailboxId.name, mailboxId)
            .findAll()
            .size
    }

    /**
     * Each flag turns into a label or null, and the elvis chain keeps the first label found in the
     * order inbox, sent, deleted, then other. The spam suffix is added on its own, so an inbox
     * marked as spam reads as the inbox label followed by the spam name in parentheses.
     */
    private fun getMailboxType(mailbox: Mailbox) =
        (mailbox.inbox.let { if (it) getString(R.string.mailbox_inbox) else null }
            ?: mailbox.outbox.let { if (it) getString(R.string.mailbox_sent) else null }
            ?: mailbox.trashbox.let { if (it) getString(R.string.mailbox_deleted) else null }
            ?: getString(R.string.mailbox_other)) +
                if (mailbox.isSpam) " (${getString(R.string.mail_spam_display_name)})" else ""

    /**
     * Both lookups use !!, so a missing descriptor or credential for mailAccountId throws
     * NullPointerException. The rows always come in this order: credential status, usernames, sync
     * times, quota, cache size, the four fixed actions, the IMAP section, the SMTP section, and
     * then one section per mailbox.
     */
    protected fun refresh() = runRealm { realm ->
        val mailAccountDescriptor = realm.where(MailAccountDescriptor::class.java)
            .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId)
            .findFirst()!!
        val mailAccountCredential = realm.where(MailAccountCredential::class.java)
            .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
            .findFirst()!!

        items.clear()

        if (mailAccountCredential.valid) {
            items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_credentials_valid_title), getString(R.string.mail_cache_info_credentials_valid_data)))
        } else {
            // True when either password does not match the compatible-characters regex as a whole.
            // That adds a third hint line to the invalid row; otherwise the hint is null.
            val usedUmlaut =
                !MailClient.mostCompatiblePasswordCharactersRegex.matches(mailAccountCredential.imapPassword) ||
                        !MailClient.mostCompatiblePasswordCharactersRegex.matches(mailAccountCredential.smtpPassword)

            items.add(
                MailInfoDetail.InfoItem(
                    getString(R.string.mail_cache_info_credentials_valid_title),
                    getString(R.string.mail_cache_info_credentials_invalid_title),
                    if (usedUmlaut) getString(R.string.mail_cache_info_credentials_invalid_umlaut) else null,
                )
            )

            // The resolve row is added only for descriptors that allow account-specific
            // credentials, so other accounts see only the invalid status.
            if (mailAccountCredential.mailAccountDescriptor.allowsMailAccountSpecificCredentials())
                items.add(
                    MailInfoDetail.ActionItem(
                        getString(R.string.mail_cache_info_credentials_resolve_invalid_credentials),
                        null,
                        MbColorTheme.primaryColor,
                    ) { resolveInvalidCredentialsTriggered?.invoke() }
                )
        }

        items.add(MailInfoDetail.InfoItem("IMAP Username", mailAccountCredential.imapUsername))
        items.add(MailInfoDetail.InfoItem("SMTP Username", mailAccountCredential.smtpUsername))
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_sync_title_succeeded),
                getFormattedDateString(mailAccountCredential.lastSuccessfulSync)
            )
        )
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_sync_title_failed),
                getFormattedDateString(mailAccountCredential.lastUnsuccessfulSync)
            )
        )
        // -1 is read as an unknown quota. Any other value is shown as a percentage, so 42 becomes
        // "42%".
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_storage_quota_title),
                if (mailAccountCredential.usageQuota == (-1)) getString(R.string.mail_cache_info_storage_quota_unknown)
                else "${mailAccountCredential.usageQuota}%"
            )
        )
        // The cache size is measured by walking the directory each time refresh runs, so it stays
        // as it is until the next refresh.
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_storage_cache_directory_title),
                fileSizeString(folderSize(MailClient.getMailAccountCacheDirectory(mailAccountId)))
        ))

        items.add(
            MailInfoDetail.ActionItem(
            getString(R.string.mail_cache_info_storage_action_clear_title),
            getString(R.string.mail_cache_info_storage_action_clear_data),
            MbColorTheme.primaryColor
        ) {
            // Deletes the cache directory and then refreshes the Realm instance captured by this
            // refresh call, before showing the toast.
            MailClient.deleteMailAccountCacheDirectory(mailAccountId)
            realm.refresh()
            fragment.toast(R.string.mail_cache_info_storage_action_clear_toast)
        }
        )

        items.add(MailInfoDetail.ActionItem(
            getString(R.string.mail_cache_info_storage_action_rebuild_title),
            getString(R.string.mail_cache_info_storage_action_rebuild_data),
            MbColorTheme.primaryColor
        ) {
            mailDatabaseRebuildTriggered?.invoke()
            fragment.toast(R.string.mail_cache_info_storage_action_rebuild_toast)
            // The rebuild runs inside runAsync. The blocking cancel of all syncs comes first, so
            // the cache is cleared and mails are downloaded again in REBUILD mode only after
            // running syncs have stopped. The debug logs are printed both before and after, so the
            // two states can be compared.
            runAsync {
                MbLog.info("Clear full mail cache")

                App.syncManager.cancelAllSyncsBlocking()
                MailClient.printMailDbDebugLogs(mailAccountId)
                MbLog.info("Deleting now all realm mail data")
                MailClient.clearFullMailCache(mailAccountId)
                MbLog.info("Re-downloading all mails")
                MbLog.info("Finished downloading mails: ${MailClient.downloadMails(
                    mailAccountId,
                    MailClient.DownloadMode.REBUILD,
                )}")
                MailClient.printMailDbDebugLogs(mailAccountId)

                MbLog.warning("Full mail cache cleared")
            }
        })

        items.add(
            MailInfoDetail.ActionItem(
                getString(R.string.mail_cache_info_connection_action_diagnose_title),
                getString(R.string.mail_cache_info_connection_action_diagnose_data),
                MbColorTheme.primaryColor
            ) {
                // When mbActivity is null the tap does nothing. Otherwise it opens
                // FragmentHostActivity, passing the diagnose params for this account under
                // MbActivity.PARAMS.
                fragment.mbActivity?.let {
                    FragmentHostActivity.Params.MailConnectionDiagnose(mailAccountId).let { params ->
                        Intent(it, FragmentHostActivity::class.java).apply {
                            this.putExtra(MbActivity.PARAMS, params)
                        }
                    }.let { intent ->
                        it.startActivity(intent)
                    }
                }
            }
        )

        items.add(
            MailInfoDetail.ActionItem(
                getString(R.string.support),
                fragment.getString(R.string.settings_mail_cache_info_report_issue_to_maintainer, MbSysinfo.appName),
                MbColorTheme.primaryColor,
            ) {
                // requireContext throws if the fragment is no longer attached when the row is
                // tapped.
                App.triggerSupport(fragment.requireContext(), false)
            }
        )

        // The edit icon is attached only when the descriptor is customizable; otherwise the header
        // has no action. Tapping it opens the descriptor editor for this account, with
        // MailInfoDetails as the entry point.
        items.add(MailInfoDetail.HeaderItem("IMAP", if (mailAccountDescriptor.descriptorCustomizable) MailInfoDetail.HeaderItem.HeaderActionItem(GoogleMaterial.Icon.gmd_edit) {
            fragment.mbActivity?.let {
                FragmentHostActivity.Params.EditMailDescriptor(EditMailDescriptorFragment.Params(mailAccountId, EditMailDescriptorFragment.Entrypoint.MailInfoDetails)).let { params ->
                    Intent(it, FragmentHostActivity::class.java).apply {
                        this.putExtra(MbActivity.PARAMS, params)
                    }
                }.let { intent ->
                    it.startActivity(intent)
                }
            }
        } else null))
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_host), mailAccountDescriptor.imapHost))
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_port), mailAccountDescriptor.imapPort.toString()))
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_server_connection_type),
                getConnectionTypeString(mailAccountDescriptor.imapConnectionType)
            )
        )
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_auth_type), getAuthTypeString(mailAccountDescriptor.imapAuthType)))
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_server_certificate), getString(
                    if (mailAccountDescriptor.imapCheckCertificateEnabled) R.string.mail_cache_info_server_certificate_enabled
                    else R.string.mail_cache_info_server_certificate_disabled
                )
            )
        )

        // Same as the IMAP header: the same editor opens, with the same parameters, whenever the
        // descriptor is customizable.
        items.add(MailInfoDetail.HeaderItem("SMTP", if (mailAccountDescriptor.descriptorCustomizable) MailInfoDetail.HeaderItem.HeaderActionItem(GoogleMaterial.Icon.gmd_edit) {
            fragment.mbActivity?.let {
                FragmentHostActivity.Params.EditMailDescriptor(EditMailDescriptorFragment.Params(mailAccountId, EditMailDescriptorFragment.Entrypoint.MailInfoDetails)).let { params ->
                    Intent(it, FragmentHostActivity::class.java).apply {
                        this.putExtra(MbActivity.PARAMS, params)
                    }
                }.let { intent ->
                    it.startActivity(intent)
                }
            }
        } else null))
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_host), mailAccountDescriptor.smtpHost))
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_port), mailAccountDescriptor.smtpPort.toString()))
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_server_connection_type),
                getConnectionTypeString(mailAccountDescriptor.smtpConnectionType)
            )
        )
        items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_server_auth_type), getAuthTypeString(mailAccountDescriptor.smtpAuthType)))
        items.add(
            MailInfoDetail.InfoItem(
                getString(R.string.mail_cache_info_server_certificate), getString(
                    if (mailAccountDescriptor.smtpCheckCertificateEnabled) R.string.mail_cache_info_server_certificate_enabled
                    else R.string.mail_cache_info_server_certificate_disabled
                )
            )
        )

        // Each mailbox adds one header named after its displayName, followed by eight info rows.
        // The local count runs a separate Realm query for each mailbox.
        mailboxes.forEach { mailbox ->
            items.add(MailInfoDetail.HeaderItem(mailbox.displayName))
            items.add(MailInfoDetail.InfoItem(getString(R.string.mail_cache_info_mailbox_type), getMailboxType(mailbox)))
            items.add(MailInfoDetail.InfoItem("${getString(R.string.mail_cache_info_mail_count)} (remote)", mailbox.messageCount.toString()))
            items.add(MailInfoDetail.InfoItem("${getString(R.string.mail_cache_info_mail_count)} (local)", getLocalMailCount(mailbox.id).toString()))
            items.add(MailInfoDetail.InfoItem("UID next", mailbox.uidNext.toString()))
            items.add(MailInfoDetail.InfoItem("Mod. seq. no.", mailbox.modSequenceValue.toString()))
            items.add(MailInfoDetail.InfoItem("UID Validity", mailbox.uidValidity.toString()))
            items.add(MailInfoDetail.InfoItem("Flags", mailbox.flags.toString()))
            items.add(MailInfoDetail.InfoItem("Selectable", mailbox.selectable.toString()))
        }

        // The whole list has been replaced, so a full data-set change is reported instead of
        // item-level updates.
        notifyDataSetChanged()
    }
}

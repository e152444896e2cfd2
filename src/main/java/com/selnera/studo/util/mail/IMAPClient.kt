/*
 * Makes a callback-based IMAP session blocking for one mail account. Each call looks up the
 * mailbox path in Realm and hands a factory for the operation to runOperation or connect. It then
 * waits on the TaskHandler until an ImapRetryingAsyncOperation calls finish. The session is shared
 * mutable state: ImapRetryingAsyncOperation can give it an OAuth token or replace it with a fresh
 * one built from the same constructor values. Realm transactions persist what comes back that must
 * be kept: mailbox status, attachments and, optionally, the connection settings that worked. The
 * companion builds clients either from the stored descriptor or, for auto detection, from a
 * TestConfig.
 */
package com.selnera.studo.util.mail

import com.zalvafen.IMAPFolder
import com.zalvafen.IMAPFolderFlag
import com.zalvafen.IMAPFolderStatus
import com.zalvafen.IMAPMessage
import com.zalvafen.IMAPOperation
import com.zalvafen.IMAPSession
import com.zalvafen.IndexSet
import com.zalvafen.MailException
import com.zalvafen.MessageParser
import com.zalvafen.Range
import com.selnera.studo.app.App
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.util.extensions.getFile
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.runDelayedOnUiThread
import io.realm.Realm
import io.realm.kotlin.where

/**
 * The IMAP connection of one mail account. Every call blocks until its operation has finished
 * and is therefore made off the UI thread. After cancelSession every call returns its failure
 * value at once.
 */
class IMAPClient private constructor(
    val mailAccountId: String,
    private val imapHost: String,
    private val imapPort: Int,
    private val imapUsername: String,
    private val imapPassword: String,
    private val imapConnectionType: Int,
    private val imapAuthType: Int,
    private val imapCheckCertificateEnabled: Boolean,
    private val timeoutSeconds: Long,
    private val oauthLoginEnabled: Boolean = false,
    private val initialTestConfig: MailClient.TestConfig? = null,
    private val permanentlyUpdateDescriptorOnSuccess: Boolean = false,
) {
    /**
     * Each error is chosen from the MailException error code in connect, or from its timeout.
     */
    enum class ConnectResult {
        SUCCESS,
        ERROR_WRONG_CREDENTIALS,
        ERROR_NO_CONNECTION,
        ERROR_UNKNOWN,
        ERROR_CERTIFICATE_INVALID,
    }

    /** Storage usage and limit in KB */
    class Quota(val usage: Long, val limit: Long) {
        /**
         * Null when the server reports no limit, which also avoids division by zero. For example,
         * usage 512 and limit 2048 give 25.
         */
        val usagePercent: Int?
            get() = if (limit > 0) (usage * 100 / limit).toInt() else null
    }

    /** folderStatus is null if the mailbox could not be selected */
    class MailboxInfo(val folderStatus: IMAPFolderStatus?)

    /**
     * vanishedMessages is passed on as the sync operation gives it and may be null.
     */
    class MailSyncInfo(val updatedMessages: List<IMAPMessage>, val vanishedMessages: IndexSet?)

    /**
     * body is the mail's HTML rendering. attachmentCount counts regular and inline attachments
     * together.
     */
    class MailContent(val body: String, val attachmentCount: Int)

    class SaveResult(val success: Boolean)

    var mode = MailClient.DownloadMode.DEFAULT

    /** Connection type -1 marks a mail account whose settings are still auto detected */
    val allowMailDownload: Boolean = imapConnectionType != -1

    /**
     * reInitializeSession replaces the session, and the operation lambdas read this property when
     * they run. An operation built after a reset therefore uses the new session.
     */
    private var session = createImapSession()

    /**
     * Every blocking call goes through this handler. cancelSession relies on its cancelAll to end
     * waiting calls.
     */
    private val imapTaskHandler = TaskHandler()

    val allTasksCanceled: Boolean
        get() = imapTaskHandler.allTasksCanceled

    /**
     * [MailClient.TestConfig] when auto detection is enabled, with the values the session used.
     */
    val testConfig: MailClient.TestConfig?
        get() = initialTestConfig?.copy(
            port = session.port(),
            connectionType = session.connectionType(),
            authType = session.authType(),
        )

    /**
     * Called at construction and again by reInitializeSession, so a replaced session gets exactly
     * the same settings.
     */
    private fun createImapSession(): IMAPSession {
        return IMAPSession().apply {
            setHostname(imapHost)
            setPort(imapPort)
            setConnectionType(imapConnectionType)
            setAuthType(imapAuthType)
            isCheckCertificateEnabled = imapCheckCertificateEnabled
            setTimeout(timeoutSeconds)
            setUsername(imapUsername)
            // OAuth accounts get their token through setOauthAccessToken instead of a password.
            if (!oauthLoginEnabled) {
                // With OAuth login the password is left unset
                setPassword(imapPassword)
            }
        }
    }

    /**
     * Tests whether we can connect and log in. Gives ERROR_NO_CONNECTION if no answer came within
     * timeoutSeconds.
     */
    fun connect(timeoutSeconds: Long = this.timeoutSeconds): ConnectResult {
        // The operation's success and failure callbacks and the timer below each call finish with
        // their own result. ERROR_NO_CONNECTION is the value returned when the task ends without
        // one.
        val result = imapTaskHandler.runBlocking(ConnectResult.ERROR_NO_CONNECTION) { taskCallback ->
            object : ImapRetryingAsyncOperation<IMAPOperation>({ session.checkAccountOperation() }) {

                override fun onSuccess() {
                    taskCallback.finish { ConnectResult.SUCCESS }
                }

                override fun onFailure(exception: MailException?) {
                    MbLog.info(
                        """
                        Failed to login to the IMAP server with the following config:
                        Host: ${session.hostname()}
                        Port: ${session.port()}
                        ConnectionType: ${session.connectionType()}
                        AuthType: ${session.authType()}
                        CheckCertificate: ${session.isCheckCertificateEnabled}
                        ${exception?.message} (code = ${exception?.errorCode()})
                        """.trimIndent(),
                    )
                    MbLog.warning("Failed to login to the IMAP server")

                    taskCallback.finish {
                        // A null exception or any code other than these three gives ERROR_UNKNOWN.
                        when (exception?.errorCode()) {
                            5 -> ConnectResult.ERROR_WRONG_CREDENTIALS
                            1 -> ConnectResult.ERROR_NO_CONNECTION
                            4 -> ConnectResult.ERROR_CERTIFICATE_INVALID
                            else -> ConnectResult.ERROR_UNKNOWN
                        }
                    }
                }
            }.start()

            // The delay is in milliseconds, so 30 seconds becomes 30000. The timer runs on the
            // main thread and can fire while this thread is blocked.
            runDelayedOnUiThread(timeoutSeconds * 1000) {
                taskCallback.finish {
                    MbLog.info("Failed to connect to the IMAP server: TIMEOUT")
                    ConnectResult.ERROR_NO_CONNECTION
                }
            }
        }

        // Stores the settings the session actually used, which may differ from the stored
        // descriptor during auto detection. Nothing is written when no descriptor matches
        // mailAccountId.
        if (result == ConnectResult.SUCCESS && permanentlyUpdateDescriptorOnSuccess) {
            runRealmTransaction { realm ->
                realm.where<MailAccountDescriptor>()
                    .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId).findFirst()?.apply {
                        imapPort = session.port()
                        imapConnectionType = session.connectionType()
                        imapAuthType = session.authType()
                        imapCheckCertificateEnabled = session.isCheckCertificateEnabled
                    }
            }
        }
        return result
    }

    /**
     * The handler is canceled before the session's operations. The session object itself is kept.
     */
    fun cancelSession() {
        imapTaskHandler.cancelAll()
        session.cancelAllOperations()
    }

    fun fetchAllFolders(): List<IMAPFolder>? =
        runOperation(null, { session.fetchAllFoldersOperation() }) { it.folders() }

    /**
     * Selects the mailbox and reads its status. Null if that failed; with checkSelectable a failure
     * gives info with a null status instead, so a mailbox that is not selectable can be detected.
     */
    fun fetchMailbox(mailboxId: String, checkSelectable: Boolean = false): MailboxInfo? {
        // An unknown mailboxId gives null even with checkSelectable, so callers can tell a missing
        // mailbox from an unselectable one.
        val path = getMailboxPath(mailboxId) ?: return null
        val placeholder = if (checkSelectable) MailboxInfo(null) else null
        return runOperation(placeholder, { session.folderStatusOperation(path) }) { MailboxInfo(it.status()) }
    }

    /**
     * Stores the status of the mailbox. A changed uid validity is remembered, so that the mails of
     * the mailbox are downloaded again. With updateSelectable the mailbox is marked selectable.
     */
    fun handleFetchMailboxResult(mailboxId: String, mailboxInfo: MailboxInfo, realm: Realm, updateSelectable: Boolean = false) {
        // Info without a status, as fetchMailbox gives for an unselectable mailbox, changes
        // nothing.
        val folderStatus = mailboxInfo.folderStatus ?: return

        realm.executeTransaction {
            val mailbox = realm.where<Mailbox>().equalTo(Mailbox::id.name, mailboxId).findFirst()
                ?: return@executeTransaction
            val uidValidity = folderStatus.uidValidity().toInt()
            // A stored 0 is never reported as a change, so the first status is simply stored. For
            // example, stored 7 and server 9 add the mailbox to uidValidityChangedMailboxIds.
            if (mailbox.uidValidity != 0 && mailbox.uidValidity != uidValidity) {
                MbLog.info("Uid validity of $mailboxId changed from ${mailbox.uidValidity} to $uidValidity")
                App.settings.uidValidityChangedMailboxIds = App.settings.uidValidityChangedMailboxIds + mailboxId
            }
            mailbox.uidValidity = uidValidity
            mailbox.uidNext = folderStatus.uidNext()
            mailbox.messageCount = folderStatus.messageCount()
            mailbox.modSequenceValue = folderStatus.highestModSeqValue()
            if (updateSelectable) {
                mailbox.selectable = true
            }
        }
    }

    /**
     * Mails changed since modSequenceValue (all mails for 0) and the uids vanished since then.
     */
    fun syncMails(mailboxId: String, modSequenceValue: Long): MailSyncInfo? {
        val path = getMailboxPath(mailboxId) ?: return null
        // allUids covers every uid. modSequenceValue 0 asks for all mails.
        return runOperation(null, { session.syncMessagesByUIDOperation(path, allUids(), modSequenceValue) }) {
            MailSyncInfo(it.messages(), it.vanishedMessages())
        }
    }

    /** The uids and flags of all mails of the mailbox */
    fun fetchMailFlags(mailboxId: String): List<IMAPMessage>? {
        val path = getMailboxPath(mailboxId) ?: return null
        return runOperation(null, { session.fetchMessagesByUIDOperation(path, allUids(), false) }) { it.messages() }
    }

    /**
     * Like fetchMailFlags, but only the uids in mailRange are requested, and the operation's last
     * argument is true.
     */
    fun fetchMailHeaders(mailboxId: String, mailRange: MailRange): List<IMAPMessage>? {
        val path = getMailboxPath(mailboxId) ?: return null
        return runOperation(null, { session.fetchMessagesByUIDOperation(path, IndexSet.indexSetWithRange(mailRange), true) }) {
            it.messages()
        }
    }

    /**
     * Downloads the mail and stores its attachments in the cache. The body is empty if that failed.
     */
    fun fetchMailContent(mailId: String, uid: Long, mailboxId: String): MailContent {
        val path = getMailboxPath(mailboxId) ?: return MailContent("", 0)
        // A missing mailbox and a failed download both give an empty body with no attachments.
        val data = runOperation(null, { session.fetchMessageByUIDOperation(path, uid) }) { it.data() }
            ?: return MailContent("", 0)

        val parser = MessageParser.messageParserWithData(data)
        // Regular and inline attachments share one index sequence, which also forms their ids. Two
        // regular and one inline attachment give mailId-0, mailId-1 and mailId-2.
        val attachments = parser.attachments() + parser.htmlInlineAttachments()

        runRealmTransaction { realm ->
            attachments.forEachIndexed { index, attachment ->
                val mailAttachment = MailAttachment().apply {
                    // The id depends only on mail and index, so fetching the same mail again
                    // overwrites the earlier rows through insertOrUpdate.
                    id = "$mailId-$index"
                    this.mailId = mailId
                    this.mailAccountId = this@IMAPClient.mailAccountId
                    this.mailboxId = mailboxId
                    // A nameless attachment is named by its index plus the fallback suffix, which
                    // keeps names distinct within the mail's directory.
                    filename = attachment.filename() ?: "$index${MailAttachment.fallbackFileNameSuffix}"
                    contentId = attachment.contentID() ?: ""
                    charset = attachment.charset() ?: ""
                    inlineAttachment = attachment.isInlineAttachment
                    lastViewedTimestamp = System.currentTimeMillis()
                }
                // getFile creates the account, mailbox and mail directories. The file is written
                // before its row is stored.
                mailAttachment.getFile().writeBytes(attachment.data())
                realm.insertOrUpdate(mailAttachment)
            }
        }

        return MailContent(parser.htmlRendering() ?: "", attachments.size)
    }

    /**
     * Operation 0 adds the flags, 1 removes them and 2 sets them.
     */
    fun updateMailFlags(mailId: String, uid: Long, mailboxId: String, operation: Int, flags: Int): Boolean {
        MbLog.info("Update flags of $mailId: operation $operation, flags $flags")
        // A mailbox missing locally counts as done: true is returned without contacting the
        // server.
        val path = getMailboxPath(mailboxId) ?: return true
        return runOperation(false, {
            // Range(uid, 0) addresses the single uid here, as in copyMail.
            session.storeFlagsByUIDOperation(path, IndexSet.indexSetWithRange(Range(uid, 0)), operation, flags)
        }) { true }
    }

    fun updateAllMailFlagsOfFolder(mailboxId: String, operation: Int, flags: Int): Boolean {
        val path = getMailboxPath(mailboxId) ?: return true
        // Applies to every uid of the folder, with the same meaning of operation as
        // updateMailFlags.
        return runOperation(false, { session.storeFlagsByUIDOperation(path, allUids(), operation, flags) }) { true }
    }

    /** Stores the mail in the first outbox of the mail account */
    fun saveMailToIMAPServer(data: ByteArray, flags: Int): SaveResult {
        // Only a selectable outbox qualifies. If none exists, the save fails without contacting
        // the server.
        val path = runRealm { realm ->
            realm.where<Mailbox>()
                .equalTo(Mailbox::mailAccountId.name, mailAccountId)
                .equalTo(Mailbox::outbox.name, true)
                .equalTo(Mailbox::selectable.name, true)
                .findFirst()?.path
        } ?: return SaveResult(false)

        return runOperation(SaveResult(false), { session.appendMessageOperation(path, data, flags) }) { SaveResult(true) }
    }

    fun createTrashFolder(folders: MailClient.Folders): IMAPFolder? =
        createFolder(folders, "Trash", IMAPFolderFlag.IMAPFolderFlagTrash)

    fun createSentFolder(folders: MailClient.Folders): IMAPFolder? =
        createFolder(folders, "Sent", IMAPFolderFlag.IMAPFolderFlagSentMail)

    /**
     * Creates the folder beside the other folders: below the inbox if all of them are there.
     */
    private fun createFolder(folders: MailClient.Folders, name: String, flags: Int): IMAPFolder? {
        // Only the folders the caller passes are considered, not a fresh list from the server.
        val allFolders = folders.inboxes + folders.outboxes + folders.trashboxes
        val inbox = allFolders.firstOrNull { it.path().equals("INBOX", ignoreCase = true) }
        val inboxPrefix = inbox?.let { it.path() + it.delimiter() }
        val others = allFolders.filter { it != inbox }
        // Example: INBOX with delimiter '.' and others INBOX.Sent and INBOX.Drafts give
        // INBOX.Trash. With no other folders, or any other folder outside INBOX, the path is just
        // Trash.
        val path = if (inboxPrefix != null && others.isNotEmpty() && others.all { it.path().startsWith(inboxPrefix) }) {
            inboxPrefix + name
        } else {
            name
        }

        MbLog.info("Create $mailAccountId folder $path")
        return runOperation(null, { session.createFolderOperation(path) }) {
            // The returned folder is built locally from the chosen path. Without an inbox its
            // delimiter stays unset.
            IMAPFolder().apply {
                setPath(path)
                inbox?.let { setDelimiter(it.delimiter()) }
                setFlags(flags)
            }
        }
    }

    /**
     * A limit of 0 or less gives null, the same as a failed operation.
     */
    fun getUsageQuota(): Quota? =
        runOperation(null, { session.quotaOperation() }) { if (it.limit() > 0) Quota(it.usage(), it.limit()) else null }

    /** Copies the mail into the other mailbox */
    fun copyMail(mailId: String, mailboxId: String, destinationMailboxId: String): Boolean {
        // An unknown mail or a missing source mailbox counts as done, but a missing destination
        // reports failure.
        val uid = runRealm { realm -> realm.where<Mail>().equalTo(Mail::id.name, mailId).findFirst()?.uid } ?: return true
        val path = getMailboxPath(mailboxId) ?: return true
        val destinationPath = getMailboxPath(destinationMailboxId) ?: return false
        return runOperation(false, {
            session.copyMessagesOperation(path, IndexSet.indexSetWithRange(Range(uid, 0)), destinationPath)
        }) { true }
    }

    /** Expunges the mailbox: removes its mails that have the deleted flag */
    fun deleteMailsWithDeletedFlagInFolder(mailboxId: String): Boolean {
        val path = getMailboxPath(mailboxId) ?: return true
        return runOperation(false, { session.expungeOperation(path) }) { true }
    }

    /**
     * Range(1, Long.MAX_VALUE) spans every uid a mailbox can hold.
     */
    private fun allUids() = IndexSet.indexSetWithRange(Range(1, Long.MAX_VALUE))

    /**
     * Null for an unknown id. The mailbox-specific calls above start with this lookup and stop
     * early on null.
     */
    private fun getMailboxPath(mailboxId: String): String? = runRealm { realm ->
        realm.where<Mailbox>().equalTo(Mailbox::id.name, mailboxId).findFirst()?.path
    }

    /**
     * Runs the operation and blocks until it has finished. Gives the result of onSuccess, or
     * placeholder if the operation failed or the client was canceled.
     */
    private fun <T : IMAPOperation, R> runOperation(placeholder: R, createOperation: () -> T, onSuccess: (T) -> R): R {
        // Success maps the finished operation through onSuccess. Failure calls finish without a
        // value, which leaves placeholder as the result.
        return imapTaskHandler.runBlocking(placeholder) { taskCallback ->
            object : ImapRetryingAsyncOperation<T>(createOperation) {
                override fun onSuccess() {
                    // currentOperation is read from the base class when success is reported.
                    taskCallback.finish { onSuccess(currentOperation) }
                }

                override fun onFailure(exception: MailException?) {
                    MbLog.info("IMAP operation of $mailAccountId failed: ${exception?.message} (code = ${exception?.errorCode()})")
                    taskCallback.finish()
                }
            }.start()
        }
    }

    /**
     * An inner class, so its hooks can read and replace the enclosing client's session and use its
     * mailAccountId. The base class calls these hooks for OAuth and session resets.
     */
    abstract inner class ImapRetryingAsyncOperation<T : IMAPOperation>(
        createOperation: () -> T,
    ) : RetryingAsyncMailOperation<T>(createOperation) {

        override fun getMailAccountDescriptor(realm: Realm): MailAccountDescriptor? {
            return realm.where<MailAccountDescriptor>()
                .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId)
                .findFirst()
        }

        /**
         * A newly created session has no token, so this stays false until setOauthAccessToken is
         * called.
         */
        override fun isOauthInitialized(): Boolean = session.OAuth2Token() != null

        /**
         * Pending operations are canceled before the swap. The new session needs its OAuth token
         * set again.
         */
        override fun reInitializeSession() {
            session.cancelAllOperations()
            session = createImapSession()
        }

        override fun setOauthAccessToken(accessToken: String) {
            session.setOAuth2Token(accessToken)
        }

        /**
         * True only for clients built by createForAutoDetection, since only that passes a
         * TestConfig.
         */
        override val doingAutoDetection: Boolean
            get() = initialTestConfig != null
    }

    companion object {
        /**
         * Only clients built from stored settings use this. Auto-detection clients take their own
         * timeout.
         */
        private const val DEFAULT_TIMEOUT_SECONDS = 30L

        /**
         * Creates an [IMAPClient] with the server settings and credentials of the local database.
         * Null if either is missing.
         */
        fun create(mailAccountId: String): IMAPClient? = runRealm { realm ->
            val credential = realm.where<MailAccountCredential>()
                .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
                .findFirst() ?: return@runRealm null
            // Credentials come from the stored credential and server settings from the descriptor.
            // A missing descriptor also gives null.
            createWithDescriptor(realm, mailAccountId, credential.imapUsername, credential.imapPassword)
        }

        /**
         * Creates an [IMAPClient] with the server settings of the local database and the given
         * credentials.
         */
        fun create(mailAccountId: String, username: String, password: String): IMAPClient? = runRealm { realm ->
            createWithDescriptor(realm, mailAccountId, username, password)
        }

        /**
         * Null when no descriptor matches. The descriptor's OAuth flag decides whether the
         * password reaches the session.
         */
        private fun createWithDescriptor(realm: Realm, mailAccountId: String, username: String, password: String): IMAPClient? {
            val descriptor = realm.where<MailAccountDescriptor>()
                .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId)
                .findFirst() ?: return null
            return IMAPClient(
                mailAccountId = mailAccountId,
                imapHost = descriptor.imapHost,
                imapPort = descriptor.imapPort,
                imapUsername = username,
                imapPassword = password,
                imapConnectionType = descriptor.imapConnectionType,
                imapAuthType = descriptor.imapAuthType,
                imapCheckCertificateEnabled = descriptor.imapCheckCertificateEnabled,
                timeoutSeconds = DEFAULT_TIMEOUT_SECONDS,
                oauthLoginEnabled = descriptor.oauthLoginEnabled,
            )
        }

        /**
         * Creates an [IMAPClient] for auto detection with the server settings of [testConfig].
         */
        fun createForAutoDetection(
            mailAccountId: String,
            host: String,
            testConfig: MailClient.TestConfig,
            checkCertificate: Boolean,
            username: String,
            password: String,
            timeoutInSeconds: Long,
            permanentlyUpdateDescriptorOnSuccess: Boolean,
        ): IMAPClient? = IMAPClient(
            mailAccountId = mailAccountId,
            imapHost = host,
            imapPort = testConfig.port,
            imapUsername = username,
            imapPassword = password,
            imapConnectionType = testConfig.connectionType,
            imapAuthType = testConfig.authType,
            imapCheckCertificateEnabled = checkCertificate,
            timeoutSeconds = timeoutInSeconds,
            initialTestConfig = testConfig,
            permanentlyUpdateDescriptorOnSuccess = permanentlyUpdateDescriptorOnSuccess,
        )

        /**
         * Creates an [IMAPClient] for auto detection with the given username and password
         */
        fun createForUserEditedMailAccountAutoDetection(
            hostname: String,
            testConfig: MailClient.TestConfig,
            checkCertificate: Boolean,
            username: String,
            password: String,
            timeoutSeconds: Long,
        ): IMAPClient? = createForAutoDetection(
            mailAccountId = "",
            host = hostname,
            testConfig = testConfig,
            checkCertificate = checkCertificate,
            username = username,
            password = password,
            timeoutInSeconds = timeoutSeconds,
            permanentlyUpdateDescriptorOnSuccess = false,
        )
    }
}

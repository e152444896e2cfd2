/*
 * Drives the app's mail handling on top of a native mail library that is loaded once through
 * ReLinker. It auto-detects IMAP and SMTP server settings by trying shuffled combinations of port,
 * connection type, auth type and username shape. It downloads mailboxes and mails into Realm
 * either by IMAP sync or by fetching, and it sends, forwards, flags, trashes and deletes mails.
 * Several entry points call initZalvaFenIfNeeded first and return early when libraryFailed is set.
 * IMAP sessions for downloads and flag changes are registered in the shared imapClients list so
 * cancelAllImapOperationsAsync can stop them. Download outcomes flow from internalDownloadMails
 * through handleResults into sync states, notifications, the unread count setting and backend
 * analytics.
 */
package com.selnera.studo.util.mail

import com.getkeepsafe.relinker.ReLinker
import com.zalvafen.Address
import com.zalvafen.IMAPFolder
import com.zalvafen.MessageBuilder
import com.zalvafen.MessageHeader
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.db.RealmSetting
import com.selnera.studo.home.mail.edit_credentials.MailSettingsUserInput
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.extensions.asInbox
import com.selnera.studo.util.extensions.asOutbox
import com.selnera.studo.util.extensions.asTrashbox
import com.selnera.studo.util.extensions.deleteFromCache
import com.selnera.studo.util.extensions.getMailCacheDirectoryOfCurrentMail
import com.selnera.studo.util.extensions.isInTrashbox
import com.selnera.studo.util.extensions.isMarkedAsRead
import com.selnera.studo.util.mb.Attachment
import com.selnera.studo.util.mb.ForwardAttachment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.addSeconds
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.requireBackgroundThread
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.sanitizeMailHeader
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Semaphore

/**
 * Process-wide singleton: autoDetectionInProgress, the library-load flags and the list of open
 * IMAP clients are shared by every caller, including the background tasks started with runAsync.
 */
object MailClient {

    /**
     * Result of detectImapConnectionSettings and detectSmtpConnectionSettings: the connection and
     * auth type of the first attempt that connected, plus whether certificate checking was on for
     * that attempt.
     */
    data class AutoDetectedConnectionSettings(val connectionType: Int, val authType: Int, val checkCertificate: Boolean)

    /**
     * Selects the protocol an auto-detection attempt tests. SMTP additionally tries auth type 16,
     * and only IMAP updates the descriptor and runs the download checks in validateConfig.
     */
    enum class TestConfigMode {
        IMAP,
        SMTP
    }

    /**
     * Each mode switches parts of a download on or off through the predicates below. For example,
     * BACKGROUND restricts the download to inboxes, and internalDownloadMails stops before
     * refreshing mailboxes once a trashbox is stored.
     */
    enum class DownloadMode {
        /**
         * Only DEFAULT may create missing server folders and refresh non-selectable mailboxes.
         */
        DEFAULT,
        /**
         * Inbox-only, no folder status update; mailbox refresh is skipped once a trashbox exists.
         */
        BACKGROUND,
        /**
         * Behaves like DEFAULT in every predicate except the two reserved to DEFAULT.
         */
        REBUILD,
        /**
         * Trial download run by the capability checks: no mail writes, no notifications, no
         * analytics report, no sync dates.
         */
        AUTO_DETECTION,
        /**
         * Used right after sending so the sent copy shows up; it does not touch the sync dates.
         */
        OUTBOX_ONLY,
        /**
         * Like DEFAULT except that it posts no notifications and creates no folders.
         */
        FIRST_TIME;

        /**
         * Only DEFAULT lets updateMailboxes create missing trash and sent folders on the server.
         */
        fun allowsCreatingNewMailFolders(): Boolean {
            return this == DEFAULT
        }

        /**
         * All modes except AUTO_DETECTION and FIRST_TIME may post new-unread-mail notifications in
         * handleResults.
         */
        fun allowsNewMailNotifications(): Boolean {
            return this != AUTO_DETECTION && this != FIRST_TIME
        }

        /**
         * Only DEFAULT lets syncMails refresh the account's non-selectable mailboxes after
         * syncing.
         */
        fun allowsNotSelectableMailboxesToBeUpdated(): Boolean {
            return this == DEFAULT
        }

        /**
         * BACKGROUND and AUTO_DETECTION make getMailboxesToDownload return only inboxes. That
         * check runs before the outbox check.
         */
        fun allowsOnlyInboxesToBeDownloaded(): Boolean {
            return this == BACKGROUND || this == AUTO_DETECTION
        }

        /**
         * OUTBOX_ONLY narrows getMailboxesToDownload to the account's outboxes.
         */
        fun allowsOnlyOutboxesToBeDownloaded(): Boolean {
            return this == OUTBOX_ONLY
        }

        /**
         * In AUTO_DETECTION, syncMails neither inserts nor deletes mails. Mailboxes are still
         * written by updateMailboxes, and validateConfig deletes them after each trial.
         */
        fun allowsStoringMailsToRealm(): Boolean {
            return this != AUTO_DETECTION
        }

        /**
         * Gates the analytics report that handleResults queues on the UI thread.
         */
        fun allowsToSendMailDownloadResultToApi(): Boolean {
            return this != AUTO_DETECTION
        }

        /**
         * False for BACKGROUND and OUTBOX_ONLY, true for the other four modes.
         */
        fun allowsUpdatingFolderStatus(): Boolean {
            return this != BACKGROUND && this != OUTBOX_ONLY
        }

        /**
         * Gates writing lastSuccessfulSync or lastUnsuccessfulSync and usageQuota at the end of
         * internalDownloadMails. AUTO_DETECTION and OUTBOX_ONLY leave these fields untouched.
         */
        fun updateLastMailSyncDate(): Boolean {
            return this != AUTO_DETECTION && this != OUTBOX_ONLY
        }
    }

    /**
     * Outcome returned to callers; downloadMails maps FAILED to SyncState.Fail and SUCCESS to
     * SyncState.Success.
     */
    enum class MailDownloadResult {
        SUCCESS,
        FAILED
    }

    /**
     * Pairs the outcome computed by handleResults with whether any mailbox actually delivered
     * mails. detectImapFetchCapabilities and detectImapSyncCapabilities read both fields.
     */
    private class InternalDownloadMailsResult(
        val mailDownloadResult: MailDownloadResult,
        val successfullyDownloadedMails: Boolean
    )

    /**
     * Output of syncMails and MailClientFetch.fetchMails: whether at least one mailbox was
     * processed, and the ids of mails that are new in inboxes.
     */
    class MailDownloadResultValues(
        val successfullyDownloadedMails: Boolean,
        val newMailIds: List<String>
    )

    /**
     * Set by autoDetectMailSettings and cleared by cancelAllImapOperationsAsync. While it is
     * false, tryToConnectWithCurrentConfig returns null at once, so the remaining attempts of a
     * running detection all fail without connecting.
     */
    private var autoDetectionInProgress = false
    /**
     * Guarded by zalvaFenInitializedLock. It becomes true after the first load attempt whether or
     * not that attempt succeeded, so a failed load is not repeated in this process.
     */
    private var zalvaFenInitialized = false
    private val zalvaFenInitializedLock = Object()
    /**
     * Set only from the ReLinker failure callback. Send, download and flag entry points check it
     * to return before touching the native library.
     */
    private var libraryFailed = false
    /**
     * Whitelists of characters; the trailing + requires at least one character. In the password
     * class, ",-." forms the range ',' to '.', which covers comma, hyphen and dot.
     */
    val mostCompatibleUsernameCharactersRegex = Regex("([a-z]|[A-Z]|[0-9]|[._-])+")
    val mostCompatiblePasswordCharactersRegex =
        Regex("([a-z]|[A-Z]|[0-9]|[!#\$%&()*+,-./:;<=>?\\[\\]^_|~])+")

    private fun autoDetectMailSettings(
        mailAccountId: String,
        host: String,
        ports: List<Int>,
        mode: TestConfigMode,
        username: String,
        password: String
    ): Boolean {
        // Setting the flag here re-arms detection after an earlier cancellation.
        autoDetectionInProgress = true
        val checkCertificateList = listOf(true, false)

        // Reads the descriptor's prefix and suffix and the credential's email address, with empty
        // strings turned into null. The credential is read only when the descriptor exists.
        fun createTestConfigs(): List<TestConfig> {
            var usernamePrefix: String? = null
            var usernameSuffix: String? = null
            var emailAddress: String? = null
            runRealm { realm ->
                realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId).findFirst()?.let { mailDescriptor ->
                        usernamePrefix = mailDescriptor.usernamePrefix.emptyToNull()
                        usernameSuffix = mailDescriptor.usernameSuffix.emptyToNull()

                        realm.where(MailAccountCredential::class.java)
                            .equalTo("mailAccountId", mailAccountId).findFirst()
                            ?.let { mailCredential ->
                                emailAddress = mailCredential.emailAddress.emptyToNull()
                            }
                    }
            }
            return createShuffledTestConfigs(
                username,
                usernamePrefix,
                usernameSuffix,
                emailAddress,
                ports,
                mode
            )
        }

        // Re-queried before every attempt rather than once, so removing the account while
        // detection runs stops the loop at the next attempt.
        fun mailAccountIsInvalid(): Boolean {
            return runRealm { realm ->
                realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId).findFirst() == null
            }
        }

        // Built once and reused for both certificate settings, so both passes walk the same
        // shuffled order.
        val testConfigs = createTestConfigs()

        for (checkCertificate in checkCertificateList) {
            for (testConfig in testConfigs) {
                if (mailAccountIsInvalid()) return false // Abort auto detection

                val validTestConfig = tryToConnectWithCurrentConfig(
                    mode,
                    host,
                    password,
                    testConfig,
                    mailAccountId,
                    checkCertificate
                )
                // A config that connects is accepted only if validateConfig also passes; otherwise
                // the loop moves on to the next config.
                if (validTestConfig != null) {
                    MbLog.info("Found valid config on $mailAccountId: ${validTestConfig.port}-${validTestConfig.authType}-${validTestConfig.connectionType}-$checkCertificate")

                    if (validateConfig(
                            mode,
                            host,
                            mailAccountId,
                            password,
                            validTestConfig,
                            checkCertificate
                        )
                    ) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Makes one connection attempt with a 5-second timeout and returns the client's own testConfig
     * on success, null otherwise. For IMAP, a client that could not be created counts as a
     * failure. For SMTP, an IllegalStateException from creating or connecting is logged and
     * treated as a failure.
     */
    private fun tryToConnectWithCurrentConfig(
        mode: TestConfigMode,
        host: String,
        password: String,
        testConfig: TestConfig,
        mailAccountId: String,
        checkCertificate: Boolean
    ): TestConfig? {
        if (!autoDetectionInProgress) {
            // If the autoDetection was somehow aborted by the user, we don't need to check further.
            return null
        }

        val successfulTestConfig: TestConfig? = when (mode) {
            TestConfigMode.IMAP -> {
                val imapClient = IMAPClient.createForAutoDetection(
                    mailAccountId = mailAccountId,
                    host = host,
                    testConfig = testConfig,
                    checkCertificate = checkCertificate,
                    username = testConfig.fullUsername,
                    password = password,
                    timeoutInSeconds = 5,
                    permanentlyUpdateDescriptorOnSuccess = false
                )
                // The safe call makes a null client compare unequal to SUCCESS, so it falls
                // through to null.
                if (imapClient?.connect() == IMAPClient.ConnectResult.SUCCESS) {
                    imapClient.testConfig
                } else {
                    null
                }
            }

            TestConfigMode.SMTP -> {
                try {
                    val smtpClient = SMTPClient.createForAutoDetection(
                        mailAccountId = mailAccountId,
                        hostname = host,
                        testConfig = testConfig,
                        checkCertificateEnabled = checkCertificate,
                        timeoutSeconds = 5
                    )
                    if (smtpClient.connect() == SMTPClient.ConnectResult.SUCCESS) {
                        smtpClient.testConfig
                    } else {
                        null
                    }
                } catch (e: IllegalStateException) {
                    MbLog.info("$mailAccountId: ${e.localizedMessage ?: ""}")
                    null
                }
            }
        }

        return successfulTestConfig
    }

    /**
     * One connection-type/auth-type pair; createShuffledTestConfigs combines these pairs with
     * ports and username shapes.
     */
    data class TestConnectionAndAuthConfig(val connectionType: Int, val authType: Int)

    /**
     * Builds the cross product of connection types and auth types and shuffles it. IMAP yields 2 ×
     * 3 = 6 pairs; SMTP adds auth type 16 and yields 2 × 4 = 8. The contains check keeps 16 from
     * appearing twice.
     */
    private fun createShuffledTestConnectionConfigs(mode: TestConfigMode): List<TestConnectionAndAuthConfig> {
        val connectionTypes = listOf(2, 4)
        val authTypes = mutableListOf(0, 2, 8)

        // SMTP additionally tries auth type 16
        if (mode == TestConfigMode.SMTP && !authTypes.contains(16)) {
            authTypes.add(16)
        }

        val connectionAndAuthConfigs = connectionTypes.flatMap { connectionType ->
            authTypes.map { authType ->
                TestConnectionAndAuthConfig(connectionType = connectionType, authType = authType)
            }
        }

        /**
         * shuffled() returns a new list, so each call gets its own random order.
         */
        return connectionAndAuthConfigs.shuffled()
    }

    data class TestConfig(
        val port: Int,
        val connectionType: Int,
        val authType: Int,
        val usernamePrefix: String,
        val username: String,
        val usernameSuffix: String,
        val usernameIsMail: Boolean,
        val fullUsername: String =
            "$usernamePrefix${username}${usernameSuffix}"
    )

    /**
     * Validate Config: test if mailbox detection works.
     * If it works then we have the correct config -> Call updateNativeMailImapConfig in the backend
     */
    private fun validateConfig(
        mode: TestConfigMode,
        host: String,
        mailAccountId: String,
        password: String,
        testConfig: TestConfig,
        checkCertificate: Boolean
    ): Boolean {
        MbLog.info(
            "Found valid ${mode.name} config:\n" +
                    "Host: $host\n" +
                    "Port: ${testConfig.port}\n" +
                    "ConnectionType: ${testConfig.connectionType}\n" +
                    "AuthType: ${testConfig.authType}\n" +
                    "CheckCertificate: $checkCertificate\n" +
                    "Prefix: ${testConfig.usernamePrefix}\n" +
                    "Suffix: ${testConfig.usernameSuffix}"
        )

        if (testConfig.usernameSuffix.split("@").size > 2) {
            MbLog.error("usernameSuffix with more than one '@' detected")
        }

        /**
         * Built before the IMAP checks so the sync result can be added to it further down.
         */
        val jsonData = JSONObject()
            .put("mailAccountId", mailAccountId)
            .put("port", testConfig.port)
            .put("authType", testConfig.authType)
            .put("connectionType", testConfig.connectionType)
            .put("checkCertificate", checkCertificate)
            .put("appVersionCode", MbSysinfo.versionCode)
            .put("usernameSuffix", testConfig.usernameSuffix)
            .put("usernamePrefix", testConfig.usernamePrefix)
            .put("usernameIsMailAddress", testConfig.usernameIsMail)

        if (mode == TestConfigMode.IMAP) {
            // We only need to test for the SMTP config that it works.
            // For the IMAP config we need to additionally update the MailAccountDescriptor.

            var mailAccountWasDeleted = false

            // If the descriptor is gone, the flag set inside stops validation after the
            // transaction. Returning from the lambda leaves only the lambda, not validateConfig.
            runRealmTransaction { realm ->
                val mailDescriptor = realm.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId).findFirst()
                if (mailDescriptor == null) {
                    mailAccountWasDeleted = true
                    return@runRealmTransaction
                }

                mailDescriptor.apply {
                    imapPort = testConfig.port
                    imapAuthType = testConfig.authType
                    imapConnectionType = testConfig.connectionType
                    imapCheckCertificateEnabled = checkCertificate
                }
            }

            if (mailAccountWasDeleted) {
                MbLog.info("MailAccountDescriptor with id: $mailAccountId was deleted, so stop validating")
                return false
            }

            // Check if server supports sync
            val isImapSyncCapable = detectImapSyncCapabilities(mailAccountId, testConfig.fullUsername, password)
            jsonData.put("sync", isImapSyncCapable)
            MbLog.info("$mailAccountId IsImapSyncCapable: $isImapSyncCapable")
            // Mailboxes written by the trial download are deleted, so the account's real first
            // download starts without them; the same cleanup follows the fetch test.
            runRealmTransaction {
                it.where(Mailbox::class.java).equalTo("mailAccountId", mailAccountId).findAll()
                    .deleteAllFromRealm()
            }

            // Sync test failed, check if fetch test works
            if (!isImapSyncCapable) {
                val isImapFetchSuccessful = detectImapFetchCapabilities(mailAccountId, testConfig.fullUsername, password)
                MbLog.info("$mailAccountId ImapFetchSuccessful: $isImapFetchSuccessful")
                runRealmTransaction {
                    it.where(Mailbox::class.java).equalTo("mailAccountId", mailAccountId).findAll()
                        .deleteAllFromRealm()
                }

                // If both the sync and the fetch test fail, the config is rejected and nothing is
                // reported to the backend. A passing sync test skips the fetch test entirely.
                if (!isImapFetchSuccessful) {
                    return false
                }
            }
        }

        /**
         * Reached for SMTP configs and for IMAP configs that passed a download test. The request
         * is queued through networkDispatcher, and true is returned without waiting for it.
         */
        val endpoint = if (mode == TestConfigMode.IMAP) {
            "/api/v1/unis/client/updateNativeMailImapConfig"
        } else {
            "/api/v1/unis/client/updateNativeMailSmtpConfig"
        }
        App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + endpoint, jsonData)
        return true
    }

    /**
     * Clears autoDetectionInProgress and cancels every registered IMAP client on a background
     * thread, since IMAPClientList refuses blocking cancellation on the UI thread. Trial clients
     * from IMAPClient.createForAutoDetection never enter that list, so they are stopped only
     * through the flag.
     */
    fun cancelAllImapOperationsAsync() {
        initZalvaFenIfNeeded()
        if (libraryFailed) return

        runAsync {
            autoDetectionInProgress = false
            imapClients.cancelAndRemoveAll()
        }
    }

    /**
     * Deletes the whole mail cache folder; a failure is only logged. getMailCacheDirectory creates
     * the folder when it is missing, so the next caller gets an empty directory.
     */
    fun clearDiskCache() {
        val cacheDirectory = getMailCacheDirectory()

        val successfullyDeleted = cacheDirectory.deleteRecursively()
        if (!successfullyDeleted) {
            MbLog.info("Failed to delete mailCache: ${cacheDirectory.path}")
            MbLog.warning("Failed to delete mailCache")
        }
    }

    /**
     * Deletes attachment objects, so it must run inside a write transaction on the mail's Realm.
     * Each cached file is removed before its Realm object, while the object's fields are still
     * readable.
     */
    private fun deleteMailAttachments(mail: Mail) {
        initZalvaFenIfNeeded()

        val mailAttachments = mail.realm.where(MailAttachment::class.java)
            .equalTo(MailAttachment::mailId.name, mail.id).findAll()

        for (mailAttachment in mailAttachments) {
            mailAttachment.deleteFromCache()
            mailAttachment.deleteFromRealm()
        }
    }

    /**
     * Deletes the cache directory and all stored mailboxes, mails and attachments of the mail account.
     */
    fun clearFullMailCache(mailAccountId: String) {
        // Files are removed before the Realm objects. The transaction then deletes the account's
        // mailboxes, mails and attachments together.
        deleteMailAccountCacheDirectory(mailAccountId)

        runRealmTransaction { realm ->
            realm.where(Mailbox::class.java).equalTo("mailAccountId", mailAccountId)
                .findAll().deleteAllFromRealm()
            realm.where(Mail::class.java).equalTo("mailAccountId", mailAccountId)
                .findAll().deleteAllFromRealm()
            realm.where(MailAttachment::class.java).equalTo("mailAccountId", mailAccountId)
                .findAll().deleteAllFromRealm()
        }
    }

    fun createShuffledTestConfigs(
        username: String,
        usernamePrefix: String?,
        usernameSuffix: String?,
        emailAddress: String?,
        ports: List<Int>,
        mode: TestConfigMode
    ): List<TestConfig> {
        val suffixes = mutableSetOf("")
        val prefixes = mutableSetOf("")
        usernamePrefix?.emptyToNull()?.let { prefixes.add(it) }

        if (!username.contains("@")) {
            usernameSuffix?.emptyToNull()?.let { suffixes.add(it) }

            // Passing "" as the missing-delimiter default means an address without "@" contributes
            // no suffix; "a@b@c" contributes "@b@c".
            emailAddress?.substringAfter("@", "")?.emptyToNull()?.let {
                suffixes.add("@$it")
            }
        }

        val testConfigs = mutableListOf<TestConfig>()
        val testConnectionsAndAuthConfigs = createShuffledTestConnectionConfigs(mode = mode)
        for (port in ports) {
            for (testConnectionAndAuthConfig in testConnectionsAndAuthConfigs) {
                for (prefix in prefixes) {
                    for (suffix in suffixes) {
                        testConfigs.add(
                            TestConfig(
                                port = port,
                                connectionType = testConnectionAndAuthConfig.connectionType,
                                authType = testConnectionAndAuthConfig.authType,
                                usernameSuffix = suffix,
                                usernamePrefix = prefix,
                                username = username,
                                usernameIsMail = false
                            )
                        )
                    }
                }
                // Skipped when the username already equals the email address, because the loop
                // above has already tried it with an empty prefix and suffix.
                if (emailAddress.emptyToNull() != null && username != emailAddress) {
                    testConfigs.add(
                        TestConfig(
                            port = port,
                            connectionType = testConnectionAndAuthConfig.connectionType,
                            authType = testConnectionAndAuthConfig.authType,
                            usernamePrefix = "",
                            username = emailAddress!!,
                            usernameSuffix = "",
                            usernameIsMail = true
                        )
                    )
                }
            }
        }

        // The filters that follow are stable, so the random order survives within the non-25 group
        // and within the port-25 group.
        testConfigs.shuffle()

        // Moves port 25 at the end
        val sortedTestConfigs =
            testConfigs.filter { it.port != 25 } + testConfigs.filter { it.port == 25 }

        return sortedTestConfigs
    }

    /**
     * Deletes the cache directory of the mail account.
     */
    fun deleteMailAccountCacheDirectory(mailAccountId: String) {
        // getMailAccountCacheDirectory creates a missing directory first, so the deletion always
        // has a folder to act on; a failure is logged as an error.
        val cacheDirectory = getMailAccountCacheDirectory(mailAccountId)

        val successfullyDeleted = cacheDirectory.deleteRecursively()
        if (!successfullyDeleted) {
            MbLog.info("Failed to delete cacheDirectoryOfMailAccount from cache: ${cacheDirectory.absolutePath}")
            MbLog.error("Failed to delete cacheDirectoryOfMailAccount from cache")
        }
    }

    /**
     * Tests whether mails can be downloaded without IMAP sync.
     */
    private fun detectImapFetchCapabilities(
        mailAccountId: String,
        username: String,
        password: String
    ): Boolean {
        // Turns sync off on the descriptor, because internalDownloadMails reads
        // mailDescriptor.sync to choose between syncMails and fetching. The check passes only if
        // the download did not fail and at least one mailbox delivered mails.
        runRealmTransaction { realm ->
            realm.where(MailAccountDescriptor::class.java)
                .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId).findFirst()
                ?.let { it.sync = false }
        }
        // This client is not registered in imapClients; internalDownloadMails still cancels its
        // session at the end.
        val imapClient = IMAPClient.create(mailAccountId, username, password) ?: return false

        val result = internalDownloadMails(imapClient, DownloadMode.AUTO_DETECTION)

        if (result.mailDownloadResult == MailDownloadResult.FAILED) {
            return false
        }

        return result.successfullyDownloadedMails
    }

    /**
     * Tests whether mails can be downloaded with IMAP sync.
     */
    private fun detectImapSyncCapabilities(
        mailAccountId: String,
        username: String,
        password: String
    ): Boolean {
        // Turns sync on so the trial download in internalDownloadMails goes through syncMails.
        runRealmTransaction { realm ->
            realm.where(MailAccountDescriptor::class.java)
                .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId).findFirst()
                ?.let { it.sync = true }
        }

        val imapClient = IMAPClient.create(mailAccountId, username, password) ?: return false

        val result = internalDownloadMails(imapClient, DownloadMode.AUTO_DETECTION)

        if (result.mailDownloadResult == MailDownloadResult.FAILED) {
            return false
        }

        // The sum of the mod sequence values of all mailboxes must be positive
        var mailDownloadValidationValue = 0L
        // Reads the mailboxes the trial download just stored. Example: three mailboxes with values
        // 0, 0 and 0 sum to 0, so sync is rejected even when mails were downloaded; a single
        // positive value is enough to accept it.
        runRealm { realm ->
            val mailboxes = realm.where(Mailbox::class.java)
                .equalTo(Mailbox::mailAccountId.name, mailAccountId).findAll()

            for (mailbox in mailboxes) {
                mailDownloadValidationValue += mailbox.modSequenceValue
            }
        }

        return (result.successfullyDownloadedMails && mailDownloadValidationValue > 0)
    }

    /**
     * Detects the IMAP Connection and Auth type. Tries secure connection settings first. If one
     * succeeds return values otherwise return null.
     * Call this function with runAsync().
     */
    fun detectImapConnectionSettings(mailSettingsUserInput: MailSettingsUserInput): AutoDetectedConnectionSettings? {
        // Guards against running the blocking connection attempts on the UI thread.
        requireBackgroundThread()

        val checkCertificateList =
            listOf(true, false) // Try true first and if it fails then try false.

        // Host, port and credentials come straight from user input; only connection and auth type
        // vary. That gives at most 6 pairs × 2 certificate settings = 12 connection attempts.
        val testConnectionAndAuthConfigs =
            createShuffledTestConnectionConfigs(mode = TestConfigMode.IMAP)

        for (checkCertificate in checkCertificateList) {
            for (testConnectionAndAuthConfig in testConnectionAndAuthConfigs) {
                // username stays empty because the real username is passed to the client
                // separately, so this config's fullUsername is "".
                val testConfig = TestConfig(
                    usernamePrefix = "",
                    usernameSuffix = "",
                    username = "",
                    usernameIsMail = false,
                    port = mailSettingsUserInput.port,
                    authType = testConnectionAndAuthConfig.authType,
                    connectionType = testConnectionAndAuthConfig.connectionType
                )
                val imapClient =
                    IMAPClient.createForUserEditedMailAccountAutoDetection(mailSettingsUserInput.hostname,
                        testConfig,
                        checkCertificate,
                        mailSettingsUserInput.username,
                        mailSettingsUserInput.password,
                        2)
                if (imapClient?.connect() == IMAPClient.ConnectResult.SUCCESS) {
                    // The !! requires that a successfully connected client carries a testConfig.
                    val validTestConfig = imapClient.testConfig!!
                    return AutoDetectedConnectionSettings(validTestConfig.connectionType,
                        validTestConfig.authType,
                        checkCertificate)
                }
            }
        }

        return null
    }

    /**
     * Detects the SMTP Connection and Auth type. Tries secure connection settings first. If one
     * succeeds return values otherwise return null.
     * Call this function with runAsync().
     */
    fun detectSmtpConnectionSettings(mailSettingsUserInput: MailSettingsUserInput): AutoDetectedConnectionSettings? {
        requireBackgroundThread()

        val checkCertificateList =
            listOf(true, false) // Try true first and if it fails then try false.

        // SMTP adds auth type 16, so up to 8 pairs × 2 = 16 attempts. The client returned by
        // SMTPClient here is not nullable.
        val testConnectionAndAuthConfigs =
            createShuffledTestConnectionConfigs(mode = TestConfigMode.SMTP)

        for (checkCertificate in checkCertificateList) {
            for (testConnectionAndAuthConfig in testConnectionAndAuthConfigs) {
                val testConfig = TestConfig(
                    usernamePrefix = "",
                    usernameSuffix = "",
                    username = "",
                    usernameIsMail = false,
                    port = mailSettingsUserInput.port,
                    authType = testConnectionAndAuthConfig.authType,
                    connectionType = testConnectionAndAuthConfig.connectionType
                )
                val smtpClient =
                    SMTPClient.createForUserEditedMailAccountAutoDetection(mailSettingsUserInput.hostname,
                        testConfig,
                        checkCertificate,
                        mailSettingsUserInput.username,
                        mailSettingsUserInput.password,
                        2)
                if (smtpClient.connect() == SMTPClient.ConnectResult.SUCCESS) {
                    val validTestConfig = smtpClient.testConfig!!
                    return AutoDetectedConnectionSettings(validTestConfig.connectionType,
                        validTestConfig.authType,
                        checkCertificate)
                }
            }
        }

        return null
    }

    /**
     * Auto detects the IMAP settings of the mail account. If oneTimeAutoDetect is set,
     * the credential and the descriptor are removed from realm afterwards.
     */
    fun detectImapServerSettings(
        mailDescriptor: MailAccountDescriptor,
        username: String,
        password: String
    ): Boolean {
        // Fields are copied into locals before detection. For a one-time detection, the credential
        // and the descriptor are deleted afterwards whatever the outcome, so the result survives
        // only in what validateConfig reported to the backend.
        initZalvaFenIfNeeded()
        val mailAccountId = mailDescriptor.mailAccountId
        val imapHost = mailDescriptor.imapHost
        val imapPort = mailDescriptor.imapPort

        val isOneTimeAutoDetection = mailDescriptor.oneTimeAutoDetect

        // A port below 1 means no stored port. For example, 0 gives [993, 143] and 143 gives
        // [143].
        val ports = if (imapPort >= 1) listOf(imapPort)
            else listOf(993, 143)

        MbLog.info("Start mail auto detection: IMAP $mailAccountId isOneTimeAutoDetect: $isOneTimeAutoDetection")
        val autoDetectedMailSettings =
            autoDetectMailSettings(mailAccountId, imapHost, ports, TestConfigMode.IMAP, username, password)
        MbLog.info("Finish mail auto detection: IMAP $mailAccountId isOneTimeAutoDetect: $isOneTimeAutoDetection")

        MbLog.warning("Finished mail auto detection: IMAP")
        // Runs whether detection succeeded or not.
        if (isOneTimeAutoDetection) {
            runRealmTransaction {
                it.where(MailAccountCredential::class.java)
                    .equalTo("mailAccountId", mailAccountId)
                    .findFirst()?.deleteFromRealm()

                it.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId)
                    .findFirst()?.deleteFromRealm()
            }
        }

        return autoDetectedMailSettings
    }

    /**
     * Auto detects the SMTP settings of the mail account. If oneTimeAutoDetect is set,
     * the credential and the descriptor are removed from realm afterwards.
     */
    fun detectSmtpServerSettings(
        mailDescriptor: MailAccountDescriptor,
        username: String,
        password: String
    ): Boolean {
        initZalvaFenIfNeeded()
        val mailAccountId = mailDescriptor.mailAccountId
        val smtpHost = mailDescriptor.smtpHost
        val smtpPort = mailDescriptor.smtpPort

        val isOneTimeAutoDetection = mailDescriptor.oneTimeAutoDetect

        // For example, smtpPort 0 tries 587, 465 and 25, and createShuffledTestConfigs places all
        // port-25 configs last.
        val ports = if (smtpPort >= 1) listOf(smtpPort)
            else listOf(587, 465, 25)

        MbLog.info("Start mail auto detection: SMTP $mailAccountId isOneTimeAutoDetect: $isOneTimeAutoDetection")
        val autoDetectedMailSettings =
            autoDetectMailSettings(mailAccountId, smtpHost, ports, TestConfigMode.SMTP, username, password)
        MbLog.info("Finish mail auto detection: SMTP $mailAccountId isOneTimeAutoDetect: $isOneTimeAutoDetection")

        MbLog.warning("Finished mail auto detection: SMTP")
        if (isOneTimeAutoDetection) {
            runRealmTransaction {
                it.where(MailAccountCredential::class.java)
                    .equalTo("mailAccountId", mailAccountId)
                    .findFirst()?.deleteFromRealm()

                it.where(MailAccountDescriptor::class.java)
                    .equalTo("mailAccountId", mailAccountId)
                    .findFirst()?.deleteFromRealm()
            }
        }

        return autoDetectedMailSettings
    }

    /**
     * Collects account ids from the sync manager's uni descriptors and skips accounts whose IMAP
     * connection type is still -1. It starts one async download per account whose previous sync is
     * not still running, and returns without waiting for them.
     */
    fun downloadAllMails(mode: DownloadMode) {
        initZalvaFenIfNeeded()
        if (libraryFailed) return

        val mailAccountIds = runRealm { realm ->
            val uniDescriptors = App.syncManager.getUniDescriptors(realm)
            uniDescriptors
                .filter { uniDescriptor -> uniDescriptor.mailAccountDescriptors.isNotEmpty() }
                .map { uniDescriptor ->
                    uniDescriptor.mailAccountDescriptors.filter { mailDescriptor ->
                        // Connection type -1 marks a mail account whose settings are still auto detected
                        mailDescriptor.imapConnectionType != -1
                    }
                        .map { it.mailAccountId }
                }
                .flatten()
        }

        mailAccountIds.forEach { mailAccountId ->
            // If the last sync with this mailAccountId is still running we will skip the sync.
            if (App.syncManager.getMailSyncState(mailAccountId) !is SyncState.Syncing) {
                runAsync { downloadMails(mailAccountId, mode) }
            }
        }
    }

    /**
     * Runs synchronously: it marks the account Syncing and downloads through a registered client,
     * then sets Success and recomputes the unread count, or sets Fail. A client that cannot be
     * created counts as FAILED. Exceptions thrown by internalDownloadMails, such as its
     * IllegalStateException for accounts still in auto-detection, propagate out of this method.
     */
    fun downloadMails(mailAccountId: String, mode: DownloadMode): MailDownloadResult {
        initZalvaFenIfNeeded()
        App.syncManager.setMailSyncState(mailAccountId, SyncState.Syncing)

        val imapClient = imapClients.create(mailAccountId)

        val result = if (imapClient == null) {
            InternalDownloadMailsResult(MailDownloadResult.FAILED, false)
        } else {
            internalDownloadMails(imapClient, mode)
        }

        when (result.mailDownloadResult) {
            MailDownloadResult.SUCCESS -> {
                App.syncManager.setMailSyncState(mailAccountId, SyncState.Success)
                updateUnreadMailCount()
            }
            MailDownloadResult.FAILED -> App.syncManager.setMailSyncState(mailAccountId, SyncState.Fail)
        }

        return result.mailDownloadResult
    }

    /**
     * Fetches one mail's body on a background thread and stores body and attachment count in Realm
     * when the body is small enough. The callback receives the body in either case, on that
     * background thread. If the mail or the client is missing, the method ends without calling the
     * callback.
     */
    fun fetchMailContent(mailId: String, function: ((String) -> Unit)? = null) {
        initZalvaFenIfNeeded()
        if (libraryFailed) return

        runAsync {
            runRealm { realm ->
                val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst() ?: return@runRealm

                val imapClient = imapClients.create(mail.mailAccountId) ?: return@runRealm

                val mailContent = imapClient.fetchMailContent(mail.id, mail.uid, mail.mailboxId)

                // The limit is 1024 × 1024 × 15 = 15,728,640, and String.length counts UTF-16
                // chars, not bytes.
                if (mailContent.body.length < 1024 * 1024 * 15) {
                    realm.executeTransaction {
                        // The mail is re-queried inside the transaction, so a mail deleted during
                        // the fetch is skipped rather than written.
                        realm.where(Mail::class.java).equalTo("id", mailId).findFirst()?.let { storedMail ->
                            storedMail.htmlBody = mailContent.body
                            storedMail.attachmentCount = mailContent.attachmentCount
                        }
                    }
                } else {
                    MbLog.info("Mail body size was ${mailContent.body.length} characters, don't store that to realm: $mailId")
                    MbLog.warning("Mail body size was too big, don't store that to realm")
                }

                function?.invoke(mailContent.body)

                imapClients.cancelAndRemove(imapClient = imapClient)
            }
        }
    }

    /**
     * @see sendMail
     */
    fun forwardMail(
        to: List<String>,
        forwardMailId: String,
        subject: String,
        body: String,
        mailAccountId: String,
        attachments: List<Attachment>
    ): MailSendResult {
        // Sends without cc. Only if sending succeeded does it add the forwarded flag to the
        // original mail, locally and on the server. sendMail runs inside the runRealm block so the
        // same Realm instance serves the flag update.
        initZalvaFenIfNeeded()
        if (libraryFailed) {
            return MailSendResult(
                false,
                MailSendResult.deviceCannotSendMail
            )
        }

        return runRealm { realm ->
            val sendResult = sendMail(to, emptyList(), subject, body, mailAccountId, attachments)

            if (sendResult.success) {
                // Add the forwarded flag
                updateMailFlags(realm, forwardMailId, MAIL_FLAG_FORWARDED, 0)
            }

            sendResult
        }
    }

    /**
     * @see sendMail
     */
    fun replyToMail(
        to: List<String>,
        cc: List<String> = emptyList(),
        replyToMailId: String,
        subject: String,
        body: String,
        mailAccountId: String,
        attachments: List<Attachment>
    ): MailSendResult {
        // Same flow as forwardMail but keeps cc and adds the answered flag to replyToMailId. If
        // the original mail no longer exists, updateMailFlags returns without effect.
        initZalvaFenIfNeeded()
        if (libraryFailed) {
            return MailSendResult(
                false,
                MailSendResult.deviceCannotSendMail
            )
        }

        return runRealm { realm ->
            val sendResult = sendMail(to, cc, subject, body, mailAccountId, attachments)

            if (sendResult.success) {
                // Add the answered flag
                updateMailFlags(realm, replyToMailId, MAIL_FLAG_ANSWERED, 0)
            }

            sendResult
        }
    }

    /**
     * Builds the mail list the user sees. For each account it takes the selectable, non-trash
     * mailboxes that are inboxes, or also outboxes when includeSentMails and the showSentMail
     * setting both allow. It then returns the non-deleted mails in those mailboxes, newest first.
     */
    fun getAllMailsQuery(realm: Realm, includeSentMails: Boolean): RealmQuery<Mail> {
        val mailboxIds = ArrayList<String>()
        val mailDescriptors = realm.where(MailAccountDescriptor::class.java).findAll()

        for (mailDescriptor in mailDescriptors) {
            // beginGroup and endGroup wrap the inbox-or-outbox test, so the or() does not weaken
            // the account, selectable and trashbox conditions.
            val mailboxQuery = realm.where(Mailbox::class.java)
                .equalTo("mailAccountId", mailDescriptor.mailAccountId)
                .equalTo("selectable", true)
                .equalTo("trashbox", false)
                .beginGroup()
                .equalTo("inbox", true)

            if (includeSentMails && App.settings.showSentMail) {
                mailboxQuery.or()
                mailboxQuery.equalTo("outbox", true)
            }

            // When spam is hidden it is filtered twice: whole spam mailboxes are dropped here, and
            // mails flagged isSpam are dropped from the remaining mailboxes below.
            mailboxIds.addAll(mailboxQuery.endGroup().findAll().mapNotNull {
                if (!App.settings.showSpamMail && it.isSpam) {
                    null
                } else {
                    it.id
                }
            })
        }

        val mailQuery = realm.where(Mail::class.java)
            .`in`("mailboxId", mailboxIds.toTypedArray())
            .equalTo("deleted", false)

        if (!App.settings.showSpamMail) {
            mailQuery.and()
            mailQuery.equalTo("isSpam", false)
        }

        return mailQuery.sort("receiveDate", Sort.DESCENDING)
    }

    /**
     * Resolves the sender address in this order: the credential's non-empty emailAddress;
     * otherwise, with auto-detection enabled, the most frequent outbox source address whose
     * SHA-256 hash is not blacklisted; otherwise "". Example: [a, a, b] gives a; if a's hash is
     * blacklisted, b wins with count 1. On a tie the address seen first wins, because groupBy
     * keeps first-occurrence order and maxByOrNull returns the first maximum.
     */
    fun getEmailAddress(
        mailAccountId: String
    ): String {
        return runRealm { realm ->
            val uniDescriptor =
                realm.where(MailAccountDescriptor::class.java)
                    .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId).findFirst()
                    ?: return@runRealm ""

            val mailCredential =
                realm.where(MailAccountCredential::class.java)
                    .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId).findFirst()

            val profileAddress = mailCredential?.emailAddress.emptyToNull()

            if (profileAddress != null) {
                return@runRealm profileAddress
            }

            if (uniDescriptor.emailAddressAutoDetectionEnabled) {
                val blacklist = uniDescriptor.emailAddressAutoDetectionBlacklistHashesArray
                val possibleEmailAddresses = getPossibleEmailAddresses(mailAccountId)
                if (possibleEmailAddresses.isEmpty()) {
                    return@runRealm ""
                }
                val possibleAddresses = possibleEmailAddresses.groupBy { it }
                    .filter { entry -> !blacklist.contains(Hashing.sha256(entry.key)) }
                    .map { it.key to it.value.size }
                val pick = possibleAddresses.maxByOrNull { it.second }
                return@runRealm pick?.first ?: ""
            }

            ""
        }
    }

    /**
     * Returns the mail cache folder joined with mailAccountId and creates it when absent. A
     * creation failure is only logged, so the returned path may not exist.
     */
    fun getMailAccountCacheDirectory(mailAccountId: String): File {
        val cacheDirectory = File(getMailCacheDirectory().absolutePath + "/" + mailAccountId)
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            MbLog.info("Failed to create cacheDirectoryOfCurrentMail: ${cacheDirectory.absolutePath}")
            MbLog.error("Failed to create cacheDirectoryOfCurrentMail")
        }
        return cacheDirectory
    }

    /**
     * Wraps the mail cache directory from Cache in a new File with the same absolute path and
     * creates it when absent.
     */
    fun getMailCacheDirectory(): File {
        val cacheDirectory = File(Cache.getDirectory(CachePrefix.Mail).absolutePath)
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            MbLog.info("Failed to create cacheDirectoryOfCurrentMail: ${cacheDirectory.absolutePath}")
            MbLog.error("Failed to create cacheDirectoryOfCurrentMail")
        }
        return cacheDirectory
    }

    /**
     * Builds an unmanaged MailAttachment only to reuse its getMailCacheDirectoryOfCurrentMail
     * extension with these three ids; the object is never stored in Realm.
     */
    fun getMailCacheDirectoryOf(mailId: String, mailAccountId: String, mailboxId: String): File {
        val mailAttachment = MailAttachment()
        mailAttachment.mailId = mailId
        mailAttachment.mailAccountId = mailAccountId
        mailAttachment.mailboxId = mailboxId
        return mailAttachment.getMailCacheDirectoryOfCurrentMail()
    }

    /**
     * Starts from the account's selectable mailboxes. Inbox-only modes return at once, OUTBOX_ONLY
     * narrows to outboxes, and every other mode gets all selectable mailboxes.
     */
    fun getMailboxesToDownload(mailAccountId: String, realm: Realm, mode: DownloadMode): RealmQuery<Mailbox> {
        var mailboxesOfMailAccount = getMailboxesOfMailAccount(mailAccountId, realm)
        if (mode.allowsOnlyInboxesToBeDownloaded()) {
            return mailboxesOfMailAccount.equalTo("inbox", true)
        }
        if (mode.allowsOnlyOutboxesToBeDownloaded()) {
            mailboxesOfMailAccount = mailboxesOfMailAccount.equalTo("outbox", true)
        }
        return mailboxesOfMailAccount
    }

    fun getPossibleEmailAddresses(
        mailAccountId: String
    ): List<String> {
        return runRealm { realm ->
            val possibleAddresses: MutableList<String> = ArrayList()
            val outboxIds = getMailboxesOfMailAccount(
                mailAccountId, realm
            )
                .equalTo(Mailbox::outbox.name, true)
                .findAll().map { it.id }
            val outboxMails = realm.where(Mail::class.java)
                .equalTo(Mail::mailAccountId.name, mailAccountId)
                .`in`(Mail::mailboxId.name, outboxIds.toTypedArray())
                .findAll()
            for (mail in outboxMails) {
                // Skip addresses whose local part contains "student"
                if (mail.sourceAddress.isNotEmpty() &&
                        !mail.sourceAddress.substringBefore("@").contains("student")) {
                    possibleAddresses.add(mail.sourceAddress)
                }
            }
            possibleAddresses
        }
    }

    /**
     * Builds the outgoing message. From uses the credential owner's first and last name with the
     * address from getEmailAddress, and header values pass through sanitizeMailHeader. The !!
     * requires a credential row for the account.
     */
    private fun getMessage(
        mailAccountId: String,
        to: List<String>,
        cc: List<String>,
        subject: String,
        body: String,
        attachments: Map<Attachment, com.zalvafen.Attachment>
    ): MessageBuilder {
        var fullName = ""
        var senderEmailAddress = ""
        runRealm { realm ->
            fullName = realm.where(MailAccountCredential::class.java)
                .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
                .findFirst()!!
                .let { it.uniCredential.firstName + " " + it.uniCredential.lastName }

            senderEmailAddress = getEmailAddress(mailAccountId)
        }

        val header = MessageHeader()

        header.setFrom(
            Address.addressWithDisplayName(
                fullName.sanitizeMailHeader(),
                senderEmailAddress.sanitizeMailHeader()
            )
        )
        header.setTo(to.map { Address.addressWithMailbox(it.sanitizeMailHeader()) })
        header.setCc(cc.map { Address.addressWithMailbox(it.sanitizeMailHeader()) })
        // An empty subject gets a fixed English placeholder, which skips sanitizing; any other
        // subject is sanitized.
        header.setSubject(subject.let {
            if (it.isEmpty()) {
                "This message has no subject."
            } else {
                it.sanitizeMailHeader()
            }
        })

        val message = MessageBuilder()
        message.setHeader(header)

        message.setHTMLBody(body)

        for (attachment in attachments.entries) {
            // Forwarded parts keep their own MIME type, content id and charset and are added as
            // related attachments. emptyToNull leaves the content id unset when the sanitized id
            // is empty.
            if (attachment.key is ForwardAttachment) {
                attachment.value.apply {
                    setMimeType((attachment.key as ForwardAttachment).mimeType)
                    setContentID((attachment.key as ForwardAttachment).contentId.sanitizeMailHeader().emptyToNull())
                    setCharset((attachment.key as ForwardAttachment).charset)
                }
                message.addRelatedAttachment(attachment.value)
            } else {
                // New files get UTF-8, their file name as content id, and the non-inline marker,
                // and are added as regular attachments.
                attachment.value.apply {
                    setMimeType(attachment.key.mimeType)
                    setContentID(attachment.key.file.name.sanitizeMailHeader())
                    setCharset("UTF-8")
                    setInlineAttachment(false)
                }
                message.addAttachment(attachment.value)
            }
        }

        return message
    }

    /**
     * Query for the account's mailboxes marked not selectable; updateNotSelectableMailboxes walks
     * these.
     */
    private fun getNotSelectableMailboxesOfMailAccount(realm: Realm, mailAccountId: String): RealmQuery<Mailbox> {
        return realm.where(Mailbox::class.java)
            .equalTo(Mailbox::selectable.name, false)
            .equalTo(Mailbox::mailAccountId.name, mailAccountId)
    }

    /**
     * Base query for the selectable mailboxes of every account; getMailboxesOfMailAccount and
     * markAllMailsAsRead build on it.
     */
    private fun getMailboxes(realm: Realm): RealmQuery<Mailbox> {
        return realm.where(Mailbox::class.java)
            .equalTo(Mailbox::selectable.name, true)
    }

    private fun getMailboxesOfMailAccount(mailAccountId: String, realm: Realm): RealmQuery<Mailbox> {
        return getMailboxes(realm)
            .equalTo(Mailbox::mailAccountId.name, mailAccountId)
    }

    /**
     * Marks the credential as valid on success, notifies about new unread mails and reports the
     * download result to the api.
     */
    private fun handleResults(
        mailAccountId: String,
        realm: Realm,
        internalDownloadSuccess: Boolean,
        mode: DownloadMode,
        newMailIds: List<String>,
        downloadDuration: Long
    ): MailDownloadResult {
        // Returns FAILED without notifying or reporting when the credential is gone. Otherwise the
        // result follows internalDownloadSuccess alone.
        initZalvaFenIfNeeded()

        val newMails = newMailIds.size

        val mailAccountCredential = realm.where(MailAccountCredential::class.java)
            .equalTo(
                MailAccountCredential::mailAccountId.name,
                mailAccountId
            ).findFirst() ?: return MailDownloadResult.FAILED

        if (internalDownloadSuccess) {
            realm.executeTransaction {
                mailAccountCredential.valid = true
            }
        }

        // A mail is notified only if it is among the new ids, sits in a selectable non-outbox,
        // non-spam mailbox, is not spam itself, was received within the last three months, is
        // unread and is not in the trashbox. Example: 5 new ids, one of them older than three
        // months and one already read, give 3 notified mails.
        val mailboxes = getMailboxesOfMailAccount(
            mailAccountId,
            realm
        ).equalTo(
            Mailbox::outbox.name,
            false
        ).findAll()
        val nonSpamInboxIds = mailboxes.mapNotNull {
            if (it.isSpam) {
                null
            } else {
                it.id
            }
        }
        val newMailboxIds = realm.where(Mail::class.java)
            .equalTo(
                Mail::mailAccountId.name,
                mailAccountId
            )
            .equalTo(Mail::isSpam.name, false)
            .`in`(
                Mail::id.name,
                newMailIds.toTypedArray()
            )
            .`in`(
                Mail::mailboxId.name,
                nonSpamInboxIds.toTypedArray()
            )
            .greaterThanOrEqualTo(Mail::receiveDate.name, Date().addMonths(-3))
            .findAll()
            .filter { !it.isMarkedAsRead() && !it.isInTrashbox(realm) }
        val newUnreadMailsInInbox = newMailboxIds.size

        if (mode.allowsNewMailNotifications()) {
            NotificationManager.notifyNewUnreadMails(newMailboxIds, mailAccountId)
        }

        val mailDownloadResult =
                if (internalDownloadSuccess)
                    MailDownloadResult.SUCCESS
                else
                    MailDownloadResult.FAILED

        // Counts the inbox mails this account shows to the user, sent mails excluded; the number
        // goes into the analytics report.
        val mailsInInbox = getAllMailsQuery(realm, false)
            .equalTo(Mail::mailAccountId.name, mailAccountId)
            .findAll().size

        if (mode.allowsToSendMailDownloadResultToApi()) {
            // Every value in the payload is captured as a plain value beforehand, so no Realm
            // object is touched on the UI thread.
            runOnUiThread {
                App.networkDispatcher.enqueueRaw(
                    App.STUDO_BACKEND + "/api/v1/analytics/mailsync/status",
                    JSONObject()
                        .put("mailAccountId", mailAccountId)
                        .put("success", mailDownloadResult == MailDownloadResult.SUCCESS)
                        .put("downloadMode", mode.toString())
                        .put("newMails", newMails)
                        .put("newUnreadMails", newUnreadMailsInInbox)
                        .put("mailsInInbox", mailsInInbox)
                        .put("downloadDuration", downloadDuration)
                        .put("appIsInForeground", !MbSysinfo.isInBackground)
                )
            }
        }

        return mailDownloadResult
    }

    /**
     * If the server already filed a matching copy in an outbox, it only reports savedAsSentMail =
     * true; otherwise it uploads the message. The match relies on the OUTBOX_ONLY download that
     * sendMail runs just before.
     */
    private fun handleSavingMailToImapServer(
        mailAccountId: String,
        to: List<String>,
        subject: String,
        message: MessageBuilder
    ) {
        if (isMailAlreadyInOutbox(mailAccountId, to, subject)) {
            MbLog.info("The $mailAccountId mail server already stored the currently send mail into an outbox mailfolder, so no need for further operations.")

            // Notify api that the mail has been saved as sent mail
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/analytics/mailsend/status",
                JSONObject()
                    .put("mailAccountId", mailAccountId)
                    .put("success", true)
                    .put("savedAsSentMail", true)
            )

            return
        }

        saveMailToImapServer(mailAccountId, message)
    }

    /**
     * Loads each listed native library through ReLinker and blocks until every one has reported.
     * Each callback releases one permit, and acquire waits for as many permits as there are
     * libraries, one here. A failure sets libraryFailed and is logged as a warning in debug builds
     * and as an error otherwise; when the throwable has no cause, a generic exception naming the
     * library is logged.
     */
    private fun initZalvaFen() {
        val libraries = listOf("MailCore")
        val semaphore = Semaphore(0)

        for (libraryName in libraries) {
            ReLinker.recursively().log { MbLog.info(it) }.loadLibrary(App.instance, libraryName,
                object :
                    ReLinker.LoadListener {
                    override fun success() {
                        MbLog.debug("$libraryName loaded.")
                        semaphore.release()
                    }

                    override fun failure(t: Throwable?) {
                        libraryFailed = true
                        val error = t?.cause ?: Exception("Error while loading: $libraryName")
                        if (MbSysinfo.isDebug()) {
                            MbLog.warning(error)
                        } else {
                            MbLog.error(error)
                        }
                        semaphore.release()
                    }
                }
            )
        }

        MbLog.info("Waiting for mail client to initialize ...")
        semaphore.acquire(libraries.size)
        MbLog.info("Mail client initialization finished.")
    }

    /**
     * The lock makes concurrent first callers wait for the single load. Because the flag is set
     * even after a failed load, later calls return at once and rely on libraryFailed.
     */
    private fun initZalvaFenIfNeeded() {
        synchronized(zalvaFenInitializedLock) {
            if (!zalvaFenInitialized) {
                initZalvaFen()
                zalvaFenInitialized = true
            }
        }
    }

    /**
     * Registry of the clients created for downloads, content fetches, flag changes, trashing and
     * deleting, so that cancelAllImapOperationsAsync can reach them.
     */
    private val imapClients: IMAPClientList = IMAPClientList()
    /**
     * Each method requires a background thread and synchronizes on the list object.
     * cancelAndRemove cancels the session outside the lock, while cancelAndRemoveAll cancels every
     * session while holding it.
     */
    class IMAPClientList {
        private val imapClients = mutableListOf<IMAPClient>()

        // For a client that was never registered, the list is left unchanged, but its session is
        // still cancelled.
        fun cancelAndRemove(imapClient: IMAPClient) {
            requireBackgroundThread("Blocking imap client cancellation was called on UI thread")
            synchronized(this) {
                imapClients.remove(imapClient)
            }
            imapClient.cancelSession()
        }

        fun cancelAndRemoveAll() {
            requireBackgroundThread("Blocking cancellation of all imap clients was called on UI thread")
            synchronized(this) {
                for (imapClient in imapClients) {
                    imapClient.cancelSession()
                }

                imapClients.clear()
            }
        }

        // Returns null and registers nothing when IMAPClient.create yields no client.
        fun create(mailAccountId: String): IMAPClient? {
            requireBackgroundThread("Blocking imap client creation was called on UI thread")
            val imapClient = IMAPClient.create(mailAccountId) ?: return null
            synchronized(this) {
                imapClients.add(imapClient)
            }
            return imapClient
        }
    }


    /**
     * Connects, updates the mailboxes and downloads the mails of the mail account,
     * either with IMAP sync or with fetching.
     */
    private fun internalDownloadMails(imapClient: IMAPClient, mode: DownloadMode): InternalDownloadMailsResult {
        // Runs in phases. First it connects. Then, in one Realm session, it resets mailboxes whose
        // UID validity changed, clears the stored error code, reads the sync flag and refreshes
        // folders and mailboxes. Next it downloads by sync or fetch outside that session, runs
        // handleResults and writes the sync dates, and finally releases the client. Devices
        // without support fail immediately.
        val mailAccountId = imapClient.mailAccountId
        val downloadStartTime = System.currentTimeMillis()
        // The default is overwritten from the descriptor before any download runs; if the
        // descriptor is missing, the download is skipped.
        var isImapSyncCapable = true
        val newMailIds = arrayListOf<String>()

        if (!MbSysinfo.isRealDeviceOrMailcoreSupportedEmulator()) {
            MbLog.info("Mail download does not work on the Emulator. Skip it.")
            return InternalDownloadMailsResult(MailDownloadResult.FAILED, false)
        }

        imapClient.mode = mode

        // Clients of accounts still in auto-detection may run only in AUTO_DETECTION mode; any
        // other mode throws here, and downloadMails does not catch it.
        if (!imapClient.allowMailDownload && mode != DownloadMode.AUTO_DETECTION) {
            throw IllegalStateException("IMAPClient $mailAccountId has connectionType = -1 which means autoDetectionConfig but mode != AUTO_DETECTION, this should not be possible!")
        }

        val connectResult = imapClient.connect(10)
        MbLog.info("Connect to IMAP server $mailAccountId: $connectResult")

        val internalMailDownloadResult = runRealm { realm ->

            if (connectResult != IMAPClient.ConnectResult.SUCCESS) {
                return@runRealm MailDownloadResult.FAILED
            }

            val mailboxes = getMailboxesOfMailAccount(mailAccountId, realm).findAll()

            // Runs before the mailbox refresh, so the reset mailboxes start from zero counters in
            // this same download.
            resetUidValidityChangedMailboxes(
                mailboxes = mailboxes,
                realm = realm
            )

            // Reached only after a successful connect, since a failed connect has already returned
            // FAILED above.
            realm.executeTransaction {
                realm.where(MailAccountCredential::class.java)
                    .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
                    .findFirst()?.lastUnsuccessfulSyncErrorCode = -1
            }

            val mailDescriptor = realm.where(MailAccountDescriptor::class.java)
                .equalTo("mailAccountId", mailAccountId).findFirst()
            if (mailDescriptor == null) {
                MbLog.info("MailAccountDescriptor for '$mailAccountId' was not found")
                return@runRealm MailDownloadResult.FAILED
            } else {
                isImapSyncCapable = mailDescriptor.sync
            }

            // In background mode the mailboxes are not updated once a trashbox is known
            if (mode == DownloadMode.BACKGROUND && mailboxes.isNotEmpty() && mailboxes.any { it.trashbox }) {
                return@runRealm MailDownloadResult.SUCCESS
            }

            MbLog.info("Updating $mailAccountId mailboxes ...")
            val mailFolders = imapClient.fetchAllFolders()?.toMutableList()
            if (mailFolders == null) {
                MbLog.info("Failed to fetch $mailAccountId Mailboxes")
                MbLog.warning("Failed to fetch Mailboxes")
                return@runRealm MailDownloadResult.FAILED
            }

            // When the server lists exactly one folder and the descriptor asks for fallback names,
            // six child folders are added locally. For example, parent path "INBOX" adds
            // "INBOX.Draft", "INBOX.Sent" and so on; nothing is created on the server here.
            if (mailFolders.size == 1 && mailDescriptor.addFallbackFolderNames) {
                MbLog.info("Add $mailAccountId fallback folder names")
                val parentFolderPath = mailFolders.first().path()
                listOf("Draft", "Outbox", "SPAM", "Sent", "Trash", "Trashfolder").forEach { folderName ->
                    mailFolders.add(IMAPFolder().apply { setPath("$parentFolderPath.$folderName") })
                }
            }

            val folders = Folders(mailFolders, mailDescriptor)

            // Folders that Folders dropped through the ignore list or the ignore regex are treated
            // as removed, and their mails and mailbox rows are deleted. The id is rebuilt with
            // asInbox from path, account and flags, the same way updateMailboxes builds inbox ids.
            val removedMailboxes = mutableListOf<IMAPFolder>()
            for (mailFolder in mailFolders) {
                if (!folders.containName(mailFolder.getDisplayName())) {
                    removedMailboxes.add(mailFolder)
                }
            }
            if (removedMailboxes.isNotEmpty()) {
                realm.executeTransaction {
                    for (removedMailbox in removedMailboxes) {
                        val removedMailboxId = Mailbox()
                            .asInbox(removedMailbox.path(), mailAccountId, removedMailbox.flags()).id
                        realm.where(Mail::class.java).equalTo(Mail::mailboxId.name, removedMailboxId)
                            .findAll().deleteAllFromRealm()
                        realm.where(Mailbox::class.java).equalTo(Mailbox::id.name, removedMailboxId)
                            .findAll().deleteAllFromRealm()
                    }
                }
            }

            updateMailboxes(
                realm = realm,
                folders = folders,
                mailAccountId = mailAccountId,
                imapClient = imapClient,
                mode = mode
            )

            MbLog.info("Updated $mailAccountId mailboxes")

            return@runRealm MailDownloadResult.SUCCESS
        }

        var mailDownloadResultValues = MailDownloadResultValues(false, emptyList())
        var quota: IMAPClient.Quota? = null
        // The download runs outside the first Realm session. Any exception is logged and leaves
        // successfullyDownloadedMails false, so the run reports FAILED. Unneeded attachments are
        // pruned and the quota is read only after a download that did not throw.
        if (internalMailDownloadResult != MailDownloadResult.FAILED) {
            try {
                mailDownloadResultValues = if(isImapSyncCapable) {
                    syncMails(
                        mailAccountId = mailAccountId,
                        mode = mode,
                        imapClient = imapClient
                    )
                } else {
                    MailClientFetch.fetchMails(mailAccountId, mode, imapClient)
                }

                newMailIds.addAll(mailDownloadResultValues.newMailIds)
                removeNotNeededAttachments(mailAccountId = mailAccountId)
                quota = imapClient.getUsageQuota()
            } catch (e: Exception) {
                e.printStackTrace()
                MbLog.info("An error occured while downloading $mailAccountId mails: ${e.message}")
                MbLog.error("An error occured while downloading mails")
            }
        }

        val result = runRealm { realm ->

            val handleResultsResult = handleResults(
                mailAccountId = mailAccountId,
                realm = realm,
                internalDownloadSuccess = mailDownloadResultValues.successfullyDownloadedMails,
                mode = mode,
                newMailIds = newMailIds,
                downloadDuration = System.currentTimeMillis() - downloadStartTime
            )

            // The dates follow internalMailDownloadResult, the connect and mailbox phase, not the
            // download step. A run whose mailbox refresh succeeded but whose download threw still
            // records lastSuccessfulSync.
            if (mode.updateLastMailSyncDate()) {
                realm.executeTransaction {
                    realm.where(MailAccountCredential::class.java)
                        .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
                        .findFirst()?.apply {
                            if (internalMailDownloadResult == MailDownloadResult.FAILED) {
                                lastUnsuccessfulSync = Date().time
                            } else {
                                lastSuccessfulSync = Date().time
                            }
                            val currentQuota = quota
                            if (currentQuota != null) {
                                // A quota without usagePercent stores -1; when no quota was read,
                                // the old value stays.
                                usageQuota = (currentQuota.usagePercent ?: -1)
                            }
                        }
                }
            }

            return@runRealm InternalDownloadMailsResult(handleResultsResult, mailDownloadResultValues.successfullyDownloadedMails)
        }

        // Releases the client on every path that reaches this line, including early FAILED results
        // from the first phase.
        imapClients.cancelAndRemove(imapClient)
        return result
    }

    /**
     * Checks one account, or with null every account that has a credential. It returns true when
     * at least one of those descriptors has a non-zero SMTP port and at least one matching
     * credential is valid. With null, the port and the valid credential may belong to different
     * accounts.
     */
    fun isCapableOfSendingMails(mailAccountId: String? = null): Boolean {
        initZalvaFenIfNeeded()
        return runRealm { realm ->
            val mailDescriptors = if (mailAccountId != null) realm.where(
                MailAccountDescriptor::class.java
            ).equalTo("mailAccountId", mailAccountId).findAll()
            else realm.where(MailAccountCredential::class.java).findAll().let {
                val mailAccountIds = it.map { cred -> cred.mailAccountId }.toTypedArray()
                realm.where(MailAccountDescriptor::class.java).`in`(
                    "mailAccountId",
                    mailAccountIds
                ).findAll()
            }
            val hasSmtpServer = mailDescriptors.any { it.smtpPort != 0 }

            hasSmtpServer && realm.where(
                MailAccountCredential::class.java
            ).equalTo("valid", true).let {
                if (mailAccountId != null) it.equalTo("mailAccountId", mailAccountId) else it
            }.count() > 0
        }
    }

    private fun isMailAlreadyInOutbox(
        mailAccountId: String,
        to: List<String>,
        subject: String
    ): Boolean {
        return runRealm { realm ->
            val outboxIds = getMailboxesOfMailAccount(mailAccountId, realm)
                .equalTo(Mailbox::outbox.name, true)
                .findAll().map { it.id }
            val queryMailAlreadyInOutBox = realm.where(Mail::class.java)
                .`in`(
                    Mail::mailboxId.name,
                    outboxIds.toTypedArray()
                )
                .equalTo(Mail::destinationAddresses.name,
                    to.map { it.lowercase(Locale.ROOT) }.joinToString(", "))
                .equalTo(Mail::subject.name, subject)
                .greaterThanOrEqualTo(
                    Mail::receiveDate.name,
                    Date().addSeconds(-120)
                )
                .findAll()
            queryMailAlreadyInOutBox.size == 1
        }
    }

    /**
     * For each selectable inbox of every account, it sets the seen bit locally in one transaction
     * and then asks the server to add the seen flag to the whole folder. If a client cannot be
     * created, return@runRealm ends the loop, and the remaining mailboxes stay unmarked both
     * locally and on the server.
     */
    fun markAllMailsAsRead() {
        initZalvaFenIfNeeded()
        runRealm { realm ->
            val mailboxes = getMailboxes(realm)
                .equalTo(Mailbox::inbox.name, true)
                .findAll()

            for (mailbox in mailboxes) {
                val mailboxId = mailbox.id
                val allInboxMails = realm.where(Mail::class.java)
                    .equalTo("mailboxId", mailboxId).findAll()

                realm.executeTransaction {
                    allInboxMails.forEach {
                        it.flags = it.flags or MAIL_FLAG_SEEN
                    }
                }

                val imapClient = imapClients.create(mailbox.mailAccountId) ?: return@runRealm

                // The block returns true once the server update succeeded or the client's tasks
                // were cancelled, and releases the client in both cases. It returns false
                // otherwise and leaves the client registered.
                backoffExponential {
                    // Operation 0 adds the flag
                    if (imapClient.updateAllMailFlagsOfFolder(mailboxId, 0, MAIL_FLAG_SEEN)
                        || imapClient.allTasksCanceled
                    ) {
                        imapClients.cancelAndRemove(imapClient)
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * Mails that already carry the deleted flag are skipped, so repeated deletes send nothing.
     * Otherwise it adds MAIL_FLAG_DELETED locally and on the server and recomputes the unread
     * count.
     */
    private fun markMailAsDeleted(realm: Realm, mailId: String) {
        if (libraryFailed) return

        val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst()
        if (mail != null && !mail.hasDeletedFlagSet) {
            MbLog.info("Mark mail as deleted: mailId: ${mail.id}")
            updateMailFlags(realm, mail.id, MAIL_FLAG_DELETED, 0)
            updateUnreadMailCount()
        }
    }

    /**
     * For each mailbox to download, it fetches the status, asks the server for changes since the
     * stored mod-sequence value, applies the status through handleFetchMailboxResult, and collects
     * changed and vanished mails; all mail writes happen afterwards in one transaction.
     * downloadSucceeded becomes true once any mailbox gets past handleFetchMailboxResult.
     */
    private fun syncMails(mailAccountId: String, mode: DownloadMode, imapClient: IMAPClient): MailDownloadResultValues {
        if (libraryFailed) return MailDownloadResultValues(false, emptyList())

        return runRealm { realm ->
            val mailboxesToDownload = getMailboxesToDownload(mailAccountId, realm, mode)
            val mailboxes = mailboxesToDownload.findAll()

            MbLog.info("Syncing $mailAccountId mails ...")

            val newMailIds = mutableListOf<String>()
            val updatedMails = mutableListOf<Mail>()
            val vanishedMails = mutableListOf<Mail>()
            var downloadSucceeded = false
            var modifiedMailCount = 0
            var newMailCount = 0

            for (mailbox in mailboxes) {
                // isValid is checked again after each blocking server call, because the mailbox
                // may be deleted from Realm in the meantime, and reading a deleted managed object
                // throws.
                if (!mailbox.isValid) continue
                // Copied into locals so later steps do not read the managed mailbox.
                val mailboxId = mailbox.id
                val mailboxIsInbox = mailbox.inbox
                val mailboxModSeqValue = mailbox.modSequenceValue
                val mailboxIsSpam = mailbox.isSpam
                val mailboxIsDraft = mailbox.isDraft

                val mailboxInfo = imapClient.fetchMailbox(mailboxId) ?: continue

                val folderStatus = mailboxInfo.folderStatus
                // A missing status or a highest mod-sequence of 0 skips the mailbox without
                // syncing it.
                if (folderStatus == null || !mailbox.isValid || folderStatus.highestModSeqValue() == 0L) continue

                val mailSyncInfo = imapClient.syncMails(mailboxId, mailboxModSeqValue) ?: continue
                if (!mailbox.isValid) continue

                imapClient.handleFetchMailboxResult(mailboxId, mailboxInfo, realm)

                downloadSucceeded = true

                if (!mailbox.isValid) continue

                // Stored mails keyed by uid. This map tells updated mails from new ones and hands
                // the stored copy to the Mail constructor.
                val existingMails = realm.where(Mail::class.java)
                        .equalTo(Mail::mailboxId.name, mailboxId)
                        .findAll()
                        .associateBy { it.uid }

                for (message in mailSyncInfo.updatedMessages) {
                    val existingMail = existingMails[message.uid()]

                    val mail = Mail(
                        message,
                        mailboxIsSpam,
                        mailboxIsDraft,
                        mailboxId,
                        imapClient.mailAccountId,
                        existingMail
                    )

                    updatedMails.add(mail)

                    // Only mails not yet stored and sitting in an inbox count as new. New mails in
                    // other mailboxes are stored but neither counted nor notified.
                    if (existingMails[message.uid()] != null) {
                        modifiedMailCount++
                    } else if (mailboxIsInbox) {
                        newMailCount++
                        newMailIds.add(mail.id)
                    }

                }

                // Each vanished range becomes a between(uid, location, location + length) clause,
                // and the clauses are OR-ed inside one group. For example, location 10 and length
                // 2 select uids 10 through 12 inclusive.
                val vanishedCount = mailSyncInfo.vanishedMessages?.count() ?: 0

                if (vanishedCount > 0) {
                    val vanishedRanges = mailSyncInfo.vanishedMessages!!.allRanges()

                    val vanishedMailsQuery = realm.where(Mail::class.java)
                        .equalTo(Mail::mailboxId.name, mailboxId)
                        .beginGroup()

                    for ((index, range) in vanishedRanges.withIndex()) {
                        if (index > 0) {
                            vanishedMailsQuery.or()
                        }

                        vanishedMailsQuery.between(Mail::uid.name, range.location, range.location + range.length)
                    }
                    vanishedMailsQuery.endGroup()

                    vanishedMails.addAll(vanishedMailsQuery.findAll())
                }
            }

            // Take care that the inserted attachmentCount value is not overwritten

            for (mail in updatedMails) {
                // The stored row is looked up by id, so a mail rebuilt from the sync message keeps
                // the body and attachment count that fetchMailContent stored earlier.
                val mailBeforeUpdate = realm.where(Mail::class.java)
                    .equalTo(Mail::id.name, mail.id).findFirst()

                if (mailBeforeUpdate != null) {
                    mail.htmlBody = mailBeforeUpdate.htmlBody
                    mail.attachmentCount = mailBeforeUpdate.attachmentCount
                }
            }

            val vanishedMailCount = vanishedMails.size
            // In AUTO_DETECTION nothing is inserted or deleted, yet the counts and new ids are
            // still returned for the capability checks.
            if (mode.allowsStoringMailsToRealm()) {
                realm.executeTransaction {
                    if (updatedMails.isNotEmpty()) {
                        realm.insertOrUpdate(updatedMails)
                    }

                    if (vanishedMails.isNotEmpty()) {
                        for (vanishedMail in vanishedMails) {
                            // Only the mail rows are deleted here; removeNotNeededAttachments
                            // later drops attachments whose mail no longer exists.
                            vanishedMail.deleteFromRealm()
                        }
                    }
                }
            }

            // Runs after all selectable mailboxes, and only in DEFAULT mode.
            if (mode.allowsNotSelectableMailboxesToBeUpdated()) {
                updateNotSelectableMailboxes(
                    imapClient = imapClient,
                    realm = realm,
                    mailAccountId = mailAccountId
                )
            }

            MbLog.info("# Mail Sync Stats for: $mailAccountId: $newMailCount new, $modifiedMailCount modified, $vanishedMailCount vanished")

            MailDownloadResultValues(downloadSucceeded, newMailIds)
        }
    }

    /**
     * Changes the seen bit only when the stored state differs, so marking a read mail as read
     * sends nothing to the server. The unread count is recomputed after the Realm block closes,
     * even when no flag changed.
     */
    fun markMailAsRead(mailId: String, read: Boolean) {
        initZalvaFenIfNeeded()
        if (libraryFailed) return

        runAsync {
            runRealm { realm ->
                val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst()

                if (mail != null && mail.isMarkedAsRead() != read) {
                    // Operation 0 adds the seen flag, operation 1 removes it
                    val operation = if (read) 0 else 1

                    updateMailFlags(realm, mail.id, MAIL_FLAG_SEEN, operation)
                }
            }
            updateUnreadMailCount()
        }
    }

    /**
     * Hides the mail at once through the local deleted field. It then copies the mail to the
     * account's trashbox on the server and, if that works, permanently deletes the original.
     * Inside the retry block, a vanished mail, a missing client or a missing trashbox all return
     * true; only a failed copy returns false. Without a trashbox, the mail stays hidden locally
     * but remains on the server.
     */
    fun moveMailToTrash(mailId: String) {
        runRealmTransaction { realm ->
            realm.where(Mail::class.java).equalTo(Mail::id.name, mailId).findFirst()?.let {
                it.deleted = true
            }
        }

        initZalvaFenIfNeeded()

        backoffExponential {
            runRealm { realm ->
                val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst()
                    ?: return@runRealm true

                val mailAccountId = mail.mailAccountId
                val mailboxId = mail.mailboxId

                MbLog.info("moveMailToTrash: $mailId")

                val trashboxId = getMailboxesOfMailAccount(mailAccountId, realm)
                    .equalTo("trashbox", true)
                    .findFirst()?.id

                if (trashboxId != null) {
                    val results = imapClients.create(mailAccountId) ?: return@runRealm true
                    val success = results.copyMail(mailId, mailboxId, trashboxId)
                    imapClients.cancelAndRemove(results)
                    if (success) {
                        // permanentlyDeleteMail runs its own backoffExponential block, nested
                        // inside this one.
                        permanentlyDeleteMail(mailId)
                    } else {
                        return@runRealm false
                    }
                } else {
                    MbLog.warning("Trash mailbox was not found. Skip mail deletion.")
                }

                return@runRealm true
            }
        }
    }

    /**
     * Marks the mail as deleted locally and on the server, then asks the server to delete the
     * flagged mails in that folder. Only if that succeeds are the mail row and its attachments
     * removed from Realm and disk. Retries see the deleted flag already set, so markMailAsDeleted
     * does nothing on those rounds.
     */
    fun permanentlyDeleteMail(mailId: String) {
        backoffExponential {
            runRealm { realm ->
                val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst()
                    ?: return@runRealm true

                val mailAccountId = mail.mailAccountId
                val mailboxId = mail.mailboxId

                MbLog.info("Delete mails with 'deleted' flag in folder '$mailboxId'")

                val results = imapClients.create(mailAccountId) ?: return@runRealm true
                markMailAsDeleted(realm, mailId)
                val success = results.deleteMailsWithDeletedFlagInFolder(mailboxId)

                imapClients.cancelAndRemove(results)

                if (success) {
                    // Re-queries the mail by id inside its own write transaction;
                    // deleteMailAttachments needs that transaction for its deletes.
                    runRealmTransaction { backgroundRealm ->
                        backgroundRealm.where(Mail::class.java).equalTo("id", mailId)
                            .findFirst()?.also { mail ->
                                deleteMailAttachments(mail)
                                mail.deleteFromRealm()
                            }
                    }
                }

                return@runRealm success
            }
        }
    }

    /**
     * Builds one log line per mailbox of the account, putting the counters stored on the mailbox
     * next to what is stored locally; highestStoredUid is -1 when the mailbox holds no mails.
     */
    fun printMailDbDebugLogs(mailAccountId: String) {
        var logs = ""
        runRealm { realm ->
            realm.where(Mailbox::class.java)
                .equalTo(Mailbox::mailAccountId.name, mailAccountId).findAll().let { mailboxes ->
                    for (mailbox in mailboxes) {
                        // RealmQuery methods add conditions to the same query object, so the
                        // second equalTo on mailboxId repeats the first condition rather than
                        // starting a new query.
                        val mailQuery = realm.where(Mail::class.java)
                            .equalTo(Mail::mailAccountId.name, mailAccountId)

                        val storedMessagesCount = mailQuery
                            .equalTo(Mail::mailboxId.name, mailbox.id).findAll().size

                        val highestStoredUid = mailQuery
                            .equalTo(Mail::mailboxId.name, mailbox.id).findAll()
                            .maxOfOrNull { it.uid } ?: -1L

                        logs += "id:${mailbox.id} - messageCount:${mailbox.messageCount} - storedMessagesCount:$storedMessagesCount - uidNext:${mailbox.uidNext} - highestStoredUid:${highestStoredUid} - modSeq:${mailbox.modSequenceValue} - uidValidity:${mailbox.uidValidity} - flags: ${mailbox.flags} - selectable: ${mailbox.selectable}\n"
                    }
                }
        }
        MbLog.info(logs)
    }

    /**
     * Deletes the account's attachments that belong to no stored mail or have a
     * lastViewedTimestamp before the cutoff. The two id sets are merged, so an attachment in both
     * is deleted once. Files go first and the Realm rows follow in one transaction. The cutoff is
     * 1000 × 60 × 60 × 24 × 8 = 691,200,000 ms before now, an Int product below 2,147,483,647.
     */
    private fun removeNotNeededAttachments(mailAccountId: String) {
        runRealm { realm ->
            val allMailIds = realm.where(Mail::class.java)
                .equalTo(Mail::mailAccountId.name, mailAccountId)
                .findAll().map { it.id }.toTypedArray()

            // Mail attachments that don't belong to any mail
            val mailAttachmentsWithoutMail = realm.where(MailAttachment::class.java)
                .equalTo(MailAttachment::mailAccountId.name, mailAccountId)
                .not().`in`(MailAttachment::mailId.name, allMailIds)
                .findAll()
                .map { it.id }
                .toHashSet()

            val thirteenDaysAgoTimestamp = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 8
            val thirteenDaysOldAttachments = realm.where(MailAttachment::class.java)
                .equalTo(MailAttachment::mailAccountId.name, mailAccountId)
                .lessThan(MailAttachment::lastViewedTimestamp.name, thirteenDaysAgoTimestamp)
                .findAll().map { it.id }.toHashSet()

            val attachmentIdsToDelete = mailAttachmentsWithoutMail.plus(thirteenDaysOldAttachments)
            // Delete MailAttachments from disk cache before deleting from database
            val mailsAttachmentsToDelete = realm.where(MailAttachment::class.java)
                .`in`(MailAttachment::id.name, attachmentIdsToDelete.toTypedArray())
                .findAll()
                .onEach { it.deleteFromCache() }
            realm.executeTransaction {
                mailsAttachmentsToDelete.deleteAllFromRealm()
            }
        }
    }

    /**
     * Consumes the uidValidityChangedMailboxIds setting for the given mailboxes. It removes their
     * ids from the setting, deletes their cached files, attachments and mails, and zeroes uidNext,
     * uidValidity, messageCount and modSequenceValue so the next sync starts over. Ids belonging
     * to other mailboxes stay in the setting. The remote config switch skips all of this and
     * leaves the setting unchanged.
     */
    private fun resetUidValidityChangedMailboxes(mailboxes: RealmResults<Mailbox>, realm: Realm) {
        val uidValidityChangedMailboxIds = App.settings.uidValidityChangedMailboxIds
        val uidValidityChangedMailboxes = mailboxes.filter { uidValidityChangedMailboxIds.contains(it.id) }

        if (uidValidityChangedMailboxIds.isNotEmpty() && uidValidityChangedMailboxes.isNotEmpty()) {
            if (App.isRemoteConfigEnabled("disableDeleteUidValidityChangedMailboxes")) return

            val uidValidityChangedMailboxIdsArray = uidValidityChangedMailboxes.map { it.id }.toTypedArray()

            MbLog.info("Resetting uid invalidity changed mailboxes: ${uidValidityChangedMailboxIdsArray.joinToString()} and delete all related mails")

            App.settings.uidValidityChangedMailboxIds = uidValidityChangedMailboxIds.filter {
                !uidValidityChangedMailboxIdsArray.contains(it)
            }.toSet()

            val mailAttachments = realm.where(MailAttachment::class.java)
                .`in`(MailAttachment::mailboxId.name, uidValidityChangedMailboxIdsArray).findAll()

            // Delete MailAttachments from disk cache before deleting from database
            mailAttachments.forEach { it.deleteFromCache() }

            val mails = realm.where(Mail::class.java)
                .`in`(Mail::mailboxId.name, uidValidityChangedMailboxIdsArray).findAll()

            realm.executeTransaction {
                mails.deleteAllFromRealm()
                mailAttachments.deleteAllFromRealm()

                for (mailbox in uidValidityChangedMailboxes) {
                    mailbox.apply {
                        uidNext = 0
                        uidValidity = 0
                        messageCount = 0
                        modSequenceValue = 0
                    }
                }
            }

            MbLog.warning("Reset uid invalidity changed mailboxes")
        }
    }

    /**
     * Sorts IMAP folders into inboxes, outboxes and trashboxes based on the
     * folder settings of the mail account descriptor.
     */
    class Folders(imapFolders: List<IMAPFolder>, mailDescriptor: MailAccountDescriptor) {

        /**
         * The three lists are filled once in init; updateMailboxes may later append folders it
         * created on the server.
         */
        val inboxes = mutableListOf<IMAPFolder>()
        val outboxes = mutableListOf<IMAPFolder>()
        val trashboxes = mutableListOf<IMAPFolder>()

        /**
         * Names are lower-cased with Locale.ROOT before matching. A name on the "|"-separated
         * ignore list, or matching the ignore regex, goes into no list. An outbox match wins over
         * a trashbox match, and anything else is an inbox. Regex.matches needs the whole name to
         * match: a pattern "sent" matches "sent" but not "sent items".
         */
        init {
            for (imapFolder in imapFolders) {
                val folderName = imapFolder.getDisplayName().lowercase(Locale.ROOT)
                if (mailDescriptor.ignoredMailFolders.split("|")
                        .contains(folderName) || Regex(mailDescriptor.ignoredMailFoldersRegex).matches(
                        folderName
                    )
                ) {
                    continue
                }

                when {
                    Regex(mailDescriptor.outboxFoldersRegex).matches(folderName) -> {
                        outboxes.add(imapFolder)
                    }
                    Regex(mailDescriptor.trashboxFoldersRegex).matches(folderName) -> {
                        trashboxes.add(imapFolder)
                    }
                    else -> {
                        inboxes.add(imapFolder)
                    }
                }
            }
        }

        /**
         * Compares display names exactly, without the lower-casing used when sorting folders in
         * init.
         */
        fun containName(folderDisplayName: String): Boolean {
            return inboxes.any { it.getDisplayName() == folderDisplayName } ||
                    outboxes.any { it.getDisplayName() == folderDisplayName } ||
                    trashboxes.any { it.getDisplayName() == folderDisplayName }
        }

        override fun toString(): String {
            val inboxNames = inboxes.map { it.getDisplayName() }
            val outboxNames = outboxes.map { it.getDisplayName() }
            val trashboxNames = trashboxes.map { it.getDisplayName() }

            return "inboxes: $inboxNames, outboxes: $outboxNames, trashboxes: $trashboxNames"
        }
    }

    /**
     * Uploads the sent message to the server with the seen flag. On success it starts an async
     * OUTBOX_ONLY download so the stored copy is pulled in rather than created locally. Both
     * outcomes report success = true, since the SMTP send already worked, and savedAsSentMail
     * tells whether the copy was stored. Without a client nothing is saved or reported.
     */
    private fun saveMailToImapServer(mailAccountId: String, message: MessageBuilder) {
        val imapClient = imapClients.create(mailAccountId) ?: return
        val result = imapClient.saveMailToIMAPServer(message.data(), MAIL_FLAG_SEEN)
        if (!result.success) {
            MbLog.warning("Failed to save mail on the imap server.")

            // Notify api that the mail didn't get saved as sent mail
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/analytics/mailsend/status",
                JSONObject()
                    .put("mailAccountId", mailAccountId)
                    .put("success", true)
                    .put("savedAsSentMail", false)
            )
        } else {
            // Notify api that the mail has been saved as sent mail
            MbLog.info("Successfully stored mail. imapServerSaveResponse.uid = 0. Don't locally create the mail, but trigger a newMail sync for $mailAccountId.")
            runAsync { downloadMails(mailAccountId, DownloadMode.OUTBOX_ONLY) }

            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/analytics/mailsend/status",
                JSONObject()
                    .put("mailAccountId", mailAccountId)
                    .put("success", true)
                    .put("savedAsSentMail", true)
            )
        }
        imapClients.cancelAndRemove(imapClient)
    }

    /**
     * @param to The destination address(es)
     * @param cc The carbon copy address(es)
     * @param subject The mail's subject
     * @param body The mail's body
     * @param mailAccountId Reference to get the correlated MailAccountDescriptor which provides all needed informations
     */
    fun sendMail(
        to: List<String>,
        cc: List<String> = emptyList(),
        subject: String,
        body: String,
        mailAccountId: String,
        attachments: List<Attachment>
    ): MailSendResult {
        // Loads the library, opens every attachment file and fails with "Attachment file not
        // found" if one is missing, builds the message, and sends it over SMTP. It then runs an
        // OUTBOX_ONLY download synchronously, so handleSavingMailToImapServer can see whether the
        // server already filed the sent copy before uploading one.
        initZalvaFenIfNeeded()
        if (libraryFailed) {
            return MailSendResult(
                false,
                MailSendResult.deviceCannotSendMail
            )
        }

        val messageAttachments = attachments.associateWith { attachment ->
            com.zalvafen.Attachment.attachmentWithContentsOfFile(attachment.file.absolutePath)
        }.apply {
            // The return inside apply leaves sendMail itself, so nothing is sent when any
            // attachment file is missing.
            entries.firstOrNull { it.value == null }?.key?.let {
                MbLog.info("${it.file.absolutePath} $mailAccountId")
                MbLog.error("Attachment file in sendMail not found")
                return MailSendResult(false, "Attachment file not found")
            }
        }

        val message = getMessage(
            mailAccountId = mailAccountId,
            to = to,
            cc = cc,
            subject = subject,
            body = body,
            attachments = messageAttachments
        )

        // The raw message data is sent together with the original Attachment list.
        val result = SMTPClient.create(mailAccountId).send(message.data(), attachments)

        if (!result.success) {
            // Notify api that the SMTP delivery has failed
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/analytics/mailsend/status",
                JSONObject()
                    .put("mailAccountId", mailAccountId)
                    .put("success", false)
                    .put("savedAsSentMail", false)
            )
            return result
        }

        MbLog.info("Successfully sent $mailAccountId mail")

        // Synchronous; it also sets the account's sync state and, on success, recomputes the
        // unread count.
        downloadMails(mailAccountId, DownloadMode.OUTBOX_ONLY)

        handleSavingMailToImapServer(mailAccountId, to, subject, message)

        return MailSendResult(true, null)
    }

    /**
     * success with a null errorMessage after a send; a failure carries a message string.
     * deviceCannotSendMail is read from resources on first use.
     */
    class MailSendResult(val success: Boolean, val errorMessage: String? = null) {
        companion object {
            val deviceCannotSendMail: String by lazy { App.instance.getString(R.string.errorDeviceCannotSendMail) }
        }

        /**
         * Each subclass carries an int code: JAVAMAIL always uses 1337, while ZALVAFEN takes its
         * code from the constructor.
         */
        sealed class ErrorCode(val code: Int) {
            class ZALVAFEN(code: Int) : ErrorCode(code)
            class JAVAMAIL : ErrorCode(1337)
        }
    }

    /**
     * Operation 0 adds the flags, 1 removes them and 2 sets them.
     */
    private fun updateMailFlags(realm: Realm, mailId: String, flags: Int, operation: Int) {
        // Applies the change locally first and re-derives deleted from hasDeletedFlagSet, then
        // pushes the same operation to the server through a registered client. Example with flags
        // = MAIL_FLAG_SEEN (1): stored 8 with operation 0 gives 9, operation 1 on 9 gives 8, and
        // operation 2 gives exactly 1. Any other operation value leaves the bits unchanged.
        val mail = realm.where(Mail::class.java).equalTo("id", mailId).findFirst() ?: return

        realm.executeTransaction {
            // The mail may be removed between the query and the transaction, and writing to a
            // deleted object would throw.
            if (!mail.isValid) return@executeTransaction

            MbLog.info("mail.delete=${mail.deleted}, mail.flags=${mail.flags}")
            when (operation) {
                0 -> mail.flags = mail.flags or flags
                1 -> mail.flags = mail.flags and flags.inv()
                2 -> mail.flags = flags
            }
            mail.deleted = mail.hasDeletedFlagSet
        }

        // Checked again because the mail may be gone now; uid and mailboxId are copied into locals
        // before the blocking server call.
        if (!mail.isValid) return

        val uid = mail.uid
        val mailboxId = mail.mailboxId
        val imapClient = imapClients.create(mail.mailAccountId) ?: return

        // Same loop contract as in markAllMailsAsRead: true after success or cancellation, with
        // the client released; false otherwise.
        backoffExponential {
            if (imapClient.updateMailFlags(mailId, uid, mailboxId, operation, flags)
                || imapClient.allTasksCanceled
            ) {
                imapClients.cancelAndRemove(imapClient)
                true
            } else {
                false
            }
        }
    }

    private fun updateMailboxes(
        realm: Realm,
        folders: Folders,
        mailAccountId: String,
        imapClient: IMAPClient,
        mode: DownloadMode
    ) {
        // Only DEFAULT creates a missing trash or sent folder on the server. The created folder is
        // added to Folders, so it becomes a mailbox below.
        if (folders.trashboxes.isEmpty() && mode.allowsCreatingNewMailFolders()) {
            imapClient.createTrashFolder(folders)?.let { folders.trashboxes.add(it) }
        }

        if (folders.outboxes.isEmpty() && mode.allowsCreatingNewMailFolders()) {
            imapClient.createSentFolder(folders)?.let { folders.outboxes.add(it) }
        }

        // Mailbox ids come from asInbox, asOutbox and asTrashbox, built from path, account and
        // flags.
        val mailboxes = LinkedList<Mailbox>()
        mailboxes.addAll(folders.inboxes.map { Mailbox().asInbox(it.path(), mailAccountId, it.flags()) })
        mailboxes.addAll(folders.outboxes.map { Mailbox().asOutbox(it.path(), mailAccountId, it.flags()) })
        mailboxes.addAll(folders.trashboxes.map { Mailbox().asTrashbox(it.path(), mailAccountId, it.flags()) })

        // Keep the stored sync state of already known mailboxes
        for (mailbox in mailboxes) {
            val storedMailbox = realm.where(Mailbox::class.java)
                .equalTo(Mailbox::id.name, mailbox.id).findFirst()

            if (storedMailbox != null) {
                mailbox.messageCount = storedMailbox.messageCount
                mailbox.uidNext = storedMailbox.uidNext
                mailbox.modSequenceValue = storedMailbox.modSequenceValue
                mailbox.uidValidity = storedMailbox.uidValidity
                mailbox.selectable = storedMailbox.selectable
            }
        }

        // Every stored mailbox of the account that was not rebuilt above, whether selectable or
        // not, is deleted with its mails and attachment rows.
        val removedMailboxes = realm.where(Mailbox::class.java)
            .equalTo(Mailbox::mailAccountId.name, mailAccountId)
            .beginGroup()
            .not()
            .`in`(Mailbox::id.name, mailboxes.map { it.id }.toTypedArray())
            .endGroup()
            .findAll()

        val removedMails = realm.where(Mail::class.java)
            .`in`(Mail::mailboxId.name, removedMailboxes.map { it.id }.toTypedArray())
            .findAll()

        val removedMailAttachments = realm.where(MailAttachment::class.java)
            .`in`(MailAttachment::mailboxId.name, removedMailboxes.map { it.id }.toTypedArray())
            .findAll()

        // insertOrUpdate overwrites rows with equal ids, so the counters copied above are what get
        // stored.
        realm.executeTransaction {
            realm.insertOrUpdate(mailboxes)
            removedMailboxes.deleteAllFromRealm()
            removedMails.deleteAllFromRealm()
            removedMailAttachments.deleteAllFromRealm()
        }
    }

    /**
     * Refreshes the status of the account's non-selectable mailboxes, passing true to both
     * fetchMailbox and handleFetchMailboxResult. Mailboxes deleted meanwhile are skipped, and a
     * null status leaves the row unchanged.
     */
    fun updateNotSelectableMailboxes(
        imapClient: IMAPClient,
        realm: Realm,
        mailAccountId: String
    ) {
        val mailboxes = getNotSelectableMailboxesOfMailAccount(realm, mailAccountId)
            .findAll()

        for (mailbox in mailboxes) {
            if (!mailbox.isValid) continue
            val mailboxId = mailbox.id

            val mailboxInfo = imapClient.fetchMailbox(mailboxId, true)

            if (mailboxInfo != null) {
                imapClient.handleFetchMailboxResult(mailboxId, mailboxInfo, realm, true)
            }
        }
    }

    /**
     * Counts the unread, non-trash mails among all accounts' visible inbox mails, with sent mails
     * excluded and the spam setting applied, and stores the count as the unreadMailCount
     * RealmSetting. Read state and trashbox membership come from extension functions, so this
     * filtering runs in Kotlin after findAll.
     */
    fun updateUnreadMailCount() {
        runRealm { realm ->
            val unreadMailCount = getAllMailsQuery(realm, false).findAll()
                .filter { !it.isMarkedAsRead() && !it.isInTrashbox(realm) }.size

            realm.executeTransaction {
                realm.insertOrUpdate(RealmSetting("unreadMailCount", unreadMailCount))
            }
        }
    }
}

/**
 * Bit masks combined with or and and on Mail.flags: SEEN 1, ANSWERED 2, FLAGGED 4, DELETED 8,
 * DRAFT 16, FORWARDED 64. For example, a seen and answered mail stores 1 or 2 = 3.
 */
const val MAIL_FLAG_SEEN = 1 shl 0
const val MAIL_FLAG_ANSWERED = 1 shl 1
const val MAIL_FLAG_FLAGGED = 1 shl 2
const val MAIL_FLAG_DELETED = 1 shl 3
const val MAIL_FLAG_DRAFT = 1 shl 4
const val MAIL_FLAG_FORWARDED = 1 shl 6

package com.selnera.studo.sync

import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor

/**
 * Decides what a sync run does for one uni (parser) and for each of its mail accounts.
 */
object SyncTask {

    enum class Parser {
        /** Log in and download all data. */
        FULL,
        /** Log in only, so the uni's sessions (and the web views' cookies) stay fresh. */
        ONLY_LOGIN,
        NONE,
    }

    enum class Mail {
        /** Detect the server settings if needed, then download all mailboxes. */
        FULL,
        /** Download new mails only, as a background run does. */
        ONLY_NEW,
        NONE,
    }

    /**
     * Invalid credentials and a required password change stop the parser until the user acts. A
     * forced sync, a new (temporary) uni and a uni never synced get a full sync. Otherwise the
     * uni's descriptor sets how many hours pass between full syncs: within them the app in
     * foreground only logs in and a background run does nothing.
     */
    fun getParserSyncTask(
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        credential: UniCredentials,
        uniDescriptor: UniDescriptor,
    ): Parser {
        if (!credential.valid || credential.forcePasswordChange) {
            return Parser.NONE
        }
        if (forceFullSync || credential.temporary || credential.lastSuccessfulFullSync == 0L) {
            return Parser.FULL
        }
        val hoursSinceLastFullSync = (System.currentTimeMillis() - credential.lastSuccessfulFullSync) / 1000 / 60 / 60
        return when {
            hoursSinceLastFullSync >= uniDescriptor.backgroundSyncHours -> Parser.FULL
            appIsInForeground -> Parser.ONLY_LOGIN
            else -> Parser.NONE
        }
    }

    /**
     * Server settings that are still unknown (connection type -1) are detected only with the app
     * in foreground. Accounts that are not synced, belong to a temporary uni, have invalid
     * credentials or are already syncing get nothing; in background only accounts that allow it
     * download their new mails.
     */
    fun getMailSyncTask(
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        mailSyncThrottled: Boolean,
        mailAccountCredential: MailAccountCredential,
        mailAccountDescriptor: MailAccountDescriptor,
        credential: UniCredentials,
        uniDescriptor: UniDescriptor,
    ): Mail {
        val needsAutoDetection = mailAccountDescriptor.imapConnectionType == -1 || mailAccountDescriptor.smtpConnectionType == -1
        return when {
            !mailAccountDescriptor.sync -> Mail.NONE
            credential.temporary || !credential.valid || !mailAccountCredential.valid -> Mail.NONE
            needsAutoDetection -> if (appIsInForeground) Mail.FULL else Mail.NONE
            mailSyncThrottled -> Mail.NONE
            appIsInForeground || forceFullSync -> Mail.FULL
            mailAccountDescriptor.enableBackgroundDownload -> Mail.ONLY_NEW
            else -> Mail.NONE
        }
    }
}

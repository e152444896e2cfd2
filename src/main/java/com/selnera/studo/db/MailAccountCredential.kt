/*
 * Keeps one mail account's login and sync state and derives its IMAP and SMTP logins, falling back
 * on the UniCredentials whose mailAccountCredentials list holds this row, reached through Realm's
 * inverse link. The descriptor and uniId are queried by mailAccountId in the object's own realm,
 * so the derived getters need a managed row; the stored fields work on any copy.
 */
package com.selnera.studo.db

import com.selnera.studo.util.mb.extensions.emptyToNull
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

/**
 * The user's login for one mail account of a uni. Empty account-specific fields fall back to the
 * uni credentials. Realm needs the no-argument constructor.
 */
open class MailAccountCredential() : RealmObject(), MbRealmObject {
    companion object {
        /**
         * Kept in the companion so callers holding plain strings, not a managed row, can make the
         * same choice the imapPassword and smtpPassword getters make.
         */
        fun getPassword(mailAccountSpecificPassword: String, uniPassword: String): String =
            mailAccountSpecificPassword.emptyToNull() ?: uniPassword
    }

    override val primaryKey: String
        get() = mailAccountId

    @PrimaryKey
    var mailAccountId: String = ""

    var mailAccountSpecificImapUsername: String = ""
    var mailAccountSpecificImapPassword: String = ""
    var mailAccountSpecificSmtpUsername: String = ""
    var mailAccountSpecificSmtpPassword: String = ""

    var emailAddress: String = ""
    var emailAddressParsed: Boolean = false

    var valid: Boolean = true
    var usageQuota: Int = -1
    var lastSuccessfulSync: Long = 0
    var lastUnsuccessfulSync: Long = 0
    var lastUnsuccessfulSyncErrorCode: Int = -1

    var oauthRefreshToken: String = ""
    var oauthRefreshTokenSavedDate: Long = 0

    val oauthRefreshTokenExists: Boolean
        get() = oauthRefreshToken.isNotEmpty()

    /**
     * Filled by Realm with every UniCredentials whose mailAccountCredentials list contains this
     * row; uniCredential takes the first of them.
     */
    @LinkingObjects("mailAccountCredentials")
    val linkedUniCredentials: RealmResults<UniCredentials>? = null

    /**
     * Needs a managed object held in a UniCredentials' list.
     */
    val uniCredential: UniCredentials
        get() = linkedUniCredentials!!.first()!!

    /**
     * Needs a managed object; the descriptor is the one with the same mailAccountId.
     */
    val mailAccountDescriptor: MailAccountDescriptor
        get() = realm.where(MailAccountDescriptor::class.java).equalTo("mailAccountId", mailAccountId).findFirst()!!

    val uniId: String
        get() = mailAccountDescriptor.uniId

    val imapUsername: String
        get() = mailAccountSpecificImapUsername.emptyToNull() ?: uniCredential.username
    val smtpUsername: String
        get() = mailAccountSpecificSmtpUsername.emptyToNull() ?: uniCredential.username
    /**
     * Unlike the username getters, these pass uniCredential.password as an argument, which is
     * evaluated before the call, so the link must exist even when an account-specific password is
     * set.
     */
    val imapPassword: String
        get() = getPassword(mailAccountSpecificImapPassword, uniCredential.password)
    val smtpPassword: String
        get() = getPassword(mailAccountSpecificSmtpPassword, uniCredential.password)

    /**
     * Builds an unmanaged row; the parameters run IMAP username, SMTP username, IMAP password,
     * SMTP password, which is not the order the fields are declared in, so positional calls must
     * follow this list.
     */
    constructor(
        mailAccountId: String,
        mailAccountSpecificImapUsername: String = "",
        mailAccountSpecificSmtpUsername: String = "",
        mailAccountSpecificImapPassword: String = "",
        mailAccountSpecificSmtpPassword: String = "",
    ) : this() {
        this.mailAccountId = mailAccountId
        this.mailAccountSpecificImapUsername = mailAccountSpecificImapUsername
        this.mailAccountSpecificSmtpUsername = mailAccountSpecificSmtpUsername
        this.mailAccountSpecificImapPassword = mailAccountSpecificImapPassword
        this.mailAccountSpecificSmtpPassword = mailAccountSpecificSmtpPassword
    }
}

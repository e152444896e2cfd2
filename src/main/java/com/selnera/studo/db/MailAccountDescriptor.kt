/*
 * Holds one Realm-stored mail account setup: IMAP and SMTP connection settings, folder include and
 * exclude patterns, username trimming rules and per-user settings, keyed by mailAccountId. The
 * owning UniDescriptor is found through the inverse link from its mailAccountDescriptors list, and
 * uniDescriptor, uniId and allowsMailAccountSpecificCredentials all read through that link. Two
 * getters turn stored strings into structured values: a hash list and an OAuth request body map.
 */
package com.selnera.studo.db

import com.zalvafen.AuthType
import com.selnera.backend.core.utils.AbstractCommonJsonHandler
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.util.mb.MbLog
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import kotlin.reflect.typeOf
import kotlinx.serialization.SerializationException

open class MailAccountDescriptor() : RealmObject(), MbRealmObject {
    companion object {
        val customMailAccountIdSuffix = "-custom"
    }

    /**
     * Satisfies MbRealmObject by reusing the Realm primary key, so both always agree.
     */
    override val primaryKey: String
        get() = mailAccountId

    @PrimaryKey
    var mailAccountId = ""

    // Connection fields
    var imapHost = ""
    var imapPort = 0
    var imapConnectionType = 0
    var imapAuthType = 0
    var smtpHost = ""
    var smtpPort = 0
    var smtpConnectionType = 0
    var smtpAuthType = 0

    var imapCheckCertificateEnabled = true
    var smtpCheckCertificateEnabled = true

    var systemName = ""
    var loginHint = ""

    var enableLoginUI = false

    var oauthRefreshTokenUrl = ""
    var oauthRefreshTokenBodyRaw = ""

    // Include folders
    var outboxFoldersRegex = ""
    var draftFoldersRegex = ""
    var trashboxFoldersRegex = ""

    // Exclude folders
    var ignoredMailFolders = ""
    var ignoredMailFoldersRegex = ""

    var mailSpamRegex = ""

    var usernameSuffix = ""
    var usernamePrefix = ""
    var sync = true

    var prefillUsername = false
    var descriptorCustomizable = false

    @LinkingObjects("mailAccountDescriptors")
    val linkedUniDescriptors: RealmResults<UniDescriptor>? = null

    /**
     * Needs at least one UniDescriptor linking here; first() throws on an empty result.
     */
    val uniDescriptor get() = linkedUniDescriptors!!.first()!!
    val uniId get() = uniDescriptor.uniId

    var addFallbackFolderNames = true
    var smtpRemoveUsernamePrefix = ""
    var smtpRemoveUsernameSuffix = ""
    var imapRemoveUsernamePrefix = ""
    var imapRemoveUsernameSuffix = ""

    var oneTimeAutoDetect = false

    fun allowsMailAccountSpecificCredentials(): Boolean {
        // True if the descriptor itself enables login UI or its university uses mail-based auth or
        // OAuth.
        return enableLoginUI || uniDescriptor.authViaMail || uniDescriptor.oauth
    }

    // User Settings
    var emailAddressAutoDetectionEnabled = true

    var emailAddressAutoDetectionBlacklistHashes = ""
    /**
     * Hashes are stored space-joined; splitting an empty string yields one empty entry, not an
     * empty list.
     */
    var emailAddressAutoDetectionBlacklistHashesArray: List<String>
        get() = emailAddressAutoDetectionBlacklistHashes.split(" ")
        set(value) {
            emailAddressAutoDetectionBlacklistHashes = value.joinToString(" ")
        }

    /**
     * Decided by the IMAP auth type alone; smtpAuthType is not consulted.
     */
    val oauthLoginEnabled: Boolean
        get() = imapAuthType in listOf(
            AuthType.AuthTypeXOAuth2, AuthType.AuthTypeXOAuth2Outlook
        )

    // Parses the raw JSON body; null when it is empty, "null" or not valid
    val oauthRefreshTokenBody: Map<String, String>?
        get() {
            val handler: AbstractCommonJsonHandler = JsonHandler
            val raw = oauthRefreshTokenBodyRaw
            var body: Any? = null
            try {
                // Skips parsing for blank text and the literal "null", so both give a null body.
                if (raw != "null" && !raw.isBlank()) {
                    body = handler.fromJson(raw, typeOf<Map<String, String>>())
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for " + Map::class.simpleName + " failed.")
                MbLog.error(e)
            }
            @Suppress("UNCHECKED_CAST")
            return body as Map<String, String>?
        }

    var enableBackgroundDownload = true

    /**
     * Sets the connection fields and customizability; every other field keeps its default. The
     * chained no-arg constructor remains for Realm.
     */
    constructor(mailAccountId: String,
                imapHost: String,
                imapPort: Int,
                imapConnectionType: Int,
                imapAuthType: Int,
                smtpHost: String,
                smtpPort: Int,
                smtpConnectionType: Int,
                smtpAuthType: Int,
                systemName: String,
                descriptorCustomizable: Boolean) : this() {
        this.mailAccountId = mailAccountId
        this.imapHost = imapHost
        this.imapPort = imapPort
        this.imapConnectionType = imapConnectionType
        this.imapAuthType = imapAuthType
        this.smtpHost = smtpHost
        this.smtpPort = smtpPort
        this.smtpConnectionType = smtpConnectionType
        this.smtpAuthType = smtpAuthType
        this.systemName = systemName
        this.descriptorCustomizable = descriptorCustomizable
    }
}

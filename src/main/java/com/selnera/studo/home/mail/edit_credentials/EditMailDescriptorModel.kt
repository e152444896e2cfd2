package com.selnera.studo.home.mail.edit_credentials

import com.selnera.studo.app.App
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toJSONObject
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.extensions.requireBackgroundThread
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Realm
import org.json.JSONObject

class EditMailDescriptorModel {
    /**
     * Must run off the main thread. Credentials are only written once the descriptor fetch
     * succeeds; on failure they stay untouched and false is returned.
     */
    fun fetchUniDescriptorsAndApplyUsernameAndPassword(
        mailAccountId: String,
        emailAddress: String,
        imapMailSettingsUserInput: MailSettingsUserInput,
        outgoingMailSettings: MailSettingsUserInput?
    ): Boolean {
        requireBackgroundThread()

        val success = ClientSyncManager.fetchUniDescriptors(
            source = "EditMailDescriptorModel-change",
            partial = true
        )

        if (success) {
            runRealmTransaction {
                // A missing credential row throws inside the transaction, so none of the field
                // changes below are stored.
                val mailAccountCredential =
                    getMailCredentialOrNull(this, mailAccountId)
                        ?: throw IllegalStateException("Mail account with $mailAccountId doesn't exist!")

                mailAccountCredential.apply {
                    mailAccountSpecificImapUsername = imapMailSettingsUserInput.username
                    mailAccountSpecificImapPassword = imapMailSettingsUserInput.password
                    // Without outgoing settings the stored SMTP username and password keep their
                    // previous values.
                    outgoingMailSettings?.let {
                        mailAccountSpecificSmtpUsername = it.username
                        mailAccountSpecificSmtpPassword = it.password
                    }
                    this.emailAddress = emailAddress
                    this.isValid = true // If mail credentials are updated, reset validity flag
                }
            }
        }

        return success
    }

    fun getMailCredentialOrNull(realm: Realm, mailAccountId: String): MailAccountCredential? {
        return realm.where(MailAccountCredential::class.java)
            .equalTo("mailAccountId", mailAccountId)
            .findFirst()
    }

    /**
     * Throws if no descriptor exists for the account, so callers must know one was stored.
     */
    fun getMailDescriptor(realm: Realm, mailAccountId: String): MailAccountDescriptor {
        return realm.where(MailAccountDescriptor::class.java)
            .equalTo("mailAccountId", mailAccountId)
            .findFirst()!!
    }

    fun getUniCredentialOrNull(realm: Realm, uniId: String): UniCredentials? {
        return realm.where(UniCredentials::class.java)
            .equalTo("uniId", uniId)
            .findFirst()
    }

    /**
     * Succeeds only if the backend answers exactly "OK" and the descriptors can be fetched again
     * afterwards; any other answer calls onFail.
     */
    fun resetToDefaultConfiguration(uniId: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        runAsync {
            val rawResponse = App.networkManager.getRaw(
                url = App.STUDO_BACKEND + "/api/v1/unis/mailConfigurationReset",
                postArgs = JSONObject().apply {
                    put("uniId", uniId)
                }
            )
            if (rawResponse == "OK") {
                val mailDescriptorsUpdated = ClientSyncManager.fetchUniDescriptors(
                    source = "EditMailDescriptorModel-reset",
                    partial = true
                )
                if (mailDescriptorsUpdated) {
                    onSuccess()
                } else {
                    onFail()
                }
            } else {
                onFail()
            }
        }
    }

    /**
     * Both callbacks are optional; any response other than exactly "OK" is treated as failure.
     */
    fun sendMailConfigurationChangesToBackend(
        uniId: String,
        mailConfigurationChanges: MailConfigurationChanges,
        entrypoint: EditMailDescriptorFragment.Entrypoint,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        runAsync {
            val rawResponse = App.networkManager.getRaw(
                url = App.STUDO_BACKEND + "/api/v1/unis/mailConfigurationChanges",
                postArgs = JSONObject().apply {
                    put("uniId", uniId)
                    put("changes", mailConfigurationChanges.toJSONObject())
                    put("entrypoint", entrypoint.name)
                }
            )
            if (rawResponse == "OK") {
                onSuccess?.invoke()
            } else {
                onFail?.invoke()
            }
        }
    }

    /**
     * Builds the report for one protocol. Missing old or uni credentials are compared as empty
     * strings.
     */
    private fun calculateMailConfigurationChanges(
        uniCredentials: SimpleUniCredentials?,
        existingCredentialsUsername: String?,
        existingCredentialsPassword: String?,
        newMailSettingsUserInput: MailSettingsUserInput,
        autoDetectedConnectionSettings: MailClient.AutoDetectedConnectionSettings
    ): MailConfigurationChanges.Changes {
        return MailConfigurationChanges.Changes(
            newUsernameDomain = newMailSettingsUserInput.username.substringAfter("@", ""),
            oldUsernameDomain = existingCredentialsUsername?.substringAfter("@", "") ?: "",
            usernameMatch = calculateCredentialMatch(
                existingCredential = existingCredentialsUsername ?: "",
                newCredential = newMailSettingsUserInput.username,
                uniCredential = uniCredentials?.username ?: ""
            ),
            usernameHasDeprecatedCharacters = !MailClient.mostCompatibleUsernameCharactersRegex.matches(
                newMailSettingsUserInput.username.substringBefore("@")
            ),
            passwordMatch = calculateCredentialMatch(
                existingCredential = existingCredentialsPassword ?: "",
                newCredential = newMailSettingsUserInput.password,
                uniCredential = uniCredentials?.password ?: ""
            ),
            passwordHasDeprecatedCharacters = !MailClient.mostCompatiblePasswordCharactersRegex.matches(
                newMailSettingsUserInput.password
            ),
            newImapSmtpServer = newMailSettingsUserInput.hostname,
            newPort = newMailSettingsUserInput.port,
            newConnectionType = autoDetectedConnectionSettings.connectionType,
            newAuthType = autoDetectedConnectionSettings.authType,
            checkCertificate = autoDetectedConnectionSettings.checkCertificate
        )
    }

    /**
     * Exact matches are tried before case-insensitive ones, and the account's own credential
     * before the uni credential. With existing "Max", uni "max" and new "max", the result is
     * UniCredential without a case difference. Two empty strings count as an exact account match.
     */
    fun calculateCredentialMatch(existingCredential: String, newCredential: String, uniCredential: String): MailConfigurationChanges.CredentialMatch {
        if (existingCredential == newCredential) {
            return MailConfigurationChanges.CredentialMatch(
                match = MailConfigurationChanges.CredentialMatch.Match.MailAccountCredential,
                caseDifference = false
            )
        }
        
        if (newCredential == uniCredential) {
            return MailConfigurationChanges.CredentialMatch(
                match = MailConfigurationChanges.CredentialMatch.Match.UniCredential,
                caseDifference = false
            )
        }
        
        if (existingCredential.lowercase() == newCredential.lowercase()) {
            return MailConfigurationChanges.CredentialMatch(
                match = MailConfigurationChanges.CredentialMatch.Match.MailAccountCredential,
                caseDifference = true
            )
        }
        
        if (newCredential.lowercase() == uniCredential.lowercase()) {
            return MailConfigurationChanges.CredentialMatch(
                match = MailConfigurationChanges.CredentialMatch.Match.UniCredential,
                caseDifference = true
            )
        }
        
        return MailConfigurationChanges.CredentialMatch(
            match = MailConfigurationChanges.CredentialMatch.Match.None,
            caseDifference = false
        )
    }

    /**
     * SMTP changes are reported only when both the outgoing input and its auto-detected settings
     * are present; otherwise they are null.
     */
    fun calculateMailConfigurationChanges(
        oldMailCredentialsUserInput: SimpleMailAccountCredentials?,
        uniCredentials: SimpleUniCredentials?,
        imapMailSettingsUserInput: MailSettingsUserInput,
        imapAutoDetectedConnectionSettings: MailClient.AutoDetectedConnectionSettings,
        newOutgoingMailSettingsUserInput: MailSettingsUserInput?,
        outgoingAutoDetectedConnectionSettings: MailClient.AutoDetectedConnectionSettings?
    ): MailConfigurationChanges {
        return MailConfigurationChanges(
            imapConfigurationChanges = calculateMailConfigurationChanges(
                uniCredentials = uniCredentials,
                existingCredentialsUsername = oldMailCredentialsUserInput?.imapUsername,
                existingCredentialsPassword = oldMailCredentialsUserInput?.imapPassword,
                newMailSettingsUserInput = imapMailSettingsUserInput,
                autoDetectedConnectionSettings = imapAutoDetectedConnectionSettings
            ),
            smtpConfigurationChanges = if (newOutgoingMailSettingsUserInput != null && outgoingAutoDetectedConnectionSettings != null) {
                calculateMailConfigurationChanges(
                    uniCredentials = uniCredentials,
                    existingCredentialsUsername = oldMailCredentialsUserInput?.smtpUsername,
                    existingCredentialsPassword = oldMailCredentialsUserInput?.smtpPassword,
                    newMailSettingsUserInput = newOutgoingMailSettingsUserInput,
                    autoDetectedConnectionSettings = outgoingAutoDetectedConnectionSettings
                )
            } else null
        )
    }
}

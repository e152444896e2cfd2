package com.selnera.studo.home.mail.edit_credentials

/**
 * What a user changed in the mail configuration of a university, reported to the backend (as JSON,
 * through toJSONObject) so the university's defaults can be improved. Holds no credentials, only
 * how the new ones relate to the old ones.
 */
data class MailConfigurationChanges(
    val imapConfigurationChanges: Changes,
    val smtpConfigurationChanges: Changes?,
) {
    data class Changes(
        val newUsernameDomain: String,
        val oldUsernameDomain: String,
        val usernameMatch: CredentialMatch,
        val usernameHasDeprecatedCharacters: Boolean,
        val passwordMatch: CredentialMatch,
        val passwordHasDeprecatedCharacters: Boolean,
        val newImapSmtpServer: String,
        val newPort: Int,
        val newConnectionType: Int,
        val newAuthType: Int,
        val checkCertificate: Boolean,
    )

    /**
     * Which stored credential a new one equals, and whether only in letter case.
     */
    data class CredentialMatch(val match: Match, val caseDifference: Boolean) {
        enum class Match { MailAccountCredential, UniCredential, None }
    }
}

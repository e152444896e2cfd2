/*
 * Carries updated account credentials and parser status through kotlinx.serialization, with a
 * nested type holding login details for each mail account.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

/**
 * Only the two sync lists have defaults, so under default Json settings they alone may be absent
 * from input; mailAccountCredentials is non-null and must be given, even if empty.
 */
@Serializable
class CredentialsUpdate(
    val profileUrl: String?,
    val firstName: String?,
    val lastName: String?,
    val parserErrorMessage: String?,
    val parserErrorResolveShortText: String?,
    val parserErrorResolveLongText: String?,
    val parserErrorResolveUrl: String?,
    val lastParserConnection: Long?,
    val mailAccountCredentials: List<MailAccountCredentialsUpdate>,
    val lastSuccessfulPayloadFullSyncDates: List<String>? = null,
    val lastSuccessfulPayloadFullSyncShow: List<String>? = null,
    val forcePasswordChange: Boolean?,
    val valid: Boolean?,
    val enforceAppLock: Boolean?,
) {
    /**
     * Each entry is keyed by a non-null mailAccountId, while every other field may be null.
     */
    @Serializable
    class MailAccountCredentialsUpdate(
        val mailAccountId: String,
        val mailAccountSpecificImapUsername: String?,
        val mailAccountSpecificSmtpUsername: String?,
        val mailAccountSpecificImapPassword: String?,
        val mailAccountSpecificSmtpPassword: String?,
        val emailAddress: String?,
        val emailAddressParsed: Boolean?,
        val oauthRefreshToken: String?
    )
}

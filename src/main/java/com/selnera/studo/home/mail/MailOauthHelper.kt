package com.selnera.studo.home.mail

import com.selnera.studo.app.App
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Gets fresh OAuth tokens for the mail account of a university that signs in with OAuth, from the
 * refresh token stored with its credentials.
 */
object MailOauthHelper {

    sealed class TokenResult {
        class Success(val accessToken: String, val refreshToken: String) : TokenResult()
        object NetworkError : TokenResult()
        object NoRefreshToken : TokenResult()
        object RefreshTokenInvalid : TokenResult()
        object MissingRealmObjects : TokenResult()
    }

    /**
     * Trades the stored refresh token at the descriptor's token address for a new access token,
     * sending the descriptor's extra form fields along. Blocks, so not on the main thread. A server
     * that sends no new refresh token leaves the old one in force.
     */
    fun getOauthTokens(mailAccountId: String): TokenResult {
        val (url, body, refreshToken) = runRealm<Triple<String, Map<String, String>, String>?> {
            val descriptor = where(MailAccountDescriptor::class.java).equalTo("mailAccountId", mailAccountId).findFirst()
            val credential = where(MailAccountCredential::class.java).equalTo("mailAccountId", mailAccountId).findFirst()
            if (descriptor == null || credential == null) return@runRealm null
            Triple(descriptor.oauthRefreshTokenUrl, descriptor.oauthRefreshTokenBody ?: mapOf(), credential.oauthRefreshToken)
        } ?: return TokenResult.MissingRealmObjects

        if (refreshToken.isEmpty()) return TokenResult.NoRefreshToken

        val form = FormBody.Builder().apply {
            body.forEach { (key, value) -> add(key, value) }
            add("grant_type", "refresh_token")
            add("refresh_token", refreshToken)
        }.build()

        return try {
            val request = Request.Builder().url(url).post(form).build()
            App.networkManager.client.newCall(request).execute().use { response ->
                val json = if (response.code == 400 || response.code == 401) JSONObject() else JSONObject(response.body?.string() ?: "")
                when {
                    response.isSuccessful && json.optString("access_token").isNotEmpty() -> TokenResult.Success(
                        json.getString("access_token"),
                        json.optString("refresh_token").ifEmpty { refreshToken },
                    )
                    // The authorization server answers a rejected grant with 400 or 401.
                    response.code == 400 || response.code == 401 -> TokenResult.RefreshTokenInvalid
                    else -> TokenResult.NetworkError
                }
            }
        } catch (e: IOException) {
            MbLog.info("Oauth token request failed: $e")
            TokenResult.NetworkError
        } catch (e: JSONException) {
            MbLog.info("Oauth token response unreadable: $e")
            TokenResult.NetworkError
        } catch (e: IllegalArgumentException) {
            MbLog.info("Oauth token address invalid: $url")
            TokenResult.MissingRealmObjects
        }
    }
}

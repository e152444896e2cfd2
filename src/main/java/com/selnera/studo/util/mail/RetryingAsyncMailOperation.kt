/*
 * Runs a mail Operation after making sure an oauth access token is set, and retries it once after
 * an authentication failure. start() checks the token inside runAsync, then
 * createAndStartOperation() builds a new operation from createOperation and starts it inside
 * runOnUiThread, with this object as its callback. The operation reports back through succeeded()
 * or failed(). failed() may refresh the token, call reInitializeSession() and start another
 * operation, or it passes the exception to onFailure(). Subclasses supply the account lookup, the
 * session reset and the token setter, and the tries counter is kept across every failure of one
 * instance.
 */
package com.selnera.studo.util.mail

import com.zalvafen.MailException
import com.zalvafen.Operation
import com.zalvafen.OperationCallback
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.home.mail.MailOauthHelper
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Realm
import java.util.Date

abstract class RetryingAsyncMailOperation<T : Operation>(val createOperation: () -> T) : OperationCallback {

    /**
     * start() stops only on Failed, but a retry goes ahead only on Success, so NetworkError lets a
     * first attempt run and blocks a retry.
     */
    enum class AuthenticationResult {
        Success,
        NetworkError,
        Failed,
    }

    abstract fun getMailAccountDescriptor(realm: Realm): MailAccountDescriptor?
    abstract fun onSuccess()
    abstract fun onFailure(exception: MailException?)
    abstract fun reInitializeSession()
    abstract val doingAutoDetection: Boolean
    abstract fun isOauthInitialized(): Boolean
    abstract fun setOauthAccessToken(accessToken: String)

    /**
     * Replaced on each start or retry, so it always holds the latest attempt; it is lateinit, so
     * reading it before the first createAndStartOperation() block has run throws.
     */
    lateinit var currentOperation: T
        private set

    fun start() {
        runAsync {
            if (setOauthAccessTokenIfNeeded() == AuthenticationResult.Failed) {
                onFailure(MailException("Oauth is required but getting the oauth access token failed", 5))
            } else {
                createAndStartOperation()
            }
        }
    }

    private fun createAndStartOperation() {
        runOnUiThread {
            currentOperation = createOperation()
            currentOperation.start(this)
        }
    }

    private var tries = 0
    private val maxRetries = 1
    /**
     * A missing descriptor counts as oauth disabled. With maxRetries 1, the first failure (tries
     * 0) may retry and the second (tries 1) may not.
     */
    private fun shouldRetryFailedOperation() =
            !doingAutoDetection && tries < maxRetries && runRealm {
                getMailAccountDescriptor(this)?.oauthLoginEnabled ?: false
            }

    override fun succeeded() {
        runAsync {
            onSuccess()
        }
    }

    override fun failed(exception: MailException?) {
        runAsync {
            // A deleted account ends the flow at once, without any token refresh.
            if (runRealm { getMailAccountDescriptor(this) == null }) {
                MbLog.info("Not retrying mail operation, as the mail account descriptor doesn't exist anymore")
                onFailure(exception)
                return@runAsync
            }
            // Retry once with a freshly fetched oauth access token
            if (shouldRetryFailedOperation() && exception?.errorCode() == 5) {
                // Counted before the refresh, so a refresh that fails still uses up the single
                // retry.
                tries++
                reInitializeSession()
                MbLog.info("Mail operation failed $tries times, retrying...")
                // forceRefresh skips the isOauthInitialized() shortcut, so a new token is always
                // fetched here; NetworkError and Failed both lead to onFailure.
                if (setOauthAccessTokenIfNeeded(true) == AuthenticationResult.Success) {
                    createAndStartOperation()
                } else {
                    MbLog.info("Failed to authenticate to retry mail operation")
                    onFailure(exception)
                }
            } else {
                MbLog.info("Mail operation failed and will not be retried")
                onFailure(exception)
            }
        }
    }

    /**
     * Returns Success without fetching anything when no descriptor exists, oauth login is off, or
     * a token is already set and no refresh is forced; otherwise it asks MailOauthHelper and maps
     * the result.
     */
    private fun setOauthAccessTokenIfNeeded(forceRefresh: Boolean = false) = runRealm {
        val mailAccountDescriptor = getMailAccountDescriptor(this) ?: return@runRealm AuthenticationResult.Success

        if (!mailAccountDescriptor.oauthLoginEnabled) return@runRealm AuthenticationResult.Success

        val mailAccountId = mailAccountDescriptor.mailAccountId
        if (isOauthInitialized() && !forceRefresh) return@runRealm AuthenticationResult.Success

        val result = MailOauthHelper.getOauthTokens(mailAccountId)
        when (result) {
            is MailOauthHelper.TokenResult.Success -> {
                // The new refresh token and its save time in epoch milliseconds are stored before
                // the access token is passed to the session.
                runRealmTransaction {
                    where(MailAccountCredential::class.java)
                            .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId).findFirst()!!.apply {
                                oauthRefreshToken = result.refreshToken
                                oauthRefreshTokenSavedDate = Date().time
                            }
                }
                setOauthAccessToken(result.accessToken)
                MbLog.info("$mailAccountId: Fetched new oauth access and refresh tokens successfully, authentication should work now")
            }
            MailOauthHelper.TokenResult.NetworkError -> {
                MbLog.info("$mailAccountId: Network error while trying to get oauth access and refresh tokens")
                return@runRealm AuthenticationResult.NetworkError
            }
            MailOauthHelper.TokenResult.NoRefreshToken -> {
                MbLog.info("NoRefreshToken for $mailAccountId")
                MbLog.warning("Could not get mail oauth access and refresh tokens because we don't have a refresh token")
                return@runRealm AuthenticationResult.Failed
            }
            MailOauthHelper.TokenResult.RefreshTokenInvalid -> {
                MbLog.info("RefreshTokenInvalid for $mailAccountId")
                MbLog.warning("Could not get mail oauth access and refresh tokens because current refresh token is invalid")
                // Clears the stored refresh token that was reported invalid.
                runRealmTransaction {
                    where(MailAccountCredential::class.java)
                            .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId).findFirst()!!.apply {
                                oauthRefreshToken = ""
                            }
                }
                return@runRealm AuthenticationResult.Failed
            }
            MailOauthHelper.TokenResult.MissingRealmObjects -> {
                MbLog.info("RefreshTokenInvalid for $mailAccountId")
                MbLog.warning("Could not get mail oauth access and refresh tokens because mailAccountDescriptor or mailAccountCredentials are nil")
                return@runRealm AuthenticationResult.Failed
            }
        }

        // Reached only from the Success branch, because every other branch returns early.
        return@runRealm AuthenticationResult.Success
    }

}

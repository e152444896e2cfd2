package com.selnera.studo.sync

import com.selnera.studo.sync.parsers.AbstractParser

/**
 * The state of the parser login of a uni, or of all unis in aggregate (see [ClientSyncManager]).
 */
sealed class LoginState {
    object Idle : LoginState()
    object LoggingIn : LoginState()
    object Success : LoginState()

    /**
     * [message] is the dialog the parser sent for the failed login; null when there is none, for
     * example after a network error.
     */
    data class Fail(val message: AbstractParser.LoginData.LoginErrorDialog?) : LoginState()

    override fun toString(): String = javaClass.simpleName
}

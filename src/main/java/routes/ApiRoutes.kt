package routes

import appcheck.AuthSmsPhoneNumberJC

/**
 * Backend paths that the sign-in screens share.
 */
class ApiRoutes private constructor() {
    /**
     * A new SMS code (or a phone call) is requested from the same action that sent the first one.
     */
    fun verificationRequestPath(): String = AuthSmsPhoneNumberJC.ACTION

    companion object {
        val instance = ApiRoutes()
    }
}

package com.selnera.studo.util

import jcifs.ntlmssp.NtlmFlags
import jcifs.ntlmssp.Type1Message
import jcifs.ntlmssp.Type2Message
import jcifs.ntlmssp.Type3Message
import jcifs.util.Base64
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a server's NTLM challenge (HTTP 401 with "WWW-Authenticate: NTLM") with the given
 * credentials: first the negotiate message, then, on the server's challenge, the authenticate
 * message. [username] may be "DOMAIN\user".
 */
class NtlmAuthenticator(username: String, private val password: String) : Authenticator {
    private val domain: String
    private val user: String

    init {
        val separator = username.indexOf('\\')
        domain = if (separator >= 0) username.substring(0, separator) else ""
        user = if (separator >= 0) username.substring(separator + 1) else username
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val challenges = response.headers("WWW-Authenticate").filter { it.startsWith("NTLM", ignoreCase = true) }
        if (challenges.isEmpty()) return null

        val challenge = challenges.first().substring(4).trim()
        val previous = response.request.header("Authorization")
        val message = if (challenge.isEmpty()) {
            // A second bare challenge after our negotiate message means the credentials failed
            if (previous != null && previous.startsWith("NTLM ")) return null
            Base64.encode(Type1Message(TYPE_1_FLAGS, domain, null).toByteArray())
        } else {
            val type2 = Type2Message(Base64.decode(challenge))
            Base64.encode(Type3Message(type2, password, domain, user, null, type2.flags).toByteArray())
        }
        return response.request.newBuilder().header("Authorization", "NTLM $message").build()
    }

    companion object {
        private const val TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 or
            NtlmFlags.NTLMSSP_NEGOTIATE_128 or
            NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 or
            NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN or
            NtlmFlags.NTLMSSP_REQUEST_TARGET or
            NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE
    }
}

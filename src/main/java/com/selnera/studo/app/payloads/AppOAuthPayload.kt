/*
 * Nests two kotlinx-serializable holders in an empty outer class; each needs all three strings
 * present when decoded.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

class AppOAuthPayload {
    @Serializable
    class AuthRequestApiResponse(
        val url: String,
        val redirectHost: String,
        val params: String
    )

    @Serializable
    class AuthResponseBody(
        val uniId: String,
        val redirectUri: String,
        val params: String
    )
}

/*
 * Lists the fields the network manager needs from a request. ClientRequest implements it.
 */
package com.selnera.studo.util.network.manager

import com.selnera.studo.sync.ParserManager
import java.nio.charset.Charset

interface ClientRequestData {

    /**
     * Defaults keep the current values, so callers pass only what changes. The method default
     * reads this.method.
     */
    fun copy(
        url: String = this.url,
        method: HttpMethod = this.method,
        body: MbRequestBody = this.body,
    ): ClientRequestData

    val networkManager: AbstractClientNetworkManager
    val url: String
    val headers: Map<String, List<String>>
    val body: MbRequestBody
    val method: HttpMethod
    val responseEncoding: Charset
    val ntlmCredentials: ParserManager.UsernameAndPassword?
    val maxClientTries: Int
    val onRetry: ((Int) -> Unit)?
    val onNetworkError: ((MbNetworkError) -> Boolean)?
    val onDeserializationException: ((DeserializationException) -> Boolean)?
}

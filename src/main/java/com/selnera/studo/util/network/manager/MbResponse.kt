package com.selnera.studo.util.network.manager

import okhttp3.MediaType

class MbResponse<BodyType : Any>(
    clientRequestData: ClientRequestData,
    parsedBody: BodyType,
    val currentUrl: String,
    headers: Map<String, List<String>>,
    code: Int,
    val mediaType: MediaType?,
) {
    val request = clientRequestData
    val body = parsedBody
    val statusCode = code

    /**
     * Cookie headers are left out: the client's cookie jar keeps them.
     */
    val headers = Headers.from(headers.filterKeys {
        it.lowercase() !in AbstractClientNetworkManager.blackListedResponseHeaders
    })

    /**
     * How many tries the request took.
     */
    var clientTries = 1

    fun <NewBodyType : Any> copyWithBody(newBody: NewBodyType) =
        MbResponse(request, newBody, currentUrl, headers, statusCode, mediaType).also { it.clientTries = clientTries }
}

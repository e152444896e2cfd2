/*
 * Declares a contract for synchronous HTTP requests that return the response text as a nullable
 * string. It has three overloads that differ only in how the request body is given: form
 * parameters with several values per key, a JSON object, or an optional raw string. All three
 * share the same optional callbacks for the final URL and status code, a response decoding choice,
 * extra headers, a response replacement hook and markers for cutting the returned text.
 */
package com.selnera.studo.util.network

import okhttp3.Response
import org.json.JSONObject

@Deprecated("Only used for legacy migration purposes")
abstract class AbstractLegacyNetworkManager {
    /**
     * Form overload: each key maps to a list, so one key can carry several values.
     */
    @Deprecated("Only used for legacy migration purposes")
    abstract fun getRaw(
        url: String,
        params: Map<String, List<String>>,
        onUrl: ((String) -> Unit)? = null,
        onStatusCode: ((Int) -> Unit)? = null,
        responseEncoding: String? = null,
        headers: Map<String, List<String>>? = null,
        responseInterceptor: ((Response) -> Response?)? = null,
        startMarker: String? = null,
        endMarker: String? = null
    ): String?

    @Deprecated("Only used for legacy migration purposes")
    abstract fun getRaw(
        url: String,
        json: JSONObject,
        onUrl: ((String) -> Unit)? = null,
        onStatusCode: ((Int) -> Unit)? = null,
        responseEncoding: String? = null,
        headers: Map<String, List<String>>? = null,
        responseInterceptor: ((Response) -> Response?)? = null,
        startMarker: String? = null,
        endMarker: String? = null
    ): String?

    @Deprecated("Only used for legacy migration purposes")
    abstract fun getRaw(
        url: String,
        body: String? = null,
        onUrl: ((String) -> Unit)? = null,
        onStatusCode: ((Int) -> Unit)? = null,
        responseEncoding: String? = null,
        headers: Map<String, List<String>>? = null,
        responseInterceptor: ((Response) -> Response?)? = null,
        startMarker: String? = null,
        endMarker: String? = null
    ): String?
}

/*
 * Holds one outgoing HTTP request and hands it to an AbstractClientNetworkManager to run. The
 * nested Builder collects headers, body, response charset, NTLM credentials, try count and error
 * callbacks, and build() passes them into a ClientRequest. The get, post and put helpers set the
 * method and pass the request, with the reified response class, to the manager's call. copy lets
 * the manager derive a variant with a new URL, method or body while keeping everything else.
 */
package com.selnera.studo.util.network.manager

import android.os.Build
import android.util.Base64
import com.selnera.studo.app.App
import com.selnera.studo.sync.ParserManager
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.toValueMap
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject
import java.net.URL
import java.nio.charset.Charset
import kotlin.reflect.KClass

class ClientRequest(
    override val networkManager: AbstractClientNetworkManager,
    override val url: String,
    headers: Map<String, List<String>>,
    override val body: MbRequestBody,
    override val responseEncoding: Charset,
    override val ntlmCredentials: ParserManager.UsernameAndPassword?,
    override val maxClientTries: Int,
    override val onRetry: ((Int) -> Unit)?,
    override val onNetworkError: ((MbNetworkError) -> Boolean)?,
    override val onDeserializationException: ((DeserializationException) -> Boolean)?
) : ClientRequestData {

    /**
     * Kept as given. A request from Builder holds the builder's own mutable map, so headers added
     * to that builder after build() also appear here.
     */
    override val headers = headers
    /**
     * Set only by execute or copy. Reading it earlier throws UninitializedPropertyAccessException,
     * and that includes the default method argument of copy.
     */
    override lateinit var method: HttpMethod

    /**
     * The new request shares this one's headers map, credentials, try count and callbacks; only
     * url, method and body change. method is assigned afterwards because it is not a constructor
     * parameter.
     */
    override fun copy(url: String, method: HttpMethod, body: MbRequestBody): ClientRequestData {
        return ClientRequest(
            networkManager = networkManager,
            url = url,
            headers = headers,
            body = body,
            responseEncoding = responseEncoding,
            ntlmCredentials = ntlmCredentials,
            maxClientTries = maxClientTries,
            onRetry = onRetry,
            onNetworkError = onNetworkError,
            onDeserializationException = onDeserializationException
        ).also {
            it.method = method
        }
    }

    suspend fun <BodyType : Any> execute(
        method: HttpMethod,
        kc: KClass<BodyType>,
    ): MbResponse<BodyType>? {
        // Stored on the instance because the manager reads the method from data. A second execute
        // on the same request overwrites it.
        this.method = method
        return networkManager.call(
            data = this,
            kc = kc,
        )
    }


    /**
     * Will result in a GET call.
     */
    suspend inline fun <reified BodyType : Any> get(): MbResponse<BodyType>? = execute(
        method = HttpMethod.get,
        kc = BodyType::class,
    )

    /**
     * Will result in a POST call.
     */
    suspend inline fun <reified BodyType : Any> post(): MbResponse<BodyType>? = execute(
        method = HttpMethod.post,
        kc = BodyType::class,
    )

    /**
     * Will result in a PUT call.
     */
    suspend inline fun <reified BodyType : Any> put(): MbResponse<BodyType>? = execute(
        method = HttpMethod.put,
        kc = BodyType::class,
    )


    /**
     * Each setter replaces the earlier value, except addHeader, which may accumulate values per
     * name.
     */
    class Builder(
        private val networkManager: AbstractClientNetworkManager,
        private val url: String,
    ) {
        private val headers: MutableMap<String, List<String>> = mutableMapOf()
        private var requestBody: MbRequestBody = EmptyRequestBody
        private var responseEncoding: Charset = Charsets.UTF_8
        private var ntlmCredentials: ParserManager.UsernameAndPassword? = null
        private var maxClientTries: Int = 1
        private var onRetry: ((Int) -> Unit)? = null
        private var onNetworkError: ((MbNetworkError) -> Boolean)? = null
        private var onDeserializationException: ((DeserializationException) -> Boolean)? = null

        // URL(url) throws MalformedURLException for an unparsable url, so constructing the Builder
        // fails. Only hosts are compared, so http and https URLs on the backend host both get the
        // extra headers.
        init {
            // Added first. Because User-Agent is a single-value key, a later
            // addHeader("User-Agent", ...) replaces it.
            addHeader("User-Agent", userAgent)
            // Requests to the own backend carry session and client information
            if (URL(url).host == URL(App.STUDO_BACKEND).host) {
                val sessionToken = App.session.studoSessionToken
                // Without a stored token only the session header is skipped; application-id and
                // client-language are still sent.
                if (sessionToken != null)
                    addHeader("session-token", sessionToken)
                addHeader("application-id", MbSysinfo.applicationId)
                addHeader("client-language", MbSysinfo.language)
            }
        }

        fun setBody(body: Any) {
            // An MbRequestBody is used unchanged. A JSONObject is sent as its toString() text with
            // a JSON UTF-8 media type. Anything else goes to JsonBody with UTF-8. Each call
            // replaces any earlier body.
            requestBody = when (body) {
                is MbRequestBody -> body
                is JSONObject -> RawStringBody(
                    string = body.toString(),
                    mediaType = "application/json; charset=utf-8".toMediaType(),
                )
                else -> JsonBody(body, Charsets.UTF_8)
            }
        }

        fun setFormBody(formParams: Map<String, String>) {
            // Goes through setBody, so it replaces a previously set JSON or raw body.
            setBody(UrlEncodedForm(formParams.toValueMap()))
        }

        fun useResponseEncoding(charset: Charset) {
            responseEncoding = charset
        }

        fun allowNtlm(credentials: ParserManager.UsernameAndPassword) {
            ntlmCredentials = credentials
        }

        fun maxTries(maxClientTries: Int) {
            this.maxClientTries = maxClientTries
        }

        fun onRetry(block: (Int) -> Unit) {
            onRetry = block
        }

        fun onNetworkError(handler: (MbNetworkError) -> Boolean) {
            this.onNetworkError = handler
        }

        fun onDeserializationException(handler: (DeserializationException) -> Boolean) {
            this.onDeserializationException = handler
        }

        fun addAuthorizationHeader(username: String, password: String) {
            // "user:pass" is encoded from its Kotlin default UTF-8 bytes. NO_WRAP keeps line
            // breaks out of the header value.
            val credentials =
                Base64.encodeToString("$username:$password".toByteArray(), Base64.NO_WRAP)
            addHeader("Authorization", "Basic $credentials")
        }

        fun addAuthorizationHeader(bearerToken: String) {
            addHeader("Authorization", "Bearer $bearerToken")
        }

        fun addHeader(name: String, value: String) {
            // The match is exact and case-sensitive, so only this spelling is dropped.
            if (name == "Content-Type") {
                MbLog.warning("Set Content-Type header is ignored as it can only be inferred from the body.")
                return
            }
            // Single-value keys are overwritten; other keys append. For example, adding Accept "a"
            // and then "b" yields ["a", "b"]. Calling addAuthorizationHeader twice therefore
            // leaves two Authorization values.
            if (name in nonMultiHeaderKeys)
                headers[name] = listOf(value)
            else
                headers[name] = headers[name].orEmpty() + value
        }

        fun build(): ClientRequest {
            // headers is passed as the same mutable map, not a snapshot.
            return ClientRequest(
                networkManager = networkManager,
                url = url,
                headers = headers,
                body = requestBody,
                responseEncoding = responseEncoding,
                ntlmCredentials = ntlmCredentials,
                maxClientTries = maxClientTries,
                onRetry = onRetry,
                onNetworkError = onNetworkError,
                onDeserializationException = onDeserializationException,
            )
        }
    }

    companion object {

        /**
         * removePrefix turns "com.selnera.studo" into "studo".
         */
        val studoBrowserUserAgentSuffix = " StudoBrowser/${MbSysinfo.versionName}-android-${MbSysinfo.applicationId.removePrefix("com.selnera.")} (https://app-vendor.example/browser-information-and-contact)"
        /**
         * Built once when the companion object is initialized, from OS version, device model and
         * build ID, ending with the StudoBrowser suffix.
         */
        val userAgent = "Mozilla/5.0 (Linux; Android ${MbSysinfo.osVersion}; ${Build.MODEL} Build/${Build.ID}) AppleWebKit/ (KHTML, like Gecko) Version/ Chrome/ Mobile Safari/${studoBrowserUserAgentSuffix}"
        /**
         * Names addHeader stores with one value, replacing rather than appending.
         */
        val nonMultiHeaderKeys = setOf("User-Agent", "Connection", "Content-Type")
    }
}

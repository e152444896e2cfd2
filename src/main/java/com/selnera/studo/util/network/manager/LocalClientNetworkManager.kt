/*
 * Sends HTTP requests over a pinned OkHttp client and turns the replies into typed MbResponse
 * objects, while older entry points forward unchanged to LocalLegacyNetworkManager. The shared
 * client is built once, lazily, from getDefaultClientBuilder, which adds certificate pins, the app
 * cookie jar, the read timeout, a certificate-store interceptor and Sentry tracing. callRaw runs
 * the request through SuspendingOkHttpRequestHandler. If the server answers 401 asking for both
 * Negotiate and NTLM and the request carries credentials, it repeats the request once on a
 * throwaway client with an NTLM authenticator. deserialize uses kotlinx.serialization when the
 * target class has a serializer and Gson otherwise.
 */
package com.selnera.studo.util.network.manager

import com.google.gson.JsonSyntaxException
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.util.LegacyJsonHandler
import com.selnera.studo.util.NtlmAuthenticator
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.isMainThread
import com.selnera.studo.util.network.CertificateStore
import com.selnera.studo.util.network.addCertificateStoreInterceptor
import com.selnera.studo.util.network.LocalLegacyNetworkManager
import io.sentry.okhttp.SentryOkHttpEventListener
import io.sentry.okhttp.SentryOkHttpInterceptor
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.jvm.java
import kotlin.reflect.KClass
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject

/**
 * timeout is in seconds and is only applied as the read timeout, so connect and write timeouts
 * keep OkHttp's defaults.
 */
class LocalClientNetworkManager(private val timeout: Long = 60) : AbstractClientNetworkManager(
    setOf(
        String::class, EmptyResponseBody::class, ByteArray::class, InputStream::class
    )
) {
    /**
     * One store is shared by every client this instance builds, including the per-request NTLM
     * clients, because each of them comes from getDefaultClientBuilder.
     */
    private val certificateStore: CertificateStore = CertificateStore()
    /**
     * A connection to a pinned host passes if its certificate chain matches any one of these pins,
     * so either key may be in use.
     */
    private val certs = arrayOf(
        "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
        "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4="
    )

    /**
     * Built on first access and reused afterwards, so every request through it shares one
     * connection pool and cookie jar.
     */
    val client: OkHttpClient by lazy { getDefaultClientBuilder().build() }


    // == Deprecated ================================
    private val oldManager by lazy { LocalLegacyNetworkManager() }

    /**
     * Forwards to the legacy manager, which is only constructed the first time one of these
     * deprecated members runs.
     */
    @Deprecated("Use request(...).executeBlocking()")
    fun <T : Any> getObject(kClass: KClass<T>, url: String, params: Map<String, String>? = null): T? = oldManager.getObject(kClass, url, params)

    @Deprecated("Use request(...).executeBlocking()")
    inline fun <reified T : Any> getObject(url: String, params: Map<String, String>? = null): T =
        getObject(T::class, url, params) as T

    /**
     * The three getRaw overloads differ only in how the request parameters arrive (a map of lists,
     * a JSONObject or a JSON string), and each passes every argument through unchanged.
     */
    @Deprecated("Use request(...).executeBlocking()")
    fun getRaw(
        url: String,
        params: Map<String, List<String>>,
        convertCallback: ((String) -> Unit)? = null,
        statusCodeCallback: ((Int) -> Unit)? = null,
        contentType: String? = null,
        convertMimeType: Map<String, List<String>>? = null,
        rawResponse: ((Response) -> Response)? = null,
        connectionTag: String? = null,
        useMobileNumber: String? = null,
    ): String? = oldManager.getRaw(
        url,
        params,
        convertCallback,
        statusCodeCallback,
        contentType,
        convertMimeType,
        rawResponse,
        connectionTag,
        useMobileNumber
    )

    @Deprecated("Use request(...).executeBlocking()")
    fun getRaw(
        url: String,
        json: JSONObject,
        convertCallback: ((String) -> Unit)? = null,
        statusCodeCallback: ((Int) -> Unit)? = null,
        contentType: String? = null,
        convertMimeType: Map<String, List<String>>? = null,
        rawResponse: ((Response) -> Response)? = null,
        connectionTag: String? = null,
        useMobileNumber: String? = null,
    ): String? = oldManager.getRaw(
        url,
        json,
        convertCallback,
        statusCodeCallback,
        contentType,
        convertMimeType,
        rawResponse,
        connectionTag,
        useMobileNumber,
    )

    @Deprecated("Use request(...).executeBlocking()")
    fun getRaw(
        url: String,
        jsonParams: String? = null,
        convertCallback: ((String) -> Unit)? = null,
        statusCodeCallback: ((Int) -> Unit)? = null,
        contentType: String? = null,
        convertMimeType: Map<String, List<String>>? = null,
        rawResponse: ((Response) -> Response)? = null,
        connectionTag: String? = null,
        useMobileNumber: String? = null,
    ): String? = oldManager.getRaw(
        url,
        jsonParams,
        convertCallback,
        statusCodeCallback,
        contentType,
        convertMimeType,
        rawResponse,
        connectionTag,
        useMobileNumber
    )

    /**
     * Returns a fresh builder on each call, so callRaw can add an authenticator to its own copy
     * without changing the shared client.
     */
    private fun getDefaultClientBuilder() =
        OkHttpClient.Builder()
            .certificatePinner(
                CertificatePinner.Builder()
                    .apply {
                        // The same two pins guard each of these three hosts, and hosts not listed
                        // here are not pinned.
                        add("api.service.example", *certs)
                        add("parser.service.example", *certs)
                        add("chat.service.example", *certs)
                    }
                    .build()
            )
            .cookieJar(App.settings.cookieJar)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .addCertificateStoreInterceptor(certificateStore)
            .eventListener(SentryOkHttpEventListener())
            .addInterceptor(SentryOkHttpInterceptor(captureFailedRequests = false))

    @Deprecated("")
    fun authenticateNtlm(response: Response, username: String, password: String): Response? =
        oldManager.authenticateNtlm(response, username, password)

    // == New rewritten network manager API ===================

    override fun <BodyType : Any> deserialize(rawBody: String, bodyClazz: KClass<BodyType>): BodyType {
        // Empty input is rejected before either parser runs, so both paths report it as a
        // JsonSyntaxException.
        if (rawBody.isEmpty()) throw JsonSyntaxException("Raw json string must not be empty")

        // Classes without a kotlinx serializer are parsed with Gson
        return if (bodyClazz.serializerOrNull() == null) {
            // Gson returns null for input such as the literal null, and the elvis turns that into
            // the same exception.
            LegacyJsonHandler.gson.fromJson(rawBody, bodyClazz.java)
                ?: throw JsonSyntaxException("Raw json string must not be empty")
        } else {
            JsonHandler.fromJson(rawBody, bodyClazz.serializer())
        }
    }

    /**
     * kc is passed to both the first attempt and the NTLM retry, so the final body is always
     * parsed into the same type.
     */
    override suspend fun <BodyType : Any> callRaw(
        data: ClientRequestData,
        kc: KClass<BodyType>
    ): MbResponse<BodyType> {
        // Checked before any I/O, so a call from the UI thread fails at once instead of blocking
        // it.
        if (Thread.currentThread().isMainThread()) throw Exception("Network call on UI thread")

        var response = SuspendingOkHttpRequestHandler(client, data).call(kc)

        // Each WWW-Authenticate value is lowercased and compared whole. Two separate headers
        // "Negotiate" and "NTLM" match, but a single header "Negotiate, NTLM" does not.
        val requiresNtlm = response.okHttpResponse.headers("WWW-Authenticate").map { it.lowercase() }
            .let { it.contains("negotiate") && it.contains("ntlm") }

        // Only a 401 triggers the retry, and there is at most one, so a second 401 is returned as
        // it is.
        if (response.okHttpResponse.code == 401 && requiresNtlm) {
            val ntlmCredentials = data.ntlmCredentials
            if (ntlmCredentials != null) {
                MbLog.debug("NTLM auth on ${data.url} -> ${response.okHttpResponse.request.url}")

                // in memory ntlm client should be ok as we will not use it again
                val ntlmClient = getDefaultClientBuilder().authenticator(
                    NtlmAuthenticator(
                        ntlmCredentials.username,
                        ntlmCredentials.password
                    )
                ).build()
                // Closing the first body releases its connection before the second request starts.
                response.okHttpResponse.body?.close()
                // The same request data is sent again, and the new client's authenticator answers
                // the NTLM challenge.
                response = SuspendingOkHttpRequestHandler(ntlmClient, data).call(kc)
            } else {
                MbLog.debug("Server requested NTLM authentication but allowNtlm was false, url was ${data.url}")
            }
        }

        // Destructures whichever response is final, the original one or the NTLM retry.
        val (okHttpResponse, responseBody) = response

        // currentUrl comes from the final request, so after redirects it can differ from data.url.
        return MbResponse(
            clientRequestData = data,
            parsedBody = responseBody.castBody(),
            currentUrl = okHttpResponse.request.url.toString(),
            headers = okHttpResponse.headers.toMultimap(),
            code = okHttpResponse.code,
            mediaType = okHttpResponse.body?.contentType()
        )
    }


    @Deprecated("Handle error states manually instead of pre compiled messages")
    fun getFile(url: String): InputStream? = oldManager.getFile(url)
}

/*
 * Performs synchronous HTTP requests through the app's shared OkHttp client and returns the
 * response as text, as Base64 text, or null. Each public getRaw overload only turns its input into
 * a request body (form, JSON or raw string) and hands it to privateGetRaw. That method builds the
 * request, adds session headers for the backend host, follows a zero-delay refresh header by
 * recursion, decodes and trims the body, then reports the final URL and status code through
 * callbacks. Failures are logged, passed to onUrl as exception text and give null, and calls must
 * happen off the main thread.
 */
package com.selnera.studo.util.network

import com.selnera.studo.app.App
import com.selnera.studo.util.LegacyJsonHandler
import com.selnera.studo.util.NtlmAuthenticator
import com.selnera.studo.util.toValueMap
import com.selnera.studo.util.extensions.encodeBase64
import com.selnera.studo.util.extensions.toStringSafe
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.isMainThread
import com.selnera.studo.util.network.manager.AbstractClientNetworkManager
import com.selnera.studo.util.network.manager.ClientRequest

import java.io.InputStream
import java.net.URL
import java.nio.charset.Charset
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.util.Locale

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

import kotlin.reflect.KClass

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

@Deprecated("Only used for legacy migration purposes")
class LocalLegacyNetworkManager internal constructor() : AbstractLegacyNetworkManager() {

    /**
     * A getter rather than a stored value, so each request uses the client App.networkManager
     * holds at that moment.
     */
    private val client: OkHttpClient
        get() = App.networkManager.client

    override fun getRaw(
        url: String,
        params: Map<String, List<String>>,
        onUrl: ((String) -> Unit)?,
        onStatusCode: ((Int) -> Unit)?,
        responseEncoding: String?,
        headers: Map<String, List<String>>?,
        responseInterceptor: ((Response) -> Response?)?,
        startMarker: String?,
        endMarker: String?
    ): String? {
        // Form fields are encoded with the charset named by responseEncoding, except for the
        // binary marker, which uses the default builder. An unknown charset name makes
        // Charset.forName throw here, outside the try in privateGetRaw, so the exception reaches
        // the caller.
        val formEncodingBuilder = if (responseEncoding != null && responseEncoding != "BASE64_BINARY") {
            FormBody.Builder(Charset.forName(responseEncoding))
        } else {
            FormBody.Builder()
        }

        // A key with several values adds one field per value, e.g. {a=[1,2]} gives a=1&a=2, and a
        // key with an empty list adds nothing.
        params.forEach {
            it.value.forEach { value ->
                formEncodingBuilder.add(it.key, value)
            }
        }

        return privateGetRaw(
            url = url,
            body = formEncodingBuilder.build(),
            onUrl = onUrl,
            onStatusCode = onStatusCode,
            responseEncoding = responseEncoding,
            headers = headers,
            responseInterceptor = responseInterceptor,
            startMarker = startMarker,
            endMarker = endMarker
        )
    }

    override fun getRaw(
        url: String,
        json: JSONObject,
        onUrl: ((String) -> Unit)?,
        onStatusCode: ((Int) -> Unit)?,
        responseEncoding: String?,
        headers: Map<String, List<String>>?,
        responseInterceptor: ((Response) -> Response?)?,
        startMarker: String?,
        endMarker: String?
    ): String? {
        // Always sent as UTF-8 JSON; responseEncoding only affects how the reply is decoded.
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return privateGetRaw(
            url = url,
            body = body,
            onUrl = onUrl,
            onStatusCode = onStatusCode,
            responseEncoding = responseEncoding,
            headers = headers,
            responseInterceptor = responseInterceptor,
            startMarker = startMarker,
            endMarker = endMarker
        )
    }

    /**
     * @param onStatusCode special error code if SSL errors happen
     * @param responseEncoding null for UTF-8, "BASE64_BINARY" for binary files
     * */
    override fun getRaw(
        url: String,
        body: String?,
        onUrl: ((String) -> Unit)?,
        onStatusCode: ((Int) -> Unit)?,
        responseEncoding: String?,
        headers: Map<String, List<String>>?,
        responseInterceptor: ((Response) -> Response?)?,
        startMarker: String?,
        endMarker: String?
    ): String? {
        // A null body gives a null RequestBody, so privateGetRaw sends a GET; a non-null string is
        // posted with no content type.
        return privateGetRaw(
            url = url,
            body = body?.toRequestBody(null),
            onUrl = onUrl,
            onStatusCode = onStatusCode,
            responseEncoding = responseEncoding,
            headers = headers,
            responseInterceptor = responseInterceptor,
            startMarker = startMarker,
            endMarker = endMarker
        )
    }

    private fun privateGetRaw(
        url: String,
        body: RequestBody? = null,
        onUrl: ((String) -> Unit)?,
        onStatusCode: ((Int) -> Unit)?,
        responseEncoding: String?,
        headers: Map<String, List<String>>? = null,
        responseInterceptor: ((Response) -> Response?)? = null,
        startMarker: String?,
        endMarker: String?
    ): String? {
        // Checked before the try, so this exception propagates to the caller instead of becoming a
        // null result.
        if (Thread.currentThread().isMainThread())
            throw Exception("Network call on UI thread")

        try {
            val requestBuilder = Request.Builder()
                .url(url)
                .header("User-Agent", ClientRequest.userAgent)

            // Any body switches the method to POST; otherwise the builder's default GET is used.
            if (body != null) requestBuilder.post(body)
            headers?.let { headers ->
                headers.forEach { (key, value) ->
                    if (ClientRequest.nonMultiHeaderKeys.contains(key)) {
                        // Keys in nonMultiHeaderKeys keep only their first value and replace any
                        // earlier value, including the User-Agent set above; an empty list throws
                        // here and ends in the catch with null.
                        requestBuilder.header(key, value.first())
                    } else {
                        // All other keys append each value as its own header line.
                        value.forEach { requestBuilder.addHeader(key, it) }
                    }
                }
            }
            // Only the hosts are compared, so any scheme, port or path on the backend host
            // receives these headers.
            if (URL(url).host == URL(App.STUDO_BACKEND).host) {
                // The token header is skipped when no session token is set, but the other two are
                // still added.
                App.session.studoSessionToken?.let { requestBuilder.header("session-token", it) }
                requestBuilder.header("application-id", MbSysinfo.applicationId)
                requestBuilder.header("client-language", MbSysinfo.language)
            }
            val request = requestBuilder
                .build()

            var response = client.newCall(request).execute()
            // A non-null result from the interceptor replaces the response; null keeps the
            // original.
            responseInterceptor?.invoke(response)?.let { response = it }

            // Process Refresh Header and refresh if necessary
            response.header("refresh")?.replace(" ", "").let { refreshHeaderValue ->
                if (refreshHeaderValue != null && refreshHeaderValue.lowercase(Locale.ROOT)?.startsWith("0;url=") == true) {
                    // Reached only for a zero-delay refresh. After spaces are removed, '0;
                    // URL=/home' becomes '0;URL=/home', and the text after the first '=' gives
                    // '/home'.
                    var refreshHeader = refreshHeaderValue.substringAfter("=")
                    // Only targets starting with '/' are resolved against the URL of the request
                    // that produced this response; other forms are used as they are.
                    if (refreshHeader.startsWith("/")) refreshHeader = response.request.url.resolve(refreshHeader)?.toString() ?: refreshHeader

                    // When the target equals the requested URL, the current response is returned
                    // normally instead of being refetched.
                    if (url != refreshHeader) {
                        // Closed first because its body is never read.
                        response.close()
                        // The follow-up passes no body or responseInterceptor, so it is a plain
                        // GET. Callbacks, headers, encoding and markers carry over, and its result
                        // is returned directly.
                        return privateGetRaw(
                            url = refreshHeader,
                            onUrl = onUrl,
                            onStatusCode = onStatusCode,
                            responseEncoding = responseEncoding,
                            headers = headers,
                            startMarker = startMarker,
                            endMarker = endMarker
                        )
                    }
                }
            }

            // use closes the response after reading. BASE64_BINARY reads the raw bytes and
            // Base64-encodes them. null uses string(), which takes the charset from Content-Type
            // or falls back to UTF-8. Any other value names the charset for reading the stream.
            // Stripping runs after this step, so with BASE64_BINARY the markers are matched
            // against Base64 text.
            val result = response.use { when {
                responseEncoding == "BASE64_BINARY" -> response.body?.byteStream()?.readBytes()?.encodeBase64()
                responseEncoding == null -> response.body?.string()
                else -> response.body?.byteStream()?.bufferedReader(Charset.forName(responseEncoding))?.readText()
            } }?.applyContentStripping(startMarker, endMarker)

            // response.request is the last request OkHttp made, so this URL reflects any redirects
            // it followed.
            var finalUrl = response.request.url.toString()
            // If the last URL has no fragment, the nearest earlier response in the redirect chain
            // that has one supplies it, e.g. an earlier request to /a#x ending at /b reports /b#x.
            if (response.request.url.encodedFragment == null) getEncodedFragment(response)?.let { finalUrl += "#$it" }

            // Both callbacks run only after the body has been read, and the status code is that of
            // the final response.
            onUrl?.invoke(finalUrl)
            onStatusCode?.invoke(response.code)

            return result
        } catch (e: Exception) {
            MbLog.info("$e - ${e.cause} ($url)")
            // The special code is reported only for this exact nesting: an SSLHandshakeException
            // caused by a CertificateException, which in turn is caused by a
            // CertPathValidatorException.
            val childException = e.cause?.cause as? CertPathValidatorException
            if (e is SSLHandshakeException && e.cause is CertificateException && childException != null) {
                MbLog.info(url)
                MbLog.info(childException.toStringSafe())
                MbLog.warning("SSL Handshake CertPathValidatorException error")
                // The dedicated code replaces an HTTP status. Other SSL errors are only logged and
                // report no status code.
                onStatusCode?.invoke(AbstractClientNetworkManager.sslHandshakeErrorStatusCode)
            } else if (e is SSLException) MbLog.warning("SSL Handshake error: ${e::class.java.simpleName}")

            // On any failure, onUrl receives diagnostic text instead of a URL: the exception,
            // three levels of causes and the path validator exception, joined by newlines, with an
            // empty line for each missing part.
            onUrl?.invoke("${e}\n${e.cause ?: ""}\n${e.cause?.cause ?: ""}\n${e.cause?.cause?.cause ?: ""}\n\n${childException?.toStringSafe() ?: ""}")
            return null
        }
    }

    /**
     * startMarker keeps the text after its first occurrence, and endMarker keeps the text before
     * its first occurrence in what remains. A missing marker leaves the text unchanged, e.g.
     * 'a[b]c' with '[' and ']' gives 'b'.
     */
    private fun String.applyContentStripping(startMarker: String?, endMarker: String?) = this.run {
        var result = this
        startMarker?.let { result = result.substringAfter(it) }
        endMarker?.let { result = result.substringBefore(it) }
        result
    }

    /** Returns the URL fragment of the response or of its prior responses, if present */
    private fun getEncodedFragment(response: Response): String? = response.request.url.encodedFragment
        ?: response.priorResponse?.let { getEncodedFragment(it) }

    @Deprecated("Only used for legacy migration purposes")
    fun authenticateNtlm(response: Response, username: String, password: String): Response? {
        // Repeats the given response's request on a new client that shares only the app's cookie
        // jar and uses NtlmAuthenticator with the given credentials. Exceptions from execute are
        // not caught here.
        return OkHttpClient.Builder()
            .cookieJar(App.settings.cookieJar)
            .authenticator(NtlmAuthenticator(username, password))
            .build()
            .newCall(response.request)
            .execute()
    }

    @Deprecated("Only used for legacy migration purposes")
    fun getFile(url: String): InputStream? {
        return try {
            // A plain GET that returns the body stream without closing the response, so the caller
            // owns the stream. Any status code, including errors, yields its body, while
            // exceptions yield null.
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", ClientRequest.userAgent)
                .build()

            val response = client.newCall(request).execute()
            response.body?.byteStream()
        } catch (e: Exception) {
            MbLog.info(e.toString())
            null
        }
    }

    @Deprecated("Only used for legacy migration purposes")
    fun <T : Any> getObject(kClass: KClass<T>, url: String, params: Map<String, String>? = null): T? {
        // Without params the raw overload sends a GET. Otherwise the map is converted with
        // toValueMap and posted through the form overload.
        val responseString = if (params == null) getRaw(url) else getRaw(url, params.toValueMap())
        if (responseString == null) return null
        // Null response text or any parse exception gives null, so callers cannot tell a failed
        // request from bad JSON.
        return try {
            LegacyJsonHandler.gson.fromJson(responseString, kClass.java)
        } catch (e: Exception) {
            null
        }
    }
}

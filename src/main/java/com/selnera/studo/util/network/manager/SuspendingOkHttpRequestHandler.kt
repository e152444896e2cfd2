/*
 * Turns OkHttp's callback-based enqueue into a suspending call. call builds an OkHttp Request from
 * ClientRequestData through toOkHttpCall, enqueues it, and suspends until CoroutineResponder
 * resumes the continuation. The responder reads the body in the raw form the caller asked for,
 * wraps any failure in MbNetworkError together with the originating request, and closes the body
 * unless it was handed out as a stream. Building the request maps each body kind to an OkHttp
 * RequestBody and copies every header value.
 */
package com.selnera.studo.util.network.manager

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.util.LegacyJsonHandler
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KClass
import kotlinx.serialization.serializerOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST

internal class SuspendingOkHttpRequestHandler(
    private val client: OkHttpClient,
    private val request: ClientRequestData
) {
    /**
     * rawBodyClazz decides how the body is read. Only EmptyResponseBody, InputStream, ByteArray
     * and String are accepted, and any other class resumes with an MbNetworkError wrapping
     * UnsupportedRawBodyType.
     */
    suspend fun <RawBodyType : Any> call(rawBodyClazz: KClass<RawBodyType>): LoadedResponse<RawBodyType> {
        return suspendCoroutine { continuation ->
            client.newCall(request.toOkHttpCall()).enqueue(CoroutineResponder(continuation, rawBodyClazz))
        }
    }

    data class LoadedResponse<RawBodyType : Any>(val okHttpResponse: Response, val responseBody: RawBodyType)


    private inner class CoroutineResponder<RawBodyType : Any>(
        val continuation: Continuation<LoadedResponse<RawBodyType>>,
        val rawBodyClazz: KClass<RawBodyType>
    ) : Callback {

        /**
         * Transport-level IOExceptions from OkHttp arrive here and are wrapped with the request so
         * the caller can tell which call failed.
         */
        override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(MbNetworkError(request, e))

        override fun onResponse(call: Call, response: Response) {
            try {
                // The when compares classes by equality, so a subclass such as
                // FileInputStream::class falls into else. A missing body for a read type becomes
                // an IOException naming the URL. EmptyResponseBody ignores whatever the server
                // sent.
                val responseBody: Any? = when (rawBodyClazz) {
                    EmptyResponseBody::class -> EmptyResponseBody
                    InputStream::class -> response.body?.byteStream()
                    ByteArray::class -> response.body?.bytes()
                    String::class -> response.body?.string()
                    else -> throw UnsupportedRawBodyType(rawBodyClazz, null)
                } ?: throw IOException("Response body was null: ${response.request.url}")
                @Suppress("UNCHECKED_CAST")
                Result.success(LoadedResponse(response, responseBody as RawBodyType))
            } catch (exception: Throwable) {
                // Catching Throwable also covers UnsupportedRawBodyType and the null-body
                // IOException, so every path of the try produces a Result and the finally block
                // never changes that value.
                Result.failure(MbNetworkError(request, exception))
            } finally {
                // The stream is handed to the caller, so its body must stay open
                if (rawBodyClazz != InputStream::class) {
                    response.body?.close()
                }
            }.also {
                // The continuation is resumed once per response with either the loaded body or the
                // wrapped error.
                continuation.resumeWith(it)
            }
        }

    }
}

private fun ClientRequestData.toOkHttpCall(): Request {
    return Request.Builder()
        .url(url)
        // method, body and headers are added below
        .apply {
            // The local copy of body lets the smart casts in the branches below work.
            when (val body = body) {
                EmptyRequestBody -> {
                    // OkHttp requires a non-null body for POST, PUT and similar methods but rejects
                    // one for GET, so an empty request of such a method gets a zero-length body.
                    if (okhttp3.internal.http.HttpMethod.requiresRequestBody(method.value)) {
                        method(method.value, EMPTY_REQUEST)
                    } else {
                        method(method.value, null)
                    }
                }
                is JsonBody -> {
                    // Payload classes that have a kotlinx.serialization serializer go through
                    // JsonHandler; for any other class takeIf yields null and Gson serializes the
                    // payload instead.
                    val json: String =
                        JsonHandler.takeIf { body.payload::class.serializerOrNull() != null }?.toJsonString(
                            body.payload
                        )
                            ?: LegacyJsonHandler.gson.toJson(body.payload)
                    // The body's charset is written into the content type, for example UTF-8 gives
                    // "application/json; charset=UTF-8".
                    method(method.value, json.toRequestBody("application/json; charset=${body.charset.name()}".toMediaTypeOrNull()))
                }
                is RawStringBody -> method(method.value, body.rawString.toRequestBody(body.contentType))
                is UrlEncodedForm -> {
                    // Each value of a multi-valued parameter is added as its own pair, so key "a"
                    // with ["1","2"] is encoded as a=1&a=2.
                    val formEntries = FormBody.Builder(body.charset).apply {
                        body.params.forEach { (key, values) ->
                            values.forEach { add(key, it) }
                        }
                    }.build()
                    method(method.value, formEntries)
                }
            }
        }
        .apply {
            // addHeader appends rather than replaces, so several values for one key are sent as
            // separate header lines.
            headers.forEach { (key, values) -> values.forEach { value -> addHeader(key, value) } }
        }
        .build()
}

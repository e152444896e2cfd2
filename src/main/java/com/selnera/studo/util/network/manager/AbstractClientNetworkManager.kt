/*
 * Forms the base for client network managers, where subclasses supply the transport in callRaw and
 * the parsing in deserialize. call repeats callThrowing until it succeeds or data.maxClientTries
 * is reached. On failure it first offers the error to the per-request handler and then to the
 * manager-wide one, and it returns null instead of throwing. callThrowing either fetches the
 * requested type directly or fetches a String and deserializes it, depending on
 * supportedRawBodyTypes.
 */
package com.selnera.studo.util.network.manager

import com.selnera.studo.util.mb.MbLog
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException

abstract class AbstractClientNetworkManager(
    private val supportedRawBodyTypes: Set<KClass<*>>,
) {

    /**
     * These default handlers run only when the request's own handler is absent or does not return
     * true.
     */
    open var onDeserializationException: (DeserializationException) -> Unit =
        { throwable -> MbLog.error(throwable as Throwable) }
    open var onNetworkError: (MbNetworkError) -> Unit =
        { throwable -> MbLog.info("${throwable.message}: ${throwable.cause}") }


    abstract fun <BodyType : Any> deserialize(
        body: String,
        kc: KClass<BodyType>
    ): BodyType

    protected abstract suspend fun <RawBodyType : Any> callRaw(
        data: ClientRequestData,
        kc: KClass<RawBodyType>,
    ): MbResponse<RawBodyType>

    /**
     * The cast is unchecked for the generic type, so a mismatch shows up only where the value is
     * used.
     */
    protected fun <BodyType> Any.castBody(): BodyType {
        @Suppress("UNCHECKED_CAST")
        return this as BodyType
    }

    private suspend fun <BodyType : Any> callThrowing(
        data: ClientRequestData, kc: KClass<BodyType>
    ): MbResponse<BodyType> {
        // The lookup needs an exact KClass match, so a type that is not listed goes through
        // deserialization.
        return if (supportedRawBodyTypes.contains(kc)) {
            // The raw response is directly convertable into the required type.
            // No deserialization needed!
            callRaw(data, kc)
        } else {
            // Passing through serialization.
            // First fetch as string, then deserialize to the required type.
            val response = callRaw(data, String::class)

            try {
                response.copyWithBody(deserialize(response.body, kc))
            } catch (t: Throwable) {
                // Only deserialization failures are wrapped together with the response here, and
                // errors from callRaw propagate unchanged.
                throw DeserializationException(response, t)
            }
        }
    }

    suspend fun <BodyType : Any> call(
        data: ClientRequestData,
        kc: KClass<BodyType>,
    ): MbResponse<BodyType>? {
        var tries = 0
        var result: Result<MbResponse<BodyType>>

        // Retry failed requests until maxClientTries is reached
        do {
            tries++

            if (tries > 1) {
                // Try n waits n seconds, so with maxClientTries 3 the waits are 2 s and then 3 s.
                // The loop always runs once, even when maxClientTries is 1 or less.
                delay(tries.seconds)

                MbLog.info("Retrying failed request for url ${data.url} (try: $tries)")
                data.onRetry?.invoke(tries)
            }
            // runCatching catches every Throwable, including cancellation, and the error is
            // rethrown below only after the loop ends.
            result = runCatching {
                callThrowing(data, kc).also { it.clientTries = tries }
            }
        } while (result.isFailure && tries < data.maxClientTries)

        try {
            return result.getOrThrow()
        } catch (e: MbNetworkError) {
            MbLog.debug("${e.message}: ${e.cause}")
            // Only an explicit true from the request's handler marks the error as handled, while
            // null or false falls back to the manager-wide handler.
            if (data.onNetworkError?.invoke(e) != true) {
                onNetworkError(e)
            }
        } catch (e: DeserializationException) {
            MbLog.debug("${e.message} (${e.response.request.url}): ${e.cause}")
            if (data.onDeserializationException?.invoke(e) != true) {
                onDeserializationException(e)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MbLog.error(e)
        }
        // Every other Exception ends here, so callers get null instead of a thrown error.
        return null
    }

    companion object {
        const val sslHandshakeErrorStatusCode = 39909332

        /**
         * Header names are stored lowercased with Locale.ROOT, so any lookup must lowercase names
         * the same way.
         */
        val blackListedResponseHeaders = setOf(
            "Set-Cookie",
            "Set-Cookie2",
        ).map { it.lowercase(Locale.ROOT) }.toSet()
    }
}

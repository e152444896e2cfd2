package com.selnera.backend.core.utils

/**
 * Contains an additional [data] map, which can be used to
 * provide additional information for the [cause].
 */
open class ExceptionWithData(
    override val message: String? = null,
    final override val cause: Throwable? = null,
    data: Map<String, Any?> = emptyMap(),
) : Exception() {
    constructor(
        message: String? = null,
        cause: Throwable? = null,
        data: Pair<String, Any?>,
    ) : this(message, cause, mapOf(data))

    /**
     * Merges data from the nearest ExceptionWithData in the cause chain. On duplicate keys, the
     * cause's entries win because they are added last.
     */
    val data = data + (cause?.let { getAdditionalData(it) } ?: emptyMap())

    private fun getAdditionalData(e: Throwable): Map<String, Any?> {
        if (e is ExceptionWithData)
            return e.data
        // Follows the cause chain until it finds an ExceptionWithData or reaches the end.
        return e.cause.let { cause ->
            if (cause == null)
                emptyMap()
            else
                getAdditionalData(cause)
        }
    }
}

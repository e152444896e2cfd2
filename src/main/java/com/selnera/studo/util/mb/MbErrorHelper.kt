package com.selnera.studo.util.mb

object MbErrorHelper {
    /** An error logged by message, reported like an exception thrown where it was logged. */
    class MbLoggedError(message: String) : Exception(message)

    /**
     * Turns a logged error message into an exception for the crash reporters. Its stack trace
     * starts at the code that logged it, so reports of one place are grouped together.
     */
    fun parseError(message: String): Throwable {
        val error = MbLoggedError(message)
        val trace = error.stackTrace
        val firstCaller = trace.indexOfFirst {
            it.className != MbErrorHelper::class.java.name && !it.className.startsWith(MbLog::class.java.name)
        }
        if (firstCaller > 0) error.stackTrace = trace.copyOfRange(firstCaller, trace.size)
        return error
    }
}

package com.selnera.studo.util.mb

import com.selnera.studo.app.App
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runOnUiThread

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

/**
 * Shows [errorMessage] in an error dialog over the activity in front (the default error handling
 * of [MbFilePicker.Callback]); nothing is shown while no activity of the app is in front.
 */
fun showErrorDialog(errorMessage: String) {
    runOnUiThread {
        App.currentlyActiveActivity?.let { DialogManager.showError(it, errorMessage) }
    }
}

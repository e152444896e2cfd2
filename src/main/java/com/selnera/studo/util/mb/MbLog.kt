/*
 * Sends log messages at four levels to logcat, Crashlytics and Sentry. Each message is tagged with
 * the calling class, method and line, read from the current thread's stack. Errors and warnings
 * also record a Throwable, either built from the message or passed in; info leaves a Sentry
 * breadcrumb, and debug reaches logcat only. Each call is skipped once the realm is initialised
 * and the "disableLogging" remote config is on. Any exception thrown while logging is printed with
 * println instead of reaching the caller.
 */
package com.selnera.studo.util.mb

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selnera.studo.app.App
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.protocol.Message

object MbLog {
    private val firebaseCrashlytics = FirebaseCrashlytics.getInstance()

    fun error(message: String) {
        try {
            // This short-circuits: before MbRealm is initialised the remote config is not read,
            // and logging always goes ahead.
            if (!MbRealm.initialised || !App.isRemoteConfigEnabled("disableLogging")) {
                val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
                SentryLogcatAdapter.e(tag, message)
                firebaseCrashlytics.log("$tag: $message")
                // Crashlytics and Sentry get a Throwable made from the text by
                // MbErrorHelper.parseError, so a plain message still shows up as a recorded
                // exception.
                val exception = MbErrorHelper.parseError(message)
                firebaseCrashlytics.recordException(exception)
                Sentry.captureException(exception)
            }
        } catch (exception: Exception) {
            val logMessage = "E: $message - ${exception.message}"
            println(logMessage)
        }
        // This sits outside the try, so debug builds show the toast even when logging is disabled
        // or has failed.
        if (MbSysinfo.isDebug) {
            runOnUiThread {
                toast(App.instance, "Error: $message")
            }
        }
    }

    fun warning(message: String) {
        try {
            if (MbRealm.initialised && App.isRemoteConfigEnabled("disableLogging")) return

            val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
            SentryLogcatAdapter.w(tag, message)
            firebaseCrashlytics.log("$tag: $message")
            val exception = MbErrorHelper.parseError(message)
            firebaseCrashlytics.recordException(exception)
            // Unlike error, Sentry gets a WARNING-level message event rather than a captured
            // exception, while Crashlytics still records one.
            captureWarningOnSentry(message)
        } catch (exception: Exception) {
            val logMessage = "W: $message - ${exception.message}"
            println(logMessage)
        }
    }

    fun warning(error: Throwable) {
        try {
            if (MbRealm.initialised && App.isRemoteConfigEnabled("disableLogging")) return

            val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
            val message = "Caught a warning in $tag"
            // The throwable itself is only printed and given to Crashlytics; Sentry gets its
            // string form after the tag.
            error.printStackTrace()

            SentryLogcatAdapter.w(tag, message)
            firebaseCrashlytics.log(message)
            firebaseCrashlytics.recordException(error)
            captureWarningOnSentry(tag + ": " + error)
        } catch (exception: Exception) {
            val logMessage = "W: ${error.message} - ${exception.message}"
            println(logMessage)
        }
    }

    @JvmStatic
    fun error(error: Throwable) {
        try {
            if (!MbRealm.initialised || !App.isRemoteConfigEnabled("disableLogging")) {
                val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
                val message = "Caught an error in $tag"
                error.printStackTrace()

                SentryLogcatAdapter.e(tag, message)
                firebaseCrashlytics.log(message)
                firebaseCrashlytics.recordException(error)
                Sentry.captureException(error)
            }
        } catch (exception: Exception) {
            val logMessage = "E: ${error.message} - ${exception.message}"
            println(logMessage)
        }
        if (MbSysinfo.isDebug) {
            runOnUiThread {
                toast(App.instance, "Error: $error")
            }
        }
    }

    private fun captureWarningOnSentry(message: String) {
        val event = SentryEvent()
        val event_message = Message()
        event_message.message = message
        event.message = event_message
        event.level = SentryLevel.WARNING
        Sentry.captureEvent(event)
    }

    // The caller is the frame right after the last MbLog frame on the stack
    private fun getTagFromStacktrace(stackTraceElements: Array<StackTraceElement>): String {
        var indexOfCallingLogFunction = stackTraceElements.indexOfLast { it.className == MbLog::class.java.name }
        indexOfCallingLogFunction++

        val nextCallerLog = stackTraceElements[indexOfCallingLogFunction]
        // substringAfterLast drops the package, so a nested class keeps its Outer$Inner form.
        return "${nextCallerLog.className.substringAfterLast(".")}.${nextCallerLog.methodName}:${nextCallerLog.lineNumber}"
    }

    fun debug(message: String) {
        try {
            if (MbRealm.initialised && App.isRemoteConfigEnabled("disableLogging")) return

            val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
            // Debug messages go to logcat alone, not to Crashlytics or Sentry.
            Log.d(tag, message)
        } catch (exception: Exception) {
            val logMessage = "D: $message - ${exception.message}"
            println(logMessage)
        }
    }

    fun info(message: String) {
        try {
            if (MbRealm.initialised && App.isRemoteConfigEnabled("disableLogging")) return

            val tag = getTagFromStacktrace(Thread.currentThread().stackTrace)
            Log.i(tag, message)
            firebaseCrashlytics.log("$tag: $message")

            // The breadcrumb is not sent by itself; Sentry attaches it to events captured later,
            // such as those from error or warning.
            val breadcrumb = Breadcrumb()
            breadcrumb.level = SentryLevel.INFO
            breadcrumb.category = "info"
            breadcrumb.message = "$tag: $message"
            Sentry.addBreadcrumb(breadcrumb)
        } catch (exception: Exception) {
            val logMessage = "I: $message - ${exception.message}"
            println(logMessage)
        }
    }
}

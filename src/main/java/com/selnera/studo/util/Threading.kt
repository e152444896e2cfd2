package com.selnera.studo.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

// Background work shares one pool; delayed background work is scheduled on it as well.
private val backgroundExecutor: ScheduledExecutorService by lazy { Executors.newScheduledThreadPool(4) }

/**
 * Runs [block] on a background thread; what it throws reaches that thread's uncaught-exception
 * handler, as on a plain background thread.
 */
fun runAsync(block: () -> Unit) {
    backgroundExecutor.execute {
        try {
            block()
        } catch (t: Throwable) {
            Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, t) }
        }
    }
}

/**
 * Runs [block] on the main thread: at once when called there, otherwise posted to it.
 */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/**
 * Runs [block] after [delayMs] milliseconds on the thread kind that called it: the main thread when
 * called there, otherwise a background thread.
 */
fun runDelayed(delayMs: Long, block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) mainHandler.postDelayed(block, delayMs)
    else backgroundExecutor.schedule(Runnable {
        try {
            block()
        } catch (t: Throwable) {
            Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, t) }
        }
    }, delayMs, TimeUnit.MILLISECONDS)
}

/**
 * Posts [block] to the main thread after [delayMs] milliseconds (0 runs it after the current message).
 */
fun runDelayedOnUiThread(delayMs: Long, block: () -> Unit) {
    mainHandler.postDelayed(block, delayMs)
}

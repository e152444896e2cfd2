package com.selnera.studo.util

import android.os.Looper

/**
 * Runs [block] until it returns true. The first try runs at once; after each failed try the wait
 * doubles, from one second up to one minute.
 */
fun backoffExponential(block: () -> Boolean) = runOffMainThread {
    var delayMs = 1000L
    while (!block()) {
        Thread.sleep(delayMs)
        delayMs = (delayMs * 2).coerceAtMost(60_000L)
    }
}

/**
 * Runs [block] until it returns true, waiting [delayMs] milliseconds after each failed try.
 */
fun backoffConstant(delayMs: Long, block: () -> Boolean) = runOffMainThread {
    while (!block()) {
        Thread.sleep(delayMs)
    }
}

// Off the main thread the loop runs in place, so it has finished when the call returns; called on
// the main thread, it runs on a background thread.
private fun runOffMainThread(loop: () -> Unit) =
    if (Looper.myLooper() == Looper.getMainLooper()) runAsync(loop) else loop()

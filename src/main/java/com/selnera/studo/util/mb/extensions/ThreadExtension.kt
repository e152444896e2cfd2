package com.selnera.studo.util.mb.extensions

import android.os.Looper

fun Thread.isMainThread() = this == Looper.getMainLooper().thread

/**
 * Throws when called off the main thread.
 */
fun requireMainThread(message: String = "Must be called on the main thread") {
    check(Thread.currentThread().isMainThread()) { message }
}

/**
 * Throws when called on the main thread.
 */
fun requireBackgroundThread(message: String = "Must not be called on the main thread") {
    check(!Thread.currentThread().isMainThread()) { message }
}

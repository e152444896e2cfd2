package com.selnera.studo.util

/**
 * Runs [block] on a background thread until it returns true. The first try runs at once; after each
 * failed try the wait doubles, from one second up to one minute.
 */
fun backoffExponential(block: () -> Boolean) = runAsync {
    var delayMs = 1000L
    while (!block()) {
        Thread.sleep(delayMs)
        delayMs = (delayMs * 2).coerceAtMost(60_000L)
    }
}

/**
 * Runs [block] on a background thread until it returns true, waiting [delayMs] milliseconds after
 * each failed try.
 */
fun backoffConstant(delayMs: Long, block: () -> Boolean) = runAsync {
    while (!block()) {
        Thread.sleep(delayMs)
    }
}

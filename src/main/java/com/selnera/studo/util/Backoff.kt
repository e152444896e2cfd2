package com.selnera.studo.util

/**
 * Runs [block] on a background thread until it returns true. The first try runs at once; after each
 * failed try the wait doubles, from one second up to one minute.
 */
fun backoffExponential(block: () -> Boolean) = runLoop {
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
fun backoffConstant(delayMs: Long, block: () -> Boolean) = runLoop {
    while (!block()) {
        Thread.sleep(delayMs)
    }
}

// Set on the thread of a running loop.
private val inLoop = ThreadLocal<Boolean>()

// A loop started inside another loop's block runs in place, so it has finished when the call
// returns, as that block expects; any other loop runs on a background thread.
private fun runLoop(loop: () -> Unit) = if (inLoop.get() == true) loop() else runAsync {
    inLoop.set(true)
    try {
        loop()
    } finally {
        inLoop.remove()
    }
}

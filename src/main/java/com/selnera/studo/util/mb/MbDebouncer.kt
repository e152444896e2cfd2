package com.selnera.studo.util.mb

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs [action] once [intervalMs] have passed since the last [renewInterval], on a background
 * thread. [cancel] drops a pending run.
 */
class MbDebouncer(private val intervalMs: Long, private val action: () -> Unit) {
    private var pending: ScheduledFuture<*>? = null

    @Synchronized
    fun renewInterval() {
        pending?.cancel(false)
        pending = scheduler.schedule({ action() }, intervalMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun cancel() {
        pending?.cancel(false)
        pending = null
    }

    companion object {
        private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "MbDebouncer").apply { isDaemon = true }
        }
    }
}

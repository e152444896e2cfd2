/*
 * Turns callback-style tasks into blocking calls and can release all of them at once. runBlocking
 * passes a TaskCallback to the task and waits on a semaphore until finish releases it. cancelAll
 * finishes every pending callback, so each blocked caller returns at once.
 */
package com.selnera.studo.util.mail

import com.selnera.studo.util.mb.MbLog
import java.util.concurrent.Semaphore

class TaskHandler {

    class TaskCallback<T>(var lock: java.util.concurrent.Semaphore?, var persistor: ((returnValue: T) -> Unit)?) {

        /**
         * After the first finish, persistor is null, so later calls neither evaluate
         * lazyReturnValue nor store anything.
         */
        fun finish(lazyReturnValue: () -> T) {
            synchronized (this) {
                persistor?.invoke(lazyReturnValue())
                finish()
            }
        }

        fun finish() {
            synchronized (this) {
                lock?.release()
                lock = null
                persistor = null
            }
        }
    }

    var allTasksCanceled = false
        private set

    private val list = ArrayList<TaskCallback<*>>()

    fun <T>runBlocking(placeholder: T, task: (TaskCallback<T>) -> Unit): T {

        val semaphore = Semaphore(0)
        // Stays the placeholder if the task finishes without a value or is canceled.
        var returnValue: T = placeholder
        val callback: TaskCallback<T> = TaskCallback(semaphore) {
            returnValue = it
        }
        synchronized (this) {
            if (!allTasksCanceled) {
                list.add(callback)
            }
        }
        if (allTasksCanceled) {
            MbLog.info("Canceled Task: ${task.javaClass.name}")
            return placeholder
        }

        task(callback)
        semaphore.acquire()
        synchronized (this) {
            val index = list.indexOf(callback)
            if (index != -1) {
                list.removeAt(index)
            }
        }

        return returnValue
    }

    fun cancelAll() {
        synchronized (this) {
            allTasksCanceled = true
            list.forEach {
                it.finish()
            }
            list.clear()
        }
    }
}

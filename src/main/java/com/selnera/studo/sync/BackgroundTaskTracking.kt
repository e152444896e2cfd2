/*
 * Records each background task's lifecycle as a Realm row and later sends the finished rows to the
 * backend. trackStart creates the row and keeps its id in shared companion state. The
 * cancellation, parser, mail and end calls only update that row while the id is set, so they have
 * an effect only after trackStart. trackEnd stamps the end time and clears the state, then turns
 * the stored rows into JSON, deletes them and queues one request per row.
 */
package com.selnera.studo.sync

import com.selnera.studo.app.App
import com.selnera.studo.db.BackgroundTask
import com.selnera.studo.db.BackgroundTaskCompletionType
import com.selnera.studo.db.BackgroundTaskType
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import org.json.JSONObject

class BackgroundTaskTracking {
    companion object {
        /**
         * Null before the first trackStart and after each trackEnd, which makes every other track
         * call return without writing.
         */
        var currentTaskId: String? = null
        /**
         * Set by trackCancellation so that trackEnd keeps CANCELLED instead of writing its own
         * completion type.
         */
        private var isCancelledBySystem = false

        fun trackStart(type: BackgroundTaskType) {
            val backgroundTask = BackgroundTask().apply {
                taskType = type
                startTimestamp = System.currentTimeMillis()
            }
            // Kept before the insert so the later calls can find this row by id.
            currentTaskId = backgroundTask.id
            // Reset so that a cancellation from an earlier task does not block this task's
            // completion type.
            isCancelledBySystem = false

            runRealmTransaction {
                insertOrUpdate(backgroundTask)
            }
        }

        fun trackCancellation() {
            if (currentTaskId == null)
                return

            // Set before the write, so it holds even when the row cannot be found.
            isCancelledBySystem = true

            runRealmTransaction {
                where(BackgroundTask::class.java)
                    .equalTo("id", currentTaskId)
                    .findFirst()?.also { backgroundTask ->
                        backgroundTask.completionType = BackgroundTaskCompletionType.CANCELLED
                    }
            }
        }

        fun trackEnd(completionType: BackgroundTaskCompletionType) {
            if (currentTaskId == null)
                return

            runRealmTransaction {
                where(BackgroundTask::class.java)
                    .equalTo("id", currentTaskId)
                    .findFirst()?.also { backgroundTask ->
                        backgroundTask.endTimestamp = System.currentTimeMillis()
                        if (!isCancelledBySystem)
                            backgroundTask.completionType = completionType
                    }
            }

            // Both fields are cleared only after the end is written; any later call does nothing
            // until trackStart runs again.
            isCancelledBySystem = false
            currentTaskId = null

            // Runs after the id is cleared, so the row that just ended is not excluded by id and
            // is sent with the older ones.
            dispatchBackgroundTasks()
        }

        fun trackParserSyncFinished() {
            if (currentTaskId == null)
                return

            runRealmTransaction {
                where(BackgroundTask::class.java)
                    .equalTo("id", currentTaskId)
                    .findFirst()?.also { backgroundTask ->
                        backgroundTask.parserFinishedTimestamp = System.currentTimeMillis()
                    }
            }
        }

        fun trackMailSyncFinished() {
            if (currentTaskId == null)
                return

            runRealmTransaction {
                where(BackgroundTask::class.java)
                    .equalTo("id", currentTaskId)
                    .findFirst()?.also { backgroundTask ->
                        backgroundTask.mailFinishedTimestamp = System.currentTimeMillis()
                    }
            }
        }

        /**
         * Send all BackgroundTask entries except the current one to backend and delete them from realm.
         */
        private fun dispatchBackgroundTasks() {
            // Declared outside the transaction so the JSON copies can be queued after it commits.
            var tasks: List<JSONObject>? = null

            runRealmTransaction {
                val completedBackgroundTasks = where(BackgroundTask::class.java).notEqualTo("id", currentTaskId ?: "").findAll()
                // Rows are copied into plain JSONObjects while the transaction is still open,
                // because they are deleted before it ends.
                tasks = completedBackgroundTasks.map {
                    JSONObject()
                        .put("id", it.id)
                        .put("startTimestamp", it.startTimestamp)
                        .put("endTimestamp", it.endTimestamp)
                        .put("parserFinishedTimestamp", it.parserFinishedTimestamp)
                        .put("mailFinishedTimestamp", it.mailFinishedTimestamp)
                        .put("taskType", it.taskTypeRaw)
                        .put("completionType", it.completionTypeRaw)
                        .put("installationId", App.settings.installationId)
                }
                // Reading and deleting happen in one transaction, so each row is sent once; only
                // the JSON copies remain after this.
                completedBackgroundTasks.deleteAllFromRealm()
            }

            // Stays null if the transaction block never set it, and then nothing is sent.
            tasks?.forEach { task ->
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/analytics/backgroundSync", task)
            }
        }
    }
}

/*
 * Runs the background sync through WorkManager. schedule enqueues the periodic run under one
 * unique name, testSchedule enqueues a one-off run under a second name that is also its tag, and
 * cancel stops both. Each run reports its start and its end to BackgroundTaskTracking, and a
 * stopped run reports a cancellation. The tag decides whether a run counts as a test or as a
 * periodic run.
 */
package com.selnera.studo.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selnera.studo.app.App
import com.selnera.studo.db.BackgroundTaskCompletionType
import com.selnera.studo.db.BackgroundTaskType
import com.selnera.studo.util.mb.MbLog
import java.util.concurrent.TimeUnit

/**
 * The background sync: WorkManager runs it every 15 minutes while a network is connected, and
 * [ClientSyncManager.onRunTaskThrowing] decides what to sync. A run that throws is retried.
 */
class BackgroundSyncTask(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        // A run counts as a test only when testSchedule enqueued it, because only that request
        // carries the test name as a tag.
        BackgroundTaskTracking.trackStart(if (uniqueTestWorkName in tags) BackgroundTaskType.TEST else BackgroundTaskType.PERIODIC)
        val result = try {
            App.syncManager.onRunTaskThrowing()
        } catch (e: Exception) {
            MbLog.error(e)
            Result.retry()
        }
        // Only a Success result is tracked as SUCCESS; a retry is tracked as FAILURE.
        BackgroundTaskTracking.trackEnd(if (result is Result.Success) BackgroundTaskCompletionType.SUCCESS else BackgroundTaskCompletionType.FAILURE)
        return result
    }

    override fun onStopped() = BackgroundTaskTracking.trackCancellation()

    companion object {
        private const val uniqueWorkName = "BackgroundSyncTask"
        private const val uniqueTestWorkName = "BackgroundSyncTaskTest"

        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * A scheduled sync is kept as it is, so calling this at every app start does not move it.
         */
        fun schedule(context: Context) {
            // MIN_PERIODIC_INTERVAL_MILLIS is WorkManager's shortest allowed period, fifteen
            // minutes.
            val request = PeriodicWorkRequestBuilder<BackgroundSyncTask>(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
            WorkManager.getInstance(context).cancelUniqueWork(uniqueTestWorkName)
        }

        /**
         * Runs one background sync now, as a test.
         */
        fun testSchedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<BackgroundSyncTask>()
                .setConstraints(constraints)
                .addTag(uniqueTestWorkName)
                .build()
            // REPLACE cancels a test run that is still pending or running and enqueues the new
            // one.
            WorkManager.getInstance(context).enqueueUniqueWork(uniqueTestWorkName, ExistingWorkPolicy.REPLACE, request)
        }
    }
}

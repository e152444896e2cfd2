package com.selnera.studo.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the cancel button of a download notification: tells the downloader to stop the download
 * with the notification's id, and removes the notification.
 */
class NotificationCancelButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.getIntExtra("notificationId", -1)
        if (notificationId == -1) return
        MbFileDownloader.cancelDownload(context, MbFileDownloader.CancelDownloadParams(notificationId))
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).cancel(notificationId)
    }
}

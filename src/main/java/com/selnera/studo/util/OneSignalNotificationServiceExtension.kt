/*
 * Intercepts each incoming OneSignal push before it is displayed. It reads startScreen and the
 * chat ids from the payload's additional data, drops chat notifications whose topic or channel
 * screen is already open, and otherwise copies the ids into the extras of a mutable copy of the
 * notification. A testBackgroundSync payload also shows a toast and schedules a test background
 * sync. Every path ends by calling complete on the event, with null to suppress or with the
 * modified copy to show.
 */
package com.selnera.studo.util

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.selnera.studo.app.App
import com.selnera.studo.sync.BackgroundSyncTask
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.getColor
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.json.JSONObject

class OneSignalNotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(context: Context, notificationReceivedEvent: OSNotificationReceivedEvent) {
        val oneSignalNotification: OSNotification = notificationReceivedEvent.notification!!
        val additionalData: JSONObject = oneSignalNotification.additionalData ?: JSONObject()

        val intentDataBundle = Bundle()

        // JSONObject.get throws when a key is absent, so each lookup is wrapped to yield null
        // instead.
        val startScreen: Any? = try {
            additionalData.get("startScreen")
        } catch (_: Exception) { null }
        if (startScreen == "chat") {
            val channelId: Any? = try {
                additionalData.get("channel")
            } catch (_: Exception) { null }
            val topicId: Any? = try {
                additionalData.get("topic")
            } catch (_: Exception) { null }
            val messageId: Any? = try {
                additionalData.get("message")
            } catch (_: Exception) { null }

            val currentlyVisibleTopicId = App.currentlyVisibleTopicId
            val currentlyVisibleChannelId = App.currentlyVisibleChannelId

            // With a message id, only a matching visible topic suppresses the notification;
            // without one, the notification is channel-level and is matched against the visible
            // channel.
            if (messageId != null && topicId != null && topicId == currentlyVisibleTopicId) {
                // Chat view for this topic is already visible, don't show notification and don't create intent-data bundle
                notificationReceivedEvent.complete(null)
                return
            } else if (messageId == null && channelId != null && channelId == currentlyVisibleChannelId) {
                // Chat view for this channel is already visible, don't show notification and don't create intent-data bundle
                notificationReceivedEvent.complete(null)
                return
            }

            if (channelId != null) intentDataBundle.putString("channelId", channelId as String)
            if (topicId != null) intentDataBundle.putString("topicId", topicId as String)
            if (messageId != null) intentDataBundle.putString("messageId", messageId as String)
        }

        // For non-chat payloads the bundle stays empty; the extender attaches it as the
        // notification's extras together with the color.
        val extender = { builder: NotificationCompat.Builder ->
            builder.setColor(2131100506.getColor())
                .setExtras(intentDataBundle)
        }

        val finalNotification = oneSignalNotification.mutableCopy()
        finalNotification.setExtender(extender)

        // The test sync does not suppress anything: the notification is still completed and shown
        // below.
        if (startScreen == "testBackgroundSync") {
            runOnUiThread {
                Toast.makeText(App.instance, "Test background sync", Toast.LENGTH_SHORT).show()
            }
            MbLog.info("Starting a test background sync")
            BackgroundSyncTask.testSchedule(App.instance)
        }

        notificationReceivedEvent.complete(finalNotification)
    }
}

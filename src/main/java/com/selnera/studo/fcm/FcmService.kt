package com.selnera.studo.fcm

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selnera.studo.app.App
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.mb.MbLog

/**
 * Receives the pushes of Firebase Cloud Messaging and keeps the device's token registered.
 */
class FcmService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        NotificationManager.notifyFcmPushNotification(remoteMessage, this)
    }

    override fun onNewToken(token: String) {
        App.settings.fcmToken = token
    }
}

/**
 * Stores the current token; storing it registers it with the backend (see `Settings.fcmToken`).
 */
fun FirebaseMessaging.storeCurrentToken() {
    token
        .addOnSuccessListener { App.settings.fcmToken = it }
        .addOnFailureListener { MbLog.error(it) }
}

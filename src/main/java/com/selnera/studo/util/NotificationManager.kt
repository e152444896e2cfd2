package com.selnera.studo.util

import com.google.firebase.messaging.RemoteMessage
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.FcmPushNotification
import com.selnera.studo.db.ExamResult
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Returns null when the data entry is missing, no key can be obtained, or any step fails. It never
 * throws, since every Throwable is caught.
 */
@OptIn(ExperimentalEncodingApi::class)
fun FcmPushNotification.Companion.decrypt(remoteMessage: RemoteMessage): FcmPushNotification.Message? {
    try {
        val rawMessage = remoteMessage.data["studoPushNotification"] ?: return null
        val fcmPushNotification = JsonHandler.fromJson<FcmPushNotification>(rawMessage)

        val messagePayload = if (fcmPushNotification.encryptionConfig != null) {
            val fcmNotificationEncryptionKeyBase64 =
                App.settings.fcmNotificationEncryptionKeyBase64 ?: run {
                    // The settings document may not be fetched yet,
                    // so do a blocking network request here to get the latest settings document.
                    MbLog.info("FCM notification encryption key not set yet. Trying to fetch it...")
                    val url = "${App.STUDO_BACKEND}/api/v1/settings/getLatest"
                    // This blocks the calling thread. The key is read from settings again after
                    // the response is handled, and if it is still absent the message is dropped.
                    val response = Request(url).executeBlocking(HttpMethod.get, String::class)
                    App.networkDispatcher.verifyResponse(response?.body, url)

                    App.settings.fcmNotificationEncryptionKeyBase64 ?: run {
                        MbLog.warning("Could not retrieve notification encryption key.")
                        return null
                    }
                }
            val encryptionConfig = fcmPushNotification.encryptionConfig!!

            // GCMParameterSpec takes the tag length in bits, so a 16-byte tag gives 128.
            val gcmParameterSpec = GCMParameterSpec(
                /* tLen = */ encryptionConfig.tag.size * Byte.SIZE_BITS,
                /* src = */ encryptionConfig.initializationVector
            )
            val secretKey = SecretKeySpec(
                /* key = */ Base64.decode(fcmNotificationEncryptionKeyBase64),
                /* algorithm = */ "AES"
            )

            val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)

            // The tag arrives separately, and the GCM cipher expects it appended after the
            // ciphertext. A wrong key or altered data makes doFinal throw, which the catch below
            // turns into null.
            val inputCiphertextWithTag = Base64.decode(fcmPushNotification.rawMessage) + encryptionConfig.tag
            cipher.doFinal(inputCiphertextWithTag).decodeToString()
        } else {
            // Unencrypted messages carry the message JSON directly.
            fcmPushNotification.rawMessage
        }

        return JsonHandler.fromJson<FcmPushNotification.Message>(messagePayload)
    } catch (e: Throwable) {
        MbLog.info("Failed to parse FCM push message: ${remoteMessage.data}")
        MbLog.error(e)
        return null
    }
}

/**
 * The identifier changes whenever the name or grade changes, e.g. "Math|2".
 */
fun ExamResult.getGradeChangeIdentifier(): String {
    return "$name|$grade"
}

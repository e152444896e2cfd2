/*
 * Turns an FCM data message into a notification Message. The companion's decrypt reads the
 * "studoPushNotification" entry and parses it with Gson into an FcmPushNotification envelope. When
 * the envelope has an encryptionConfig, rawMessage is decrypted with AES-GCM using a Base64 key
 * from App.settings; otherwise rawMessage is already JSON. The resulting text is parsed into
 * Message, and any failure is logged and yields null.
 */
package com.selnera.studo.util

import com.google.firebase.messaging.RemoteMessage
import com.selnera.studo.app.App
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
class FcmPushNotification(
    val rawMessage: String,
    val encryptionConfig: EncryptionConfig?,
) {
    class Message(
        val title: String,
        val body: String,
        val deeplinkParameters: Map<String, String>,
        val notificationGroup: String?,
        val sensitiveData: Boolean,
    )

    class EncryptionConfig(
        val initializationVectorBase64: String,
        val tagBase64: String,
    ) {
        /**
         * Decoded again on every access; nothing is cached.
         */
        val initializationVector: ByteArray
            get() = Base64.decode(initializationVectorBase64)
        val tag: ByteArray
            get() = Base64.decode(tagBase64)
    }

    companion object {
        fun decrypt(remoteMessage: RemoteMessage): Message? {
            try {
                // A message without this entry returns null without logging anything.
                val encryptedMessage = remoteMessage.data["studoPushNotification"] ?: return null
                val encryptedNotification = LegacyJsonHandler.gson.fromJson(encryptedMessage, FcmPushNotification::class.java)

                val message = if (encryptedNotification.encryptionConfig != null) {
                    var base64Key = App.settings.fcmNotificationEncryptionKeyBase64
                    if (base64Key == null) {
                        // Key is delivered with the latest settings, so fetch them once
                        MbLog.info("FCM notification encryption key not set yet. Trying to fetch it...")
                        val url = "${App.STUDO_BACKEND}/api/v1/settings/getLatest"
                        App.networkDispatcher.verifyResponse(
                            Request(url).executeBlocking(HttpMethod.get, String::class)?.body,
                            url,
                        )
                        // Reads the setting again after the blocking request, so it relies on that
                        // request storing the key; if the key is still missing, decrypt gives up.
                        base64Key = App.settings.fcmNotificationEncryptionKeyBase64
                        if (base64Key == null) {
                            MbLog.warning("Could not retrieve notification encryption key.")
                            return null
                        }
                    }
                    // The tag length in bits comes from the decoded tag's byte count, so a 16-byte
                    // tag gives 128 bits.
                    val spec = GCMParameterSpec(encryptedNotification.encryptionConfig.tag.size * Byte.SIZE_BITS, encryptedNotification.encryptionConfig.initializationVector)
                    // The decoded key length sets the AES variant, so 16 bytes gives AES-128 and
                    // 32 bytes gives AES-256.
                    val key = SecretKeySpec(Base64.decode(base64Key), "AES")
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.DECRYPT_MODE, key, spec)
                    // The authentication tag is sent separately and has to be appended to the ciphertext
                    val messageBytes = cipher.doFinal(Base64.decode(encryptedNotification.rawMessage) + encryptedNotification.encryptionConfig.tag)
                    String(messageBytes, Charsets.UTF_8)
                } else {
                    encryptedNotification.rawMessage
                }

                return LegacyJsonHandler.gson.fromJson(message, Message::class.java)
            } catch (t: Throwable) {
                MbLog.info("Failed to parse FCM push message: ${remoteMessage.data}")
                MbLog.error(t)
                return null
            }
        }
    }
}

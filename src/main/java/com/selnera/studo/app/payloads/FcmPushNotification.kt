/*
 * Serializable push payload holding a raw message string with optional Base64-encoded
 * initialization vector and tag, plus a Message shape with display text, deeplink parameters, an
 * optional group and a sensitivity flag.
 */
package com.selnera.studo.app.payloads

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.Serializable

@Serializable
class FcmPushNotification(
    val rawMessage: String,
    val encryptionConfig: EncryptionConfig?,
) {
    @Serializable
    class EncryptionConfig(
        val initializationVectorBase64: String,
        val tagBase64: String
    ) {
        /**
         * Decoded again on every read rather than cached, and malformed Base64 makes the getter
         * throw.
         */
        @OptIn(ExperimentalEncodingApi::class)
        val initializationVector: ByteArray
            get() = Base64.decode(initializationVectorBase64)

        @OptIn(ExperimentalEncodingApi::class)
        val tag: ByteArray
            get() = Base64.decode(tagBase64)
    }

    @Serializable
    class Message(
        val title: String,
        val body: String,
        val deeplinkParameters: Map<String, String>,
        val notificationGroup: String?,
        val sensitiveData: Boolean
    )
}

/*
 * Serializable request; only topicId may be absent, and then it decodes to null.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class AwsUrlRequest(
    val fileName: String,
    val channelId: String,
    val tabId: String,
    val topicId: String? = null
)

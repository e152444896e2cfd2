/*
 * Holds a chat ad's width and height as whole numbers, serializable through kotlinx.serialization.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class ChatAdSize(
    val width: Int,
    val height: Int,
)

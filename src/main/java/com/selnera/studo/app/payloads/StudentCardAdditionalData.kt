/*
 * Serializable pair of title and content strings, both required when decoding.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class StudentCardAdditionalData(
    val title: String,
    val content: String,
)

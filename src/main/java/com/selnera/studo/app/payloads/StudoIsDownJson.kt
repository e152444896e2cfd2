/*
 * Serializable wrapper around a single required news feed item type string.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class StudoIsDownJson(
    val newsFeedItemType: String,
)

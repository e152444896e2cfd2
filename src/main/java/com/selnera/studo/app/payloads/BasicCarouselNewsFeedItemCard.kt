/*
 * Serializable value holding one carousel card's title, subtitle, image URL and target URL.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class BasicCarouselNewsFeedItemCard(
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val url: String,
)

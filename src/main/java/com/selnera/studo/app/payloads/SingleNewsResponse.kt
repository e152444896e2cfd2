package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

/**
 * One news item fetched by id. Only its type is read here; the whole JSON is then stored as an
 * object of that type.
 */
@Serializable
class SingleNewsResponse(
    val newsFeedItemType: String,
)

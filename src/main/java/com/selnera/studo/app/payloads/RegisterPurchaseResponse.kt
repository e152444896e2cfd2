package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

/**
 * Answer to registering purchases: the page to show after a purchase (empty for none) and the
 * client settings update, as raw JSON, that the app verifies and stores.
 */
@Serializable
class RegisterPurchaseResponse(
    val successUrl: String = "",
    val rawClientSettingsUpdate: String? = null,
)

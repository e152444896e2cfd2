/*
 * Serializable HTML content with web view width and height; equality compares references, not
 * fields.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class WebViewAdResponse(
    val htmlContentString: String,
    val webViewWidth: Int,
    val webViewHeight: Int,
)

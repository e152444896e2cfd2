/*
 * Serializable wrapper whose nested attributes carry a dialog's id, version, title, HTML content,
 * checkbox texts and optional button text.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class BlockingFullscreenDialog(
    val attributes: Attributes? = null,
){
    @Serializable
    class Attributes(
        val id: String,
        val version: String,
        val title: String,
        val htmlContent: String,
        val htmlCheckboxesContent: List<String>,
        val buttonContent: String?,
    )
}

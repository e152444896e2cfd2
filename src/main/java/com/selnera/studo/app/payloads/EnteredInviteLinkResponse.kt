/*
 * Carries a title and content text; as a plain class, not a data class, instances compare by
 * identity.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class EnteredInviteLinkResponse(
    val title: String,
    val content: String,
)

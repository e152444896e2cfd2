/*
 * Models a serializable action button; the JSON "actionType" field picks the subclass, either a
 * link carrying a URL or a purchase carrying a SKU and purchase type.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("actionType")
sealed class ActionButton {
    abstract val buttonText: String
    /**
     * Each subclass defaults this to an empty string, so JSON that omits it still decodes.
     */
    abstract val descriptionHtml: String

    @Serializable
    @SerialName("LINK")
    @JsonClassDiscriminator("actionType")
    class Link(
        override val buttonText: String,
        override val descriptionHtml: String = "",
        val url: String
    ) : ActionButton()

    @Serializable
    @SerialName("PURCHASE")
    @JsonClassDiscriminator("actionType")
    class Purchase(
        override val buttonText: String,
        override val descriptionHtml: String = "",
        val sku: String,
        val type: PurchaseType
    ) : ActionButton() {
        companion object {
            const val PRICE_PLACEHOLDER = "{{PRICE_PLACEHOLDER}}"
        }

        enum class PurchaseType {
            SUBSCRIPTION,
            ONE_TIME
        }
    }
}

package com.selnera.studo.home.mail.autocomplete

/**
 * A known correspondent. The list shows, and the recipient field takes, the address.
 */
data class NameToEmailAddressPair(val displayName: String, val address: String) {
    override fun toString() = address
}

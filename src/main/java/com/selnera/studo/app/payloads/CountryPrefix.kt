package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

/**
 * [emoticon] is the country flag emoticon
 * [prefix] is the international dial code
 * [name] is the country name
 */
@Serializable
data class CountryPrefix(
    val emoticon: String,
    val prefix: String,
    val name: String,
)

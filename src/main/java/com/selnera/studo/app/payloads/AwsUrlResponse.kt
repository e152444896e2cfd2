/*
 * Serializable payload holding download and upload URLs plus optional headers, null when absent.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class AwsUrlResponse(
  val downloadUrl: String,
  val uploadUrl: String,
  val headers: Map<String, String>? = null,
)

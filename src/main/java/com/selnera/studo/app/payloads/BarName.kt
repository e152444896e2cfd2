/*
 * Serializable bar entry whose fields all default: empty name, zero grade, passed true.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class BarName(
  val name: String = "",
  val gradeValue: Double = 0.0,
  val passed: Boolean = true,
)

/*
 * Serializable chart setup with bar entries and two HTML strings, all fields required.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
data class BarChartConfig(
  val barNames: List<BarName>,
  val footerHtml: String,
  val newGradeInfoHtml: String,
)

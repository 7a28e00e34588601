/*
 * Serializable record pairing a required key string with a label string.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class FeatureLabel(
  val key: String,
  val label: String
)

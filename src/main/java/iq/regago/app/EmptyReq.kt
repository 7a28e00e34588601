/*
 * Serializable class with no properties, so it encodes as an empty object, e.g. {} in JSON.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable class EmptyReq

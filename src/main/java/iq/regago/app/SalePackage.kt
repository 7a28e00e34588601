/*
 * Serializable sale package record; defaults on every property let decoded input omit any of them.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SalePackage(
    val id: String = "",
    val key: String = "",
    val name: String = "",
    val desc: String = "",
    val price: String = "0",
    val currency: String = "IQD",
    val channels: List<String> = emptyList(),
)

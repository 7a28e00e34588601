/*
 * Click callback storing its fixed id into the shared city state when invoked.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

private class CityOptionClick(
    private val id: String,
    private val city: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        city.value = id
    }
}

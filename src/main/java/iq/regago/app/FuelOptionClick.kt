/*
 * Click callback storing its fixed code into the shared fuel state when invoked.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

private class FuelOptionClick(
    private val code: String,
    private val fuel: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        fuel.value = code
    }
}

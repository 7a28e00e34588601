/*
 * Click callback storing its fixed code into the shared category state when invoked.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

private class CategoryOptionClick(
    private val code: String,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        category.value = code
    }
}

/*
 * Wraps navigation to one conversation's thread route as a no-argument function.
 */
package iq.regago.app

import androidx.navigation.NavController

internal class ConversationNavAction(private val nav: NavController, private val conv: ConversationItem) : (() -> Unit) { override fun invoke() = nav.navigate("thread/${conv.id}") }

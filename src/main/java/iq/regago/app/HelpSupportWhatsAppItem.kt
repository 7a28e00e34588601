/*
 * Shows a support row that, when tapped, builds a chat link by appending supportWa to a fixed base
 * and opens it with an ACTION_VIEW intent from the held Context.
 */
package iq.regago.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HelpSupportWhatsAppItem(
    private val ctx: Context,
    private val supportWa: String?
) {
    @Composable
    fun LazyItemScope.Render() {
        SupportRow(
            L("WhatsApp us"), L("Chat with support on WhatsApp")
        ) {
            // Failures (e.g. no app to handle the link) are ignored
            runCatching {
                // supportWa is appended as given, with no trimming or encoding.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + supportWa)))
            }
        }
    }
}

/*
 * Shows a support row that, when tapped, starts an ACTION_VIEW intent with a mailto link from the
 * held Context, so the system picks a mail app.
 */
package iq.regago.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HelpSupportEmailItem(
    private val ctx: Context
) {
    @Composable
    fun LazyItemScope.Render() {
        SupportRow(L("Email us"), "support@regago.example") {
            // Failures (e.g. no mail app installed) are ignored
            runCatching {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@regago.example")))
            }
        }
    }
}

/*
 * Builds the profile screen's menu card: a column of rows, each wired to a navigation route, with
 * a 1dp hairline between neighbouring rows. Routes are plain strings passed to the NavController.
 * The admin row appears only when the user's role is exactly "ADMIN". That row opens a web page
 * through an Android view intent rather than in-app navigation.
 */
package iq.regago.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** The grouped navigation card (personal details, saved cars, messages, payments, notifications,
 *  help — plus the admin panel shortcut for admins). */
class ProfileScreenItem(private val nav: NavController, private val palette: Palette, private val user: AuthUser?) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().cardStyle(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // remember(nav) keeps the same click lambda across recompositions while nav is
            // unchanged, so MenuRow receives a stable callback. A different NavController yields a
            // fresh lambda bound to it.
            val detailsNavigate = remember(nav) { { nav.navigate("personalDetails") } }
            MenuRow(Icons.Filled.ManageAccounts, L("Personal details"), detailsNavigate)
            // The divider is drawn between rows only, so the card never starts or ends with a
            // line.
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
            val favoritesNavigate = remember(nav) { { nav.navigate("favorites") } }
            MenuRow(Icons.Filled.Favorite, L("Saved cars"), favoritesNavigate)
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
            val chatNavigate = remember(nav) { { nav.navigate("messages") } }
            MenuRow(Icons.AutoMirrored.Filled.Chat, L("Messages"), chatNavigate)
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
            val paymentNavigate = remember(nav) { { nav.navigate("paymentMethods") } }
            MenuRow(Icons.Filled.CreditCard, L("Payment methods"), paymentNavigate)
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
            val notificationsNavigate = remember(nav) { { nav.navigate("notifications") } }
            MenuRow(Icons.Filled.Notifications, L("Notifications"), notificationsNavigate)
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
            val helpNavigate = remember(nav) { { nav.navigate("helpSupport") } }
            MenuRow(Icons.AutoMirrored.Filled.Help, L("Help & support"), helpNavigate)
            // The safe call makes a null user give null, which is never equal to "ADMIN", so
            // signed-out users see no admin row. The comparison is case-sensitive.
            if (user?.role == "ADMIN") {
                // LocalContext can only be read during composition, so it is captured here for the
                // later click.
                val adminContext = LocalContext.current
                // This divider sits inside the branch so non-admin cards don't end with a trailing
                // line.
                Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
                // The lambda is keyed to the context, so it is rebuilt if the context instance
                // changes.
                val adminNavigate = remember(adminContext) { { openAdminPanel(adminContext) } }
                MenuRow(Icons.Filled.AdminPanelSettings, L("Admin panel"), adminNavigate)
            }
        }
    }

    // ---- Admin panel (opens the web admin page for the current language; failures are ignored) ----

    private fun openAdminPanel(context: Context) {
        // runCatching swallows any exception from startActivity, for example when no app can
        // handle the link, so the tap simply does nothing.
        runCatching {
            // The URL joins host, language code and "admin": a HOST of X with code "en" gives
            // X/en/admin.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${Api.HOST}/${I18N.lang.code}/admin")))
        }
    }
}

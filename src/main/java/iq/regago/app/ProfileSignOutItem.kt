/*
 * Draws a rounded, red-tinted sign-out row inside a lazy list. A tap calls the auth sign-out on
 * AppState and then resets navigation to a fresh "home" destination. The row works directly on the
 * AppState and NavController it is given, so it needs no state of its own.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

class ProfileSignOutItem(private val palette: Palette, private val app: AppState, private val nav: NavController)
{

    @Composable
    fun Content(scope: LazyItemScope)
    {
        // clip comes before background, so the tint is drawn inside the 14dp rounded corners. Here
        // copy(0.1f) gives palette.red at 10% alpha for a faint backdrop.
        val modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(palette.red.copy(0.1f))
        // The remember is keyed on app and nav, so a new click lambda is built only if either of
        // them changes.
        val onClick = remember(app, nav) { {
            // Sign-out runs before navigation, so the home destination is built after the auth
            // state has already changed.
            app.auth.signOut()
            // Using popUpTo("home") with inclusive set removes the existing home entry and
            // everything above it before a new home is pushed, so Back cannot return to the
            // profile.
            nav.navigate("home") { popUpTo("home") { inclusive = true } }
        } }
        Row(
            modifier.clickable(onClick = onClick).padding(16.dp),
            Arrangement.Center,
            Alignment.CenterVertically)
        {
            Icon(
                Icons.AutoMirrored.Filled.Logout,
                null,
                Modifier.size(20.dp),
                palette.red)
            Spacer(Modifier.width(8.dp))
            Text(
                L("Sign out"),
                color = palette.red,
                fontWeight = FontWeight.Bold)
        }
    }

}

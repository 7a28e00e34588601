/*
 * Shows the signed-in user's notifications. NotificationsScreen loads the list once through
 * reload. It runs reload again after each mark-all, open and delete request, whether or not that
 * request succeeded, so the rows follow the server's answer. NotificationsPushCard reports whether
 * the system allows posting. NotificationRow draws each item and sends open and delete clicks back
 * through callbacks. NotificationsVehicleClick and NotificationsPromoClick both navigate to the
 * car route for an id.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavController
import kotlinx.coroutines.launch

/**
 * Navigates to the car route for the given vehicle id. onOpen builds one and calls it at once.
 */
private class NotificationsVehicleClick(
    private val nav: NavController,
    private val vehicleId: String,
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate("car/$vehicleId")
    }
}

/** The signed-in user's notifications: the alerts card, then one row per notification. */
@Composable
fun NotificationsScreen(nav: NavController) {
    val c = RegaTheme.colors
    val scope = rememberCoroutineScope()
    // items and loaded survive recomposition but are reset when the screen leaves composition.
    var items by remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    // Stays false until the first reload finishes, so the empty message does not show before any
    // answer arrives.
    var loaded by remember { mutableStateOf(false) }
    // Runs on the caller's coroutine. loaded becomes true even after a failed request, so a failed
    // first load shows the empty message.
    val reload: suspend () -> Unit = {
        // A failed load keeps whatever was shown before.
        items = runCatching { Api.service.notifications().data }.getOrDefault(items)
        loaded = true
    }
    // Keyed on Unit, so the list loads once each time the screen enters composition.
    LaunchedEffect(Unit) { reload() }
    ScreenScaffold(nav, L("Notifications"), actions = {
        // A request without an id marks every notification read.
        if (items.any { !it.read }) {
            Text(
                L("Mark all read"), color = c.brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(RoundedCornerShape(999.dp)).clickable {
                    // A failed mark request is swallowed, and reload runs either way.
                    scope.launch { runCatching { Api.service.markNotifRead(NotifReadReq()) }; reload() }
                }.padding(horizontal = 10.dp, vertical = 8.dp),
            )
        }
    }) {
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { NotificationsPushCard(c) }
            // The empty message needs both a finished load and no items.
            if (loaded && items.isEmpty()) {
                item {
                    Text(LT("app.notif.none"), color = c.muted, modifier = Modifier.fillMaxWidth().padding(top = 20.dp))
                }
            }
            // Rows are keyed by id, and LazyColumn requires those keys to be unique. On open,
            // navigation starts at once without waiting for the mark-read request. That request
            // and the reload run in this screen's coroutine scope.
            items(items, key = { it.id }) { n ->
                NotificationRow(
                    n, nav, c,
                    onOpen = {
                        // Opening a notification marks it read; one about a car then opens the car.
                        scope.launch { runCatching { Api.service.markNotifRead(NotifReadReq(n.id)) }; reload() }
                        n.vehicleId?.let { NotificationsVehicleClick(nav, it)() }
                    },
                    onDelete = { scope.launch { runCatching { Api.service.deleteNotification(n.id) }; reload() } },
                )
            }
        }
    }
}

/** "Instant alerts": whether the system lets the app post notifications. */
@Composable
private fun NotificationsPushCard(c: Palette) {
    val ctx = LocalContext.current
    // Read once and remembered, so the card keeps its first answer even if the setting changes
    // while the screen stays composed.
    val enabled = remember { NotificationManagerCompat.from(ctx).areNotificationsEnabled() }
    Row(Modifier.fillMaxWidth().cardStyle().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.NotificationsActive, null, Modifier.size(26.dp), tint = c.brand)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(LT("app.notif.pushTitle"), color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The body key depends on the permission read above.
            Text(LT(if (enabled) "app.notif.pushBody" else "app.notif.pushOff"), color = c.muted, fontSize = 13.sp)
        }
    }
}

/** One notification: unread ones carry a brand dot and a bold title; a promoted car shows as a card. */
@Composable
private fun NotificationRow(n: NotificationItem, nav: NavController, c: Palette, onOpen: () -> Unit, onDelete: () -> Unit) {
    // The whole card runs onOpen. The delete icon and the promo card have their own clickables
    // inside it, and those take their own taps.
    Column(Modifier.fillMaxWidth().cardStyle().clickable(onClick = onOpen).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!n.read) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(c.brand))
                Spacer(Modifier.width(8.dp))
            }
            Text(
                n.title, modifier = Modifier.weight(1f), color = c.ink, fontSize = 15.sp,
                fontWeight = if (n.read) FontWeight.SemiBold else FontWeight.Black,
            )
            Icon(
                Icons.Filled.Close, L("Delete"), tint = c.muted,
                modifier = Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onDelete).padding(5.dp),
            )
        }
        if (n.body.isNotBlank()) Text(n.body, color = c.ink, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
        // Keeps the first 16 characters and swaps T for a space, so "YYYY-MM-DDThh:mm:ss" becomes
        // "YYYY-MM-DD hh:mm". A shorter string is kept whole.
        Text(n.createdAt.take(16).replace('T', ' '), color = c.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
        // A promoted car adds an inner card. It opens that car through NotificationsPromoClick,
        // separately from the row's onOpen.
        n.car?.let { car ->
            Row(
                Modifier.padding(top = 10.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.elevated)
                    .clickable(onClick = NotificationsPromoClick(nav, car)).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RemoteImage(car.photoUrl, Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)))
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(car.title, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    // The city and price lines are left out when blank.
                    if (car.city.isNotBlank()) Text(cityLabel(car.city), color = c.muted, fontSize = 12.sp)
                    if (car.price.isNotBlank()) {
                        // The price is formatted with its currency and shown as a rate per day.
                        Text(Money.format(car.price, car.currency) + " / " + L("day"), color = c.brand, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** The signed-in user's conversations, newest first as the server orders them. */
@Composable
fun MessagesScreen(nav: NavController) {
    val c = RegaTheme.colors
    var convs by remember { mutableStateOf<List<ConversationItem>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // Runs again on every return from a thread, so unread counts are fresh.
    LaunchedEffect(Unit) {
        convs = runCatching { Api.service.conversations().data }.getOrDefault(emptyList())
        loaded = true
    }
    ScreenScaffold(nav, L("Messages")) {
        if (loaded && convs.isEmpty()) {
            Column(
                Modifier.fillMaxSize().padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.Chat, null, Modifier.size(44.dp), tint = c.brand)
                Spacer(Modifier.height(16.dp))
                Text(L("No messages yet."), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(L("Message a host from a car's page and the conversation shows up here."), color = c.muted, textAlign = TextAlign.Center)
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(convs, key = { it.id }) { conv -> ConversationRow(conv, c, ConversationNavAction(nav, conv)) }
            }
        }
    }
}

/** The other person's initial, name, last message and time, with an unread badge. */
@Composable
private fun ConversationRow(conv: ConversationItem, c: Palette, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().cardStyle().clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(44.dp).clip(CircleShape).background(c.elevated), contentAlignment = Alignment.Center) {
            Text(conv.otherName.take(1).uppercase(), color = c.brand, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    conv.otherName, modifier = Modifier.weight(1f), color = c.ink, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                conv.lastAt?.let { Text(it.take(16).replace('T', ' '), color = c.muted, fontSize = 11.sp) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    conv.lastBody.orEmpty(), modifier = Modifier.weight(1f), color = if (conv.unread > 0) c.ink else c.muted,
                    fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (conv.unread > 0) {
                    Box(
                        Modifier.padding(start = 8.dp).size(22.dp).clip(CircleShape).background(c.brand),
                        contentAlignment = Alignment.Center,
                    ) { Text("${conv.unread}", color = c.onBrand, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
    }
}

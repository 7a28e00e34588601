package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch

/** One conversation: the other person's name as title, the messages, and a reply box. */
@Composable
fun ThreadScreen(nav: NavController, id: String) {
    val c = RegaTheme.colors
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var thread by remember { mutableStateOf<ThreadResponse?>(null) }
    var input by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val reload: suspend () -> Unit = { runCatching { Api.service.thread(id) }.onSuccess { thread = it } }
    LaunchedEffect(id) { reload() }
    val messages = thread?.messages.orEmpty()
    // Keeps the newest message in view after loading and after each send.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1) }
    ScreenScaffold(nav, thread?.other?.name ?: L("Messages")) {
        Column(Modifier.fillMaxSize()) {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(), state = listState,
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                items(messages, key = { it.id }) { m ->
                    val mine = m.senderId == thread?.me
                    Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
                        Column(
                            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                                .background(if (mine) c.brand else c.card).padding(horizontal = 12.dp, vertical = 8.dp),
                        ) {
                            Text(m.body, color = if (mine) c.onBrand else c.ink, fontSize = 15.sp)
                            Text(
                                m.createdAt.take(16).replace('T', ' '), fontSize = 10.sp,
                                color = if (mine) c.onBrand.copy(alpha = 0.75f) else c.muted,
                            )
                        }
                    }
                }
            }
            ChatInput(input, { input = it }, L("Write a message…")) {
                val text = input.trim()
                if (text.isEmpty() || sending) return@ChatInput
                sending = true
                input = ""
                scope.launch {
                    // The sent text goes back into the box, before anything typed since, when sending fails.
                    runCatching { Api.service.sendMessage(id, SendMsgReq(text)) }.onFailure { input = if (input.isBlank()) text else "$text $input" }
                    reload()
                    sending = false
                }
            }
        }
    }
}

/** The message field and the round Send button under a chat. */
@Composable
internal fun ChatInput(input: String, onInput: (String) -> Unit, placeholder: String, onSend: () -> Unit) {
    val c = RegaTheme.colors
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        TextField(
            value = input, onValueChange = onInput,
            placeholder = { Text(placeholder, color = c.muted) },
            colors = TextFieldDefaults.colors(
                focusedTextColor = c.ink, unfocusedTextColor = c.ink,
                focusedContainerColor = c.card, unfocusedContainerColor = c.card,
                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier.weight(1f).clip(RoundedCornerShape(22.dp)),
        )
        Box(
            Modifier.padding(start = 8.dp).size(46.dp).clip(CircleShape).background(c.brand).clickable(onClick = onSend),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Filled.Send, L("Send"), Modifier.size(22.dp), tint = c.onBrand) }
    }
}

/*
 * Runs a chat with the concierge assistant. Each send appends the user's bubble, calls the
 * assistant with the trimmed text, the app locale and the latest saved context, then appends the
 * reply with any suggested cars. Bubbles, context, draft input and the pending hand-off are kept
 * through a JSON-backed saver, while the busy flag is only remembered, so it restarts as false. A
 * reply carrying a hand-off adds a button after the bubbles. For a signed-in user, that button
 * asks the server for a conversation and opens its thread.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

/**
 * The cars list defaults to empty, so user bubbles and error bubbles show no cards. The class is
 * serializable so jsonSaver can store the bubble list.
 */
@Serializable
private data class ChatBubble(val fromUser: Boolean, val text: String, val cars: List<AssistantCar> = emptyList())

/**
 * The concierge chat. The server keeps no state: each reply's context goes back with the next
 * message, and a reply may offer a hand-off to a car's owner.
 */
@Composable
fun ConciergeScreen(nav: NavController) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Saved with the back stack entry, so the chat and its context survive opening a suggested car.
    var bubbles by rememberSaveable(saver = jsonSaver()) {
        mutableStateOf(listOf(ChatBubble(false, L("Hi! Tell me the city, type of car or budget you have in mind and I'll find a match."))))
    }
    var ctx by rememberSaveable(saver = jsonSaver()) { mutableStateOf<AssistantContext?>(null) }
    var input by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var pendingHandoff by rememberSaveable(saver = jsonSaver()) { mutableStateOf<AssistantHandoff?>(null) }
    /**
     * Keyed on the bubble count, so it scrolls to the newest bubble whenever one is added. The
     * list starts with the greeting and only grows, so the index is never negative. It targets the
     * last bubble rather than the hand-off button or spinner items after it.
     */
    LaunchedEffect(bubbles.size) { listState.animateScrollToItem(bubbles.size - 1) }

    fun send() {
        val text = input.trim()
        // Blank input such as "   " trims to empty and is ignored. Sends made while busy are
        // ignored too, so only one assistant request is in flight.
        if (text.isEmpty() || busy) return
        // The draft is cleared before the request starts, so the field is empty while the reply
        // loads.
        input = ""
        bubbles = bubbles + ChatBubble(true, text)
        busy = true
        scope.launch {
            // Sends the context returned by the previous reply, or null on the first message.
            runCatching { Api.service.assistant(AssistantReq(text, locale = app.locale.lang.code, context = ctx)) }
                .onSuccess { r ->
                    bubbles = bubbles + ChatBubble(false, r.text, r.cars)
                    // A reply without a context keeps the previous one, so later messages still
                    // carry it.
                    ctx = r.context ?: ctx
                    // Each reply replaces the hand-off, so a reply without one removes the button.
                    pendingHandoff = r.handoff
                }
                .onFailure { bubbles = bubbles + ChatBubble(false, L("Something went wrong. Please try again.")) }
            // Reached after either outcome, which re-enables sending and hides the spinner.
            busy = false
        }
    }

    fun handOff(h: AssistantHandoff) {
        // The conversation is the user's own, so a signed-out user signs in first.
        if (!app.auth.isLoggedIn) { nav.navigate("auth"); return }
        // On the main thread, which navigation needs after the call returns.
        scope.launch(Dispatchers.Main) {
            // If this fails, an error bubble is added and the hand-off button stays, so the user
            // can tap it again.
            runCatching { Api.service.assistantHandoff(HandoffReq(h.ownerId, h.carId)) }
                .onSuccess { nav.navigate("thread/${it.conversationId}") }
                .onFailure { bubbles = bubbles + ChatBubble(false, L("Something went wrong. Please try again.")) }
        }
    }

    ScreenScaffold(nav, L("Concierge")) {
        Column(Modifier.fillMaxSize()) {
            // Weight 1 lets the list fill the height left above the input row.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(), state = listState,
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                itemsIndexed(bubbles) { _, b -> ChatBubbleView(b, nav, c) }
                // The hand-off button is placed after all bubbles and before the spinner.
                pendingHandoff?.let { h ->
                    item {
                        Column(
                            Modifier.clip(RoundedCornerShape(999.dp)).background(c.brand).clickable { handOff(h) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                        ) {
                            Text(L("Talk to the owner"), color = c.onBrand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // The title line is shown only when the hand-off has one.
                            h.title?.let { Text(it, color = c.onBrand.copy(alpha = 0.8f), fontSize = 12.sp) }
                        }
                    }
                }
                // The spinner shows as the last item while a send is in flight.
                if (busy) item { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) }
            }
            // The trailing lambda is the submit action, which goes through send's empty and busy
            // checks.
            ChatInput(input, { input = it }, L("Ask the concierge…")) { send() }
        }
    }
}

/** Saves a state's value as its JSON text. */
private inline fun <reified T> jsonSaver(): Saver<MutableState<T>, String> = Saver(
    save = { Api.json.encodeToString(serializer<T>(), it.value) },
    restore = { mutableStateOf(Api.json.decodeFromString(serializer<T>(), it)) },
)

/** The user's bubbles sit at the end in brand colour; the concierge's at the start, with its cars below. */
@Composable
private fun ChatBubbleView(b: ChatBubble, nav: NavController, c: Palette) {
    // The alignment moves the whole column, so a concierge bubble's car row starts at the left
    // edge.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (b.fromUser) Alignment.End else Alignment.Start) {
        // Width is capped at 290 dp so long messages wrap instead of spanning the screen.
        Text(
            b.text, color = if (b.fromUser) c.onBrand else c.ink, fontSize = 15.sp,
            modifier = Modifier.widthIn(max = 290.dp).clip(RoundedCornerShape(16.dp))
                .background(if (b.fromUser) c.brand else c.card).padding(horizontal = 12.dp, vertical = 9.dp),
        )
        if (b.cars.isNotEmpty()) {
            // The cards have fixed width and scroll sideways, so any number of cars fits in one
            // row.
            Row(
                Modifier.padding(top = 8.dp).fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                b.cars.forEach { car ->
                    Column(Modifier.width(170.dp).cardStyle(14).clickable { nav.navigate("car/${car.id}") }) {
                        RemoteImage(car.photoUrl, Modifier.fillMaxWidth().height(96.dp))
                        Column(Modifier.padding(10.dp)) {
                            Text(car.title, color = c.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(cityLabel(car.city), color = c.muted, fontSize = 11.sp, maxLines = 1)
                            // Shows the price from Money.format, followed by " / " and the
                            // localized word for day.
                            Text(Money.format(car.price) + " / " + L("day"), color = c.brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows the premium hosting plans. On first composition it fetches the owner's subscription state
 * into resp, then draws one card per plan with its price, its benefits and, for every plan except
 * the current one, a subscribe button. Each button's click handler is a SubscribeClickAction that
 * shares the screen's remembered busyId and resp states and its load lambda. It marks the tapped
 * plan as busy, calls subscribe, reloads into resp, then clears the busy mark. While a subscribe
 * is in flight, every subscribe button is disabled and the tapped one shows a spinner.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the click callback as a Function0 so it can be passed straight to clickable. It
 * writes to the same MutableState objects the screen remembers, so its changes recompose the
 * screen.
 */
private class SubscribeClickAction(private val item: SubscriptionPlanItem, private val scope: CoroutineScope, private val busyId: MutableState<String?>, private val resp: MutableState<OwnerSubscriptionResponse?>, private val load: suspend (MutableState<OwnerSubscriptionResponse?>) -> Unit) : Function0<Unit> {
    override fun invoke() {
        // Set synchronously, before the coroutine starts, so the next recomposition already
        // disables every subscribe button and a second tap cannot start a parallel subscribe.
        busyId.value = item.id
        scope.launch {
            // A failed subscribe is ignored; the subscription state is reloaded either way.
            runCatching { Api.service.subscribe(SubscribeReq(item.id)) }
            load(resp)
            // Cleared only after the reload finishes, so the spinner stays until the refreshed
            // current plan can be shown.
            busyId.value = null
        }
    }
}

/** Premium hosting: the plans with their monthly price and benefits, the current one marked. */
@Composable
fun SubscriptionScreen(nav: NavController) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()
    // Stays null until the first successful load. While it is null, neither the empty-plans card
    // nor any plan card is drawn.
    val resp = remember { mutableStateOf<OwnerSubscriptionResponse?>(null) }
    // Null means no subscribe is in flight. Otherwise it holds the id of the plan being
    // subscribed, which picks the button that shows the spinner.
    val busyId = remember { mutableStateOf<String?>(null) }
    // A failed load keeps what was shown before.
    val load: suspend (MutableState<OwnerSubscriptionResponse?>) -> Unit = { state ->
        runCatching { Api.service.ownerSubscription(locale = app.locale.lang.code) }.onSuccess { state.value = it }
    }
    // Keyed on Unit, so the fetch runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load(resp) }
    ScreenScaffold(nav, LT("app.sub.title")) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(LT("app.sub.blurb"), color = c.muted, fontSize = 14.sp)
            val r = resp.value
            // The empty message needs a loaded response with zero plans. A response that is still
            // null shows only the blurb and the close button.
            if (r != null && r.plans.isEmpty()) {
                Column(Modifier.fillMaxWidth().cardStyle().padding(20.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(LT("app.sub.noPlans"), color = c.ink, fontWeight = FontWeight.Bold)
                    Text(LT("app.sub.checkBack"), color = c.muted, fontSize = 13.sp)
                }
            }
            r?.plans?.forEach { plan ->
                val isCurrent = r.current?.planId == plan.id
                Column(
                    Modifier.fillMaxWidth().cardStyle()
                        .then(if (isCurrent) Modifier.border(2.dp, c.brand, RoundedCornerShape(18.dp)) else Modifier)
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(plan.name, Modifier.weight(1f), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Black)
                        if (isCurrent) StatusChip(LT("app.sub.current"))
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(Money.format(plan.priceMonthly), color = c.brand, fontSize = 22.sp, fontWeight = FontWeight.Black)
                        Text(LT("app.sub.month"), color = c.muted, fontSize = 13.sp)
                    }
                    // The commission rate fills the "pct" placeholder of the localized text.
                    SubBenefit(LT("app.sub.benefitCommission", mapOf("pct" to plan.commissionRate)))
                    if (plan.autoFeature) SubBenefit(LT("app.sub.benefitAutoFeature"))
                    SubBenefit(LT("app.sub.benefitPriority"))
                    // The current plan gets no button, so the screen never offers to subscribe to
                    // the plan already held.
                    if (!isCurrent) Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.brand)
                            .clickable(enabled = busyId.value == null, onClick = SubscribeClickAction(plan, scope, busyId, resp, load))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only the card whose id matches busyId shows the spinner. The other
                        // buttons keep their label but are disabled.
                        if (busyId.value == plan.id) CircularProgressIndicator(Modifier.size(20.dp), color = c.onBrand, strokeWidth = 2.dp)
                        else Text(LT("app.sub.subscribe"), color = c.onBrand, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Pops the back stack and returns to the previous destination.
            Text(
                LT("app.sub.close"),
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.elevated).clickable { nav.popBackStack() }.padding(vertical = 12.dp),
                color = c.ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Draws one benefit line: a brand-tinted check icon with no content description, an 8dp gap, then
 * the text.
 */
@Composable
private fun SubBenefit(text: String) {
    val c = RegaTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Check, null, tint = c.brand, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, color = c.ink, fontSize = 13.sp)
    }
}

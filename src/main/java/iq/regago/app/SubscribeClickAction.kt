package iq.regago.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SubscribeClickAction(private val item: SubscriptionPlanItem, private val scope: CoroutineScope, private val busyId: MutableState<String?>, private val resp: MutableState<OwnerSubscriptionResponse?>, private val load: suspend (MutableState<OwnerSubscriptionResponse?>) -> Unit) : Function0<Unit> {
    override fun invoke() {
        // Marks this plan busy before the coroutine starts, so the click shows at once; cleared
        // only after the reload.
        busyId.value = item.id
        scope.launch {
            // A failed subscribe is ignored; the subscription state is reloaded either way.
            runCatching { Api.service.subscribe(SubscribeReq(item.id)) }
            load(resp)
            busyId.value = null
        }
    }
}

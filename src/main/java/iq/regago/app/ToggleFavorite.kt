/*
 * Toggles the car's favorite on the server and stores the returned state.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

internal suspend fun toggleFavorite(detail: CarDetail, favorited: MutableState<Boolean>) {
    // On failure, favorited keeps its previous value.
    runCatching { favorited.value = Api.service.toggleFavorite(FavoriteReq(detail.id)).favorited }
}

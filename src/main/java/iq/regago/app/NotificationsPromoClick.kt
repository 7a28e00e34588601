/*
 * Click handler that opens the car screen of a notification's promoted car, using that car's id.
 */
package iq.regago.app

import androidx.navigation.NavController

internal class NotificationsPromoClick(
    private val nav: NavController,
    private val promoCar: NotificationCar,
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate("car/${promoCar.id}")
    }
}

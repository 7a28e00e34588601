package iq.regago.app

import androidx.navigation.NavController

private class NotificationsVehicleClick(
    private val nav: NavController,
    private val vehicleId: String,
) : Function0<Unit> {
    override fun invoke() {
        // The route is "car/" plus the id; for example, id 42 gives car/42.
        nav.navigate("car/$vehicleId")
    }
}

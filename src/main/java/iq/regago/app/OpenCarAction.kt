/*
 * Click action that navigates to "car/" plus the car's id, so id 7 gives "car/7".
 */
package iq.regago.app

import androidx.navigation.NavController

internal class OpenCarAction(private val nav: NavController, private val car: CarListItem) :
    Function0<Unit> {
    override fun invoke() = nav.navigate("car/${car.id}")
}

/*
 * Stores its trip into the shared viewTrip state each time it is invoked.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

class TripViewAction(private val trip: Trip, private val viewTrip: MutableState<Trip?>) : () -> Unit
{

    override fun invoke()
    {
        viewTrip.value = trip
    }

}

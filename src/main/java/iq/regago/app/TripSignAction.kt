/*
 * Stores its trip into the shared signTrip state each time it is invoked.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

class TripSignAction(private val trip: Trip, private val signTrip: MutableState<Trip?>) : () -> Unit
{

    override fun invoke()
    {
        signTrip.value = trip
    }

}

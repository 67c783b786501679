package com.garlano.ituner.usecases.location

import com.garlano.mytuner.dataprovider.db.objects.Coordinates

/**
 * Gives the listener's last known coordinates, or null when none is known.
 */
interface GetLocationUseCase {

    fun execute(): Coordinates?

    /** The app's default source: the last location from any provider. */
    companion object DEFAULT : GetLocationUseCase by GetLastLocationAny
}

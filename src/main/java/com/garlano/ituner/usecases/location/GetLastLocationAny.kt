package com.garlano.ituner.usecases.location

import com.garlano.ituner.location.LocationHelper
import com.garlano.mytuner.dataprovider.db.objects.Coordinates

/**
 * The last location stored from either source (GPS first, then network).
 */
object GetLastLocationAny : GetLocationUseCase {

    override fun execute(): Coordinates? =
        LocationHelper.getLocation()?.let { Coordinates(it.latitude, it.longitude) }
}

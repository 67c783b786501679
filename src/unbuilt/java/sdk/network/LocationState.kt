package sdk.network

import sdk.data.model.location.LocationSnapshot

/**
 * Holds a location snapshot together with an elapsed-time value.
 */
data class LocationState(
    val snapshot: LocationSnapshot,
    val elapsedMillis: Long,
)

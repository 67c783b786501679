package sdk.network

import sdk.data.model.location.LocationSnapshot
import sdk.network.repository.collectors.location.LocationCollector

/**
 * Stores each received [LocationSnapshot] as the last known snapshot of [LocationCollector].
 */
class LocationSnapshotListener : LocationListener2 {
    /**
     * Each call overwrites the previous snapshot, so only the latest one is kept.
     */
    override fun onLocationSnapshot(locationSnapshot: LocationSnapshot) {
        LocationCollector.setLastKnownLocationSnapshot(locationSnapshot)
    }
}

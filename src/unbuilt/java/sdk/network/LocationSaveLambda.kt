/*
 * Binds a snapshot to a LocationListener2 so that it can be saved later as a single call.
 */
package sdk.network

import sdk.data.model.location.LocationSnapshot

private class LocationSaveLambda(
    private val target: LocationListener2,
    private val snapshot: LocationSnapshot
) {
    operator fun invoke() {
        target.save(snapshot)
    }
}

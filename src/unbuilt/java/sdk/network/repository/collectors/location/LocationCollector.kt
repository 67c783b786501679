package sdk.network.repository.collectors.location

import android.content.Context
import android.os.SystemClock

import androidx.annotation.Keep

import java.util.concurrent.atomic.AtomicReference

import sdk.data.model.location.LocationSnapshot
import sdk.network.CollectResult
import sdk.network.LocationListener2
import sdk.network.LocationSnapshotListener
import sdk.network.LocationState
import sdk.network.LocationUtil
import sdk.network.ServiceController

/**
 * Collects and manages the device's location data.
 *
 * This collector wraps `LocationUtil` and integrates it into the SDK's lifecycle. It provides
 * access to the last known location and listens for real-time location updates.
 */
@Keep
object LocationCollector : ServiceController() {

    /** Maximum location age, in milliseconds. */
    const val MAX_LOCATION_AGE_MS: Long = 5_000
    /** Maximum location accuracy, in meters. */
    const val MAX_LOCATION_ACCURACY_M: Float = 100f

    const val TAG = "LocationCollector"

    private var locUtil: LocationUtil? = null

    private lateinit var appContext: Context
    private val state = AtomicReference<LocationState?>(null)
    private val internalLocationListener = LocationSnapshotListener()

    /**
     * Starts location collection through `LocationUtil` and subscribes to its updates.
     *
     * @return The resulting [CollectResult]; [CollectResult.MISSING_PERMISSIONS] if no `LocationUtil`
     * is available or it reports no result.
     */
    override suspend fun collect(): CollectResult {
        // Returning early while already STARTED keeps LocationUtil from being started a second
        // time.
        if (reason == CollectResult.STARTED) {
            return reason
        }

        // Start the collection process in the utility
        reason = locUtil?.start() ?: CollectResult.MISSING_PERMISSIONS

        // The internal listener is subscribed only after a successful start. addIfAbsent keeps
        // repeated collect() or reset() calls from adding it twice.
        if (reason == CollectResult.STARTED) {
            // Subscribe the collector to location updates
            locUtil?.listeners?.addIfAbsent(internalLocationListener)
        }

        return reason
    }

    /**
     * Factory method to get an instance of the [LocationCollector] singleton.
     *
     * @param appContext The application context.
     * @return The singleton [LocationCollector] instance.
     */
    fun getInstance(appContext: Context): LocationCollector {
        // Only the first call stores a context and LocationUtil. Later calls return the singleton
        // unchanged and ignore their argument.
        if (!this::appContext.isInitialized) {
            this.appContext = appContext
            // Reuse the shared LocationUtil, creating it once under the companion's lock
            this.locUtil = LocationUtil.instance ?: synchronized(LocationUtil) {
                LocationUtil.instance ?: LocationUtil(appContext.applicationContext).also {
                    LocationUtil.instance = it
                }
            }
        }
        return this
    }

    /**
     * The last known location snapshot, with an up-to-date `elapsedMillis` value,
     * or null if no location is available.
     */
    var lastKnownLocationSnapshot: LocationSnapshot?
        get() {
            val state = state.get() ?: return null
            // The stored time is when the snapshot was set, so this is how long ago that was.
            // Example: set at 100,000 ms and read at 103,500 ms gives 3,500.
            val elapsedMillis = SystemClock.elapsedRealtime() - state.elapsedMillis
            return state.snapshot.copy(elapsedMillis = elapsedMillis)
        }
        set(value) {
            // Setting null clears the state, so the getter then returns null.
            state.set(value?.let {
                LocationState(value, SystemClock.elapsedRealtime())
            })
        }

    /** The last known location snapshot. */
    val locationSnapshot: LocationSnapshot?
        get() = lastKnownLocationSnapshot

    /** Unregisters the internal location listener and stops listening for location updates. */
    override suspend fun onStop() {
        // The internal listener is removed first, then system updates stop.
        locUtil?.listeners?.remove(internalLocationListener)
        locUtil?.let { it.locationManager.removeUpdates(it.locationListener) }
    }

    /**
     * Registers a new location snapshot listener to receive real-time updates.
     *
     * @param locationSnapshotListener The [LocationListener2] to be notified of new locations.
     */
    internal fun register(locationSnapshotListener: LocationListener2): Boolean? {
        // Returns null when no LocationUtil exists.
        return locUtil?.listeners?.addIfAbsent(locationSnapshotListener)
    }

    /**
     * Stops the collector and starts it again.
     */
    override suspend fun reset() {
        onStop()
        collect()
    }

    /**
     * Unregisters a location snapshot listener.
     *
     * @param locationSnapshotListener The listener to unregister.
     */
    internal fun unregister(locationSnapshotListener: LocationListener2): Boolean? {
        return locUtil?.listeners?.remove(locationSnapshotListener)
    }

}

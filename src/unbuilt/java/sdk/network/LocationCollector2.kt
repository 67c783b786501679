/*
 * Takes a GPS fix and turns it into a LocationSnapshot for the registered listeners. start checks
 * location permission and then requests GPS updates on the main looper. Each fix goes to
 * handleLocation, which builds a snapshot on a background scope, passes it to every listener and
 * then unregisters from the location manager. createSnapshot combines the fix with a true-time
 * value, a region name from the loaded region features, the fix age and the mock flag.
 */
package sdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.data.model.location.LocationSnapshot

/**
 * ## LocationCollector2
 *
 * Collects location updates and produces a [LocationSnapshot].
 *
 * @see CollectResult
 * @see LocationSnapshot
 */
class LocationCollector2(

    private val context: Context,

    ) {
    /**
     * SupervisorJob keeps one failed snapshot job from cancelling the scope and the jobs that
     * follow it.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val timeCollector =
        createTrueTimeCollector(context)

    /**
     * Supplies the region features, and regionName stays null until its loaded flag is set.
     */
    private val geofenceChecker =
        RegionLoader(context)

    /**
     * Copy-on-write, so handleLocation can iterate on a worker thread while listeners change.
     */
    private val listeners =
        CopyOnWriteArrayList<(LocationSnapshot) -> Unit>()

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val locationListener: LocationListener =
        object : LocationListener {

            override fun onLocationChanged(
                location: Location
            ) {

                handleLocation(location)
            }
        }

    @SuppressLint("MissingPermission")
    suspend fun start(): CollectResult {

        // Any level other than NONE is accepted, so the GPS request goes ahead.
        if (getLocationPermissionLevel(context) == LocationPermissionLevel.NONE) {
            return CollectResult.MISSING_PERMISSIONS
        }

        withContext(Dispatchers.Main) {
            // Zero minimum time and distance ask for every fix. Callbacks arrive on the main
            // looper, and handleLocation moves the work off it.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0L,
                0f,
                locationListener,
                Looper.getMainLooper()
            )
        }

        return CollectResult.STARTED
    }

    fun handleLocation(location: Location): Job {

        return scope.launch {

            try {

                val snapshot =

                    createSnapshot(location)

                listeners.forEach { listener ->

                    listener(snapshot)
                }

                // Removing updates after the first snapshot makes each start a one-shot
                // collection. Fixes that arrive before the removal each launch their own job.
                locationManager.removeUpdates(

                    locationListener
                )

            } catch (_: Exception) {
            }


        }
    }

    companion object {
        @Volatile
        private var instance: LocationCollector2? =
            null
    }

    /**
     * Build a LocationSnapshot from a raw Location.
     */

    suspend fun createSnapshot(

        location: Location

    ): LocationSnapshot {

        val trueTime =

            timeCollector.getTrueTime()

        val lat =
            location.latitude

        val lon =
            location.longitude

        val regionName =

            if (geofenceChecker.loaded.get()) {

                // Yields the name of the first feature that contains the point, or null when none
                // matches or there are no features.
                geofenceChecker.regions?.features
                    ?.firstOrNull { feature ->

                        val bounds =

                            feature.bounds

                        // Four bounds are read as minLon, minLat, maxLon, maxLat and give a quick
                        // rejection. Any other size skips straight to the polygon test. For
                        // example, bounds [10, 40, 20, 50] reject lat 55 before any ring is
                        // tested.
                        if (bounds.size == 4) {

                            val minLon =
                                bounds[0].toDouble()

                            val minLat =
                                bounds[1].toDouble()

                            val maxLon =
                                bounds[2].toDouble()

                            val maxLat =
                                bounds[3].toDouble()

                            if (
                                lat < minLat ||
                                lat > maxLat ||
                                lon < minLon ||
                                lon > maxLon
                            ) {

                                return@firstOrNull false
                            }
                        }

                        // A single Polygon is wrapped in a one-element list, so both geometry
                        // kinds share the list-of-polygons shape in which each polygon is a list
                        // of rings. Other geometry types match nothing.
                        val polygons: List<List<List<List<Double>>>> =

                            when (val geom = feature.geometry) {

                                is PolygonGeometry ->

                                    listOf(geom.coordinates)

                                is MultiPolygonGeometry ->

                                    geom.coordinates

                                else ->

                                    emptyList()
                            }

                        // A polygon matches when the point lies in its outer ring and in none of its holes.

                        polygons.any { polyRings ->

                            val shell =

                                polyRings.firstOrNull() ?: return@any false

                            // An empty outer ring is rejected without calling the ring test.
                            if (
                                shell.isEmpty() ||

                                !RegionLoader.isPointInPolygon(

                                    lat,
                                    lon,
                                    shell
                                )
                            ) {

                                return@any false
                            }

                            // Rings after the first are holes. A point inside one rejects only
                            // this polygon, so another polygon of the same feature can still
                            // match.
                            val inHole =

                                polyRings.drop(1)
                                    .any { hole ->

                                        RegionLoader.isPointInPolygon(

                                            lat,
                                            lon,
                                            hole
                                        )
                                    }

                            !inHole
                        }

                    }
                    ?.properties
                    ?.name

            } else {
                null
            }

        val elapsedNs =

            location.elapsedRealtimeNanos

        // Age of the fix in ms. API 34+ reads it from the platform. Without an elapsed-realtime
        // stamp, it falls back to the wall-clock difference from location.time. Otherwise it
        // subtracts nanosecond stamps, e.g. now 5_000_000_000 and fix 3_500_000_000 give 1500 ms.
        // Negative results are clamped to 0.
        val ageMs =

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)

                location.elapsedRealtimeAgeMillis

            else if (elapsedNs == 0L)

                (System.currentTimeMillis() - location.time).coerceAtLeast(0L)

            else

                ((SystemClock.elapsedRealtimeNanos() - elapsedNs) / 1_000_000L).coerceAtLeast(0L)

        // The mock flag is readable only from API 31, so earlier versions report null rather than
        // false.
        val isMockValue: Boolean? =

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)

                location.isMock

            else
                null

        // locationTimestamp receives the computed age, not the fix's wall-clock time.
        return LocationSnapshot(

            collectedAtTrueTime =
                trueTime,

            provider =
                location.provider,

            latitude =
                location.latitude,

            longitude =
                location.longitude,

            altitude =
                location.altitude,

            speed =
                location.speed,

            accuracy =
                location.accuracy,

            locationTimestamp =
                ageMs,

            isMock =
                isMockValue,

            regionName =
                regionName
        )
    }
}

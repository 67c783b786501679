/*
 * Gathers one snapshot of location, network, telephony and Wi-Fi data for a SIM. It starts the
 * shared NetworkStateRepository's sources on the main looper, then blocks the calling thread on
 * their observables with fixed wait limits. getSnapshot runs its steps in order: permission gate,
 * source start, a first combined wait, an optional single location request, an optional Wi-Fi
 * scan, a top-up wait for any incomplete source, building the DataCollection, then stopping
 * sources. Background Wi-Fi scans and location requests share one hourly quota of four, kept as
 * timestamp strings in a private preferences file by isWifiScanAllowed and recordWiFiScan.
 * Locations found are also saved through PassiveGpsHeartbeatJob, and the companion object hands
 * out one instance per process.
 */
package com.bralatro.mcc.api.types

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CHANGE_WIFI_STATE
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.model.Location
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.locationupdates.PassiveGpsHeartbeatJob
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.workers.getDataCollection
import com.bralatro.mcc.api.workers.getJsonServiceObject
import com.bralatro.timesyncapi.TimeSync
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Construction goes only through getInstance(context), which passes the application context.
 */
@Keep
class DataSnapshotProvider private constructor(
    private val context: Context
) {

    /**
     * Wait limits in milliseconds, each passed to r before blockingFirst: 30000 for location
     * waits, 5000 for scan results and 200 for the quick non-location waits.
     */
    private val locationObservableTimeout: Long = 30000L
    private val wifiObservableTimeout: Long = 5000L
    private val nonLocationObservableTimeout: Long = 200L

    /**
     * Callers never get null here: the result is either an empty JSONObject or whatever
     * getJsonServiceObject builds for this SIM.
     */
    fun getServicePoint(simIdentifier: SimIdentifier): JSONObject {
        // Return an empty object if the application does not have fine location permission.
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return getJsonServiceObject(context, simIdentifier)
        }
        else {
            return JSONObject()
        }
    }

    /**
     * Returns whether a Wi-Fi scan may be made. Scans are always allowed while the app is in the
     * foreground; otherwise each scan is tracked with its timestamp and at most 4 scans are
     * allowed per hour.
     */
    private fun isWifiScanAllowed(context: Context) : Boolean {
        // If app is running on the foreground, scan shall always be allowed
        return if (BralatroTools.isApplicationInForeground(context)) {
            true
        } else {
            // Same file and key that recordWiFiScan writes, so both methods read one shared list
            // of up to four timestamps.
            val preferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", Context.MODE_PRIVATE)
            var rawTimeStamps = preferences.getStringSet(
                context.getString(R.string.SHARED_PREF_KEY_WIFI_SCAN_TIMESTAMPS),
                LinkedHashSet()
            )
            // Copied into a new set because the set returned by getStringSet must not be modified.
            val timeStamps = HashSet<String>(rawTimeStamps as HashSet<String>)
            // 4 scans per hour is the max number allowed
            if (timeStamps.size >= 4) {
                // Sorting compares strings, which matches numeric order only while every stored
                // timestamp has the same number of digits.
                val timeStampsSorted = timeStamps.toSortedSet()
                val currentTime = System.currentTimeMillis()
                // get the oldest recorded scan
                val oldestFirst = timeStampsSorted.first()
                // Example: with four stored scans, an oldest entry 3,700,000 ms ago gives
                // 3,700,000 > 3,600,000, so the scan is allowed; an oldest entry 1,800,000 ms ago
                // blocks scans for another 1,800,000 ms.
                val differenceInMins = currentTime - oldestFirst.toLong()
                // difference should be greater than 1 hour for this scan to be allowed
                3600000L < differenceInMins
            } else {
                // allowed if fewer than 4 scans have been recorded
                true
            }
        }
    }


    /**
     * Records the timestamp of a Wi-Fi scan made while the app is not in the foreground, keeping
     * at most the 4 most recent timestamps.
     */
    private fun recordWiFiScan(context: Context) {
        // Foreground scans are never recorded, in line with isWifiScanAllowed, which lets them
        // through without counting them.
        if (!BralatroTools.isApplicationInForeground(context)) {
            val mostRecentTimestamp = TimeSync.currentTimeMillis()
            val preferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", Context.MODE_PRIVATE)
            var rawTimeStamps = preferences.getStringSet(
                context.getString(R.string.SHARED_PREF_KEY_WIFI_SCAN_TIMESTAMPS),
                LinkedHashSet()
            )
            var alteredTimeStamps: MutableSet<String> = HashSet<String>(rawTimeStamps as HashSet<String>)

            // Dropping the oldest entry before adding keeps the set at four: {t1,t2,t3,t4} becomes
            // {t2,t3,t4,now}. A timestamp equal to a stored one adds nothing, because the set
            // ignores duplicates.
            if (alteredTimeStamps.size >= 4) {
                val timeStampsSorted = alteredTimeStamps.toSortedSet()
                alteredTimeStamps = timeStampsSorted
                alteredTimeStamps.remove(timeStampsSorted.first())
            }
            alteredTimeStamps.add(mostRecentTimestamp.toString())
            // commit = true writes synchronously, so a quota check made right after this call sees
            // the new entry.
            preferences.edit(commit = true) {
                this.putStringSet(
                    context.getString(R.string.SHARED_PREF_KEY_WIFI_SCAN_TIMESTAMPS),
                    alteredTimeStamps
                )
            }
        }
    }


    /*
     * refreshFusedLocation specifies whether to force a location update or use the last known
     * location (where it is available).
     */
    fun getSnapshot(
        simIdentifier: SimIdentifier,
        getLocation: Boolean = true,
        attemptToGetWiFiList: Boolean = true,
        refreshFusedLocation: Boolean = false,
        passiveGpsEvent: Boolean = false
    ): DataCollection? {
        // Unless this is a passive GPS event, return early if the location permissions are
        // insufficient or no location provider is enabled
        if (!passiveGpsEvent &&
            (!BralatroTools.isSufficientLocPermGranted(context) || !BralatroTools.isAnyLocationProviderEnabled(context))) {
            // Null, not an empty collection, tells callers no snapshot was taken; passive GPS
            // events skip this gate and go on without the permission or provider check.
            return null
        }

        SimCard.updateSimCards(context)

        // Run all datasources for this data snapshot.
        val looper = Looper.getMainLooper()
        // The sources start in tasks posted to the main looper while this thread later blocks on
        // their observables. getSnapshot must therefore run off the main thread; on it, the posted
        // starts could not run until every wait had timed out.
        val mainHandler = Handler(looper)

        val netState =
            NetworkStateRepository.getInstance(context, simIdentifier).apply {
                // apply returns the repository itself, so netState can be used at once even though
                // these starts run later on the main thread.
                mainHandler.post {
                    if (getLocation) {
                        startLocationUpdates()
                    }
                    refreshTelephonyData()
                    refreshNetworkData()
                }
            }

        // Built from the network data source's connectivity and Wi-Fi state streams.
        val locationObservable =
            netState.networkDataSource().connectivityUpdates().n(netState.networkDataSource().wifiStateUpdates())
        // Each of the next three takes the single stream its call shows: network type, location
        // and signal. The location stream is the only one left out of observableNoLocation.
        val locationUpdatedObservable =
            netState.networkDataSource().networkTypeUpdates()
        val cellUpdatedObservable =
            netState.locationDataSource().locationUpdates()
        val wifiUpdatedObservable =
            netState.telephonyDataSource().signalUpdates()

        // The combining lambdas return Unit, because only the arrival of values matters here, not
        // their content.
        val observable = Observable.t(
            locationUpdatedObservable,
            cellUpdatedObservable,
            wifiUpdatedObservable,
            locationObservable
        ) { event1, event2, event3, event4 -> }

        val observableNoLocation = Observable.u(
            locationUpdatedObservable,
            wifiUpdatedObservable,
            locationObservable
        ) { event1, event2, event3 -> }


        // Any exception from the wait is swallowed, so collection carries on with whatever the
        // sources already hold.
        try {
            val getDataWithoutGPS = if (getLocation) { false } else { true }
            if (getDataWithoutGPS) {
                // Without location, only 200 ms is spent here; with location, the four-stream wait
                // may take up to 30000 ms.
                observableNoLocation.r(nonLocationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
            } else {
                observable.r(locationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
            }
        } catch (t: Exception) {

        }

        // Determine what location provider should be used for this MCC and SIM card.
        val simMccMnc = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
        // One choice between the fused and GPS providers, made per repository and SIM MCC-MNC,
        // drives both the request and the read below.
        val shouldFusedLocationProviderBeUsed = MccServiceSettings.shouldFusedLocationProviderBeUsed(
            context,
            netState,
            simMccMnc
        )

        if (getLocation) {
            // A new single location is sought only when none is known yet or the caller asked for
            // a refresh.
            if (netState.lastKnownLocation() == null ||
                refreshFusedLocation
            ) {
                // Request a single location update and wait for it, only while another Wi-Fi
                // scan is allowed within the hourly limit.
                if (isWifiScanAllowed(context)) {
                    // The request is posted to the main thread, while this thread waits up to
                    // 30000 ms on the matching provider's stream below.
                    mainHandler.post {
                        if (shouldFusedLocationProviderBeUsed) {
                            netState.requestFusedLocation()
                        } else {
                            netState.requestGpsLocation()
                        }
                    }

                    try {
                        if (shouldFusedLocationProviderBeUsed) {
                            netState.fusedLocationDataSource().locationUpdates().r(locationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                        } else {
                            netState.gpsLocationDataSource().locationUpdates().r(locationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                        }
                    } catch (t: Exception) {

                    }


                    // If a location was obtained, record a timestamp for the Wi-Fi scan
                    val location: Location? = if (shouldFusedLocationProviderBeUsed) {
                        netState.fusedLocation()
                    } else {
                        netState.gpsLocation()
                    }
                    // A successful location request uses up one quota entry even when no Wi-Fi
                    // scan follows.
                    if (location != null) {
                        recordWiFiScan(context)
                    }
                }
            }
            // Save the last known location, or else the fused location
            if (netState.lastKnownLocation() != null) {
                val latitude = netState.lastKnownLocation()?.latitude
                val longitude = netState.lastKnownLocation()?.longitude

                // This preferences file is a different one from the file holding the scan
                // timestamps.
                val sharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                PassiveGpsHeartbeatJob.saveLastRecordedLocation(latitude, longitude, sharedPreferences)
            } else if ( netState.fusedLocation() != null ) {
                val latitude = netState.fusedLocation()?.latitude
                val longitude = netState.fusedLocation()?.longitude

                val sharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                PassiveGpsHeartbeatJob.saveLastRecordedLocation(latitude, longitude, sharedPreferences)
            }
        }

        // Execute a WiFi scan if enabled and allowed...
        var wifiScanStarted = false
        // Both the per-MCC-MNC setting and the caller's flag must allow the scan; wifiScanStarted
        // stays false whenever any gate below fails.
        if (MccServiceSettings.getCollectWifiHotspots(context, simMccMnc) && attemptToGetWiFiList) { // Request the WiFi scan if enabled
            if (ContextCompat.checkSelfPermission(context, CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Only scan while another scan is allowed within the hourly limit.
                if (isWifiScanAllowed(context)) {
                    val wifiManager =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // When startScan returns false, no quota entry is recorded and nothing is
                    // awaited.
                    val scanStarted = wifiManager.startScan()

                    if (scanStarted) {
                        BralatroTools.log(
                            DataSnapshotProvider::class.java.simpleName,
                            "Recording successful Wi-Fi scan"
                        )

                        // The quota entry is recorded before the wait, so it counts even if no
                        // scan results arrive in time.
                        recordWiFiScan(context)
                        try {
                            // wifiScanStarted takes the first Boolean from the scan-results
                            // stream, waited for up to 5000 ms; on any exception it stays false.
                            wifiScanStarted = netState.networkDataSource().wifiScanResultUpdates().r(wifiObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                        } catch (t: Exception) {
                        }
                    } else {
                        BralatroTools.log(
                            DataSnapshotProvider::class.java.simpleName,
                            "Wi-Fi scan hasn't been successful, most likely throttled"
                        )
                    }
                } else {
                    BralatroTools.log(
                        DataSnapshotProvider::class.java.simpleName,
                        "Wi-Fi scan not allowed, hourly limit reached"
                    )
                }
            } else {
                BralatroTools.log(
                    DataSnapshotProvider::class.java.simpleName,
                    "CHANGE_WIFI_STATE permission not granted, skipping Wi-Fi scan"
                )
            }
        }

        // locationFinished reflects the network data source and wirelessFinished the telephony
        // one. Only what is still incomplete is refreshed and awaited, for 200 ms.
        val locationFinished = netState.networkDataSource().isComplete()
        val wirelessFinished = netState.telephonyDataSource().isComplete()

        if (!locationFinished || !wirelessFinished) {
            try {
                if (!locationFinished && !wirelessFinished) {
                    mainHandler.post {
                        netState.refreshTelephonyData()
                        netState.refreshNetworkData()
                    }
                    observableNoLocation.r(nonLocationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                } else if (!locationFinished) {
                    // also posts the network refresh after the pair is built but before the wait
                    // subscribes to it.
                    Observable.v(
                        locationUpdatedObservable,
                        locationObservable
                    ) { x, y -> }.also {
                        mainHandler.post { netState.refreshNetworkData() }
                    }.r(nonLocationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                } else {
                    // Only telephony is incomplete here, so only the signal stream is awaited.
                    mainHandler.post { netState.refreshTelephonyData() }
                    wifiUpdatedObservable.r(nonLocationObservableTimeout, TimeUnit.MILLISECONDS).blockingFirst()
                }
            } catch (t: Exception) {
            }
        }

        // The last argument is true when the caller asked for no location.
        val currentDataCollection = getDataCollection(
            context,
            netState,
            wifiScanStarted,
            simIdentifier,
            !getLocation
        )

        // Location sources are stopped only when they were started. Telephony and network updates
        // are stopped on every call that gets past the permission gate.
        if (getLocation) {
            netState.stopLocationUpdates()
            netState.stopGpsLocation()
            netState.stopFusedLocation()
        }

        netState.stopTelephonyUpdates()
        netState.stopNetworkUpdates()

        return currentDataCollection
    }

    /**
     * Returns false without fine location. Otherwise it waits up to 30 seconds on the location
     * stream, then up to 30 more on a GPS request, but only if no last known location exists.
     */
    fun isLocationAvailable(): Boolean {
        // If we do not have permissions to get this data, return early
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Start location updates and perform a single-shot read.
            val looper = Looper.getMainLooper()
            val mainHandler = Handler(looper)
            // Uses the repository obtained from the context alone, without a SIM identifier.
            val netState = NetworkStateRepository.getInstance(context).apply {
                mainHandler.post { startLocationUpdates() }
            }
            with(netState.locationDataSource()) {
                // Update once off
                try {
                    locationUpdates().r(30, TimeUnit.SECONDS).blockingFirst()
                } catch (t: Exception) {
                }
            }
            if (netState.lastKnownLocation() == null) {
                // A GPS fix found here counts toward the result but is not saved, unlike a last
                // known location.
                mainHandler.post { netState.requestGpsLocation() }

                try {
                    netState.gpsLocationDataSource().locationUpdates().r(30, TimeUnit.SECONDS).blockingFirst()
                } catch (t: Exception) {
                }
            } else {
                val latitude = netState.lastKnownLocation()?.latitude
                val longitude = netState.lastKnownLocation()?.longitude

                val sharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", Context.MODE_PRIVATE)
                PassiveGpsHeartbeatJob.saveLastRecordedLocation(latitude, longitude, sharedPreferences)
            }

            val isLocationAvailable = netState.lastKnownLocation() != null || netState.gpsLocation() != null

            //Stop locations again
            netState.stopLocationUpdates()
            netState.stopGpsLocation()
            return isLocationAvailable
        }
        return false
    }

    @Keep
    companion object {

        @Volatile
        private var instance: DataSnapshotProvider? = null
        private val LOCK = Any()

        /**
         * Uses context that was passed in the first call to [getInstance]
         */
        @Suppress("unused")
        fun getInstance(): DataSnapshotProvider? {
            // Returns null until getInstance(context) has created the instance.
            return instance ?: synchronized(LOCK) {
                instance
            }
        }

        fun getInstance(context: Context): DataSnapshotProvider {
            // Double-checked locking: the unlocked read serves the common case, and the second
            // check under LOCK stops two threads from both constructing an instance.
            return instance ?: synchronized(LOCK) {
                // Only the application context from the first call is kept; contexts passed on
                // later calls are ignored.
                instance ?: DataSnapshotProvider(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}

/*
 * Collects device locations into a local database while location permission and consent hold.
 * configure stores the app id and returns an instance bound to the application context. start
 * checks the enabled flag and canCollect, removes any earlier listener, then registers one
 * listener on the enabled GPS and network providers. Each fix reaches onLocation on the main
 * looper, which checks consent again, honours the daily limit, writes a LocationModel row and
 * updates the last location and the per-day counter. The listener is kept in the companion, so
 * stop works from any instance and start never leaves two of its listeners registered.
 */
package io.cyvonex.geolocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.util.Pair
import androidx.core.content.ContextCompat
import io.cyvonex.geolocation.data.db.DatabaseProvider
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.DeviceInfo2
import io.cyvonex.geolocation.helper.Logger2
import io.cyvonex.geolocation.helper.consent.ConsentChecker
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper
import java.util.Calendar

/**
 * Entry point of the location SDK (written from its callers, com.tordato.cyvonex.CyvoNexSdk): [configure] keeps
 * the app id and builds a session, [start] listens to the device's location providers while the location
 * permission and the TCF consent ([ConsentChecker]) hold, and stores each accepted location in the SDK's
 * database; [stop] ends the listening.
 */
class CyvonexLocation private constructor(
    private val context: Context,
    private val enabled: Boolean,
) {
    private val preferences = PreferenceSharedHelper(context)

    /**
     * Writes "1" or "0" under loc-debug in the cyvonex_preference file and returns the same
     * instance, so the call can be chained after configure.
     */
    fun setDebugModeEnabled(enabled: Boolean): CyvonexLocation {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("loc-debug", if (enabled) "1" else "0").apply()
        return this
    }

    @SuppressLint("MissingPermission")
    fun start() {
        // Both the flag given to configure and canCollect must pass; when either fails nothing is
        // registered, and a listener from an earlier start stays as it was.
        if (!enabled || !canCollect(context)) {
            Logger2.logDebug(TAG, "start skipped: disabled, no location permission or no consent")
            return
        }
        // Removing the previous listener first keeps a second start from leaving two listeners
        // registered.
        stop(context)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val newListener = LocationListener { location -> onLocation(location) }
        // Only enabled providers are listed, then narrowed to GPS and network; if neither is
        // enabled, the loop registers nothing but the listener is still kept.
        val providers = locationManager.getProviders(true)
            .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        for (provider in providers) {
            // frequencyLow and minDistanceLow are passed as the minimum time and distance between
            // updates; callbacks arrive on the main looper, so onLocation and its database insert
            // run on the main thread.
            locationManager.requestLocationUpdates(
                provider, preferences.frequencyLow, preferences.minDistanceLow, newListener, Looper.getMainLooper(),
            )
        }
        listener = newListener
        Logger2.logDebug(TAG, "started on $providers")
    }

    private fun onLocation(location: Location) {
        // Consent or permission may have been withdrawn since start.
        if (!canCollect(context)) {
            stop(context)
            return
        }
        // When the limit is reached, the fix is dropped without storing it or touching the
        // counter.
        if (preferences.isDailyLimitReached()) return
        val now = DeviceInfo2.getCurrentTimeMillis()
        val model = LocationModel(
            latitude = location.latitude,
            longitude = location.longitude,
            provider = location.provider ?: "",
            speed = location.speed,
            accuracy = location.accuracy,
            time = location.time,
            systs = DeviceInfo2.formatTimestamp(now),
            type = "location",
            batteryPercent = batteryPercent(),
        )
        // createdAt is the table's primary key and the insert replaces on conflict, so two fixes
        // stored in the same millisecond leave only the later row.
        model.createdAt = now
        DatabaseProvider.getDatabase(context).locationDao().insert(model)
        preferences.lastLocation = model
        // Converts the stored android.util.Pair to a Kotlin pair so it can be destructured into
        // its time and count.
        val (day, count) = preferences.dailyIncrement.let { it.first to it.second }
        // The first slot becomes the time of this store, and the count restarts when the day
        // changes: a stored (23:50 yesterday, 7) with now at 00:10 today gives (00:10, 1), while a
        // stored (09:00 today, 7) gives (now, 8).
        preferences.dailyIncrement = Pair(now, if (sameDay(day, now)) count + 1 else 1)
    }

    private fun batteryPercent(): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // -1 stands for a missing battery service; a value from getIntProperty is stored
        // unchanged.
        return batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
    }

    /**
     * Compares the calendar year and the day of year in the default time zone, so the day ends at
     * local midnight.
     */
    private fun sameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a[Calendar.YEAR] == b[Calendar.YEAR] && a[Calendar.DAY_OF_YEAR] == b[Calendar.DAY_OF_YEAR]
    }

    companion object {
        private const val TAG = "CyvonexLocation"
        private const val PREFERENCES = "cyvonex_preference"

        /**
         * Shared by every instance: start sets it and stop clears it, and Volatile makes each
         * write visible across threads.
         */
        @Volatile
        private var listener: LocationListener? = null

        @JvmStatic
        fun configure(context: Context, appId: String, mode: Int, appMode: String, enabled: Boolean): CyvonexLocation {
            val appContext = context.applicationContext
            appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("app_id", appId).apply()
            Logger2.logDebug(TAG, "configured app $appId, mode $mode, $appMode")
            return CyvonexLocation(appContext, enabled)
        }

        @JvmStatic
        fun stop(context: Context) {
            // Returns at once when nothing is registered; clearing the field before removeUpdates
            // makes a second call a no-op.
            val current = listener ?: return
            listener = null
            val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.removeUpdates(current)
            Logger2.logDebug(TAG, "stopped")
        }

        private fun canCollect(context: Context): Boolean {
            // Either the coarse or the fine location permission is enough.
            val permitted = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            return permitted && ConsentChecker.isConsentGiven(context)
        }
    }
}

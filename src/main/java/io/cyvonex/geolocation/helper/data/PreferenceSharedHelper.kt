package io.cyvonex.geolocation.helper.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Pair
import androidx.annotation.Keep
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.DeviceInfo2
import io.cyvonex.geolocation.helper.Logger2
import java.util.Calendar

class PreferenceSharedHelper(context: Context) {
    /**
     * Numeric settings here are stored as strings and parsed on every read, so a non-numeric value
     * throws NumberFormatException. databaseDays is the exception and is stored as a Long.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("cyvonex_preference", Context.MODE_PRIVATE)
    /**
     * Kept in memory only and never written to the preferences, so it is null in each new
     * instance.
     */
    var lastLocation: LocationModel? = null

    /**
     * Check a debug state preference i.e 0 for disabled, and 1 for enabled.
     * A forced debug state of 1 also enables it.
     *
     * @return a boolean flag for the debug mode value.
     */

    fun isDebug(): Boolean {
        val debugPre = sharedPreferences.getString("loc-debug", "0")
        // The force flag wins over loc-debug. Any value other than "1" in either key counts as
        // off.
        if (sharedPreferences.getString("force-Debug-state", "0") == "1") return true
        return debugPre == "1"
    }

    /**
     * The time (epoch millis) of the last recorded event and the count of events recorded on its day.
     */
    var dailyIncrement: Pair<Long, Int>
        get() = Pair(
            sharedPreferences.getLong("loc-daily-increment-date", 0L),
            sharedPreferences.getInt("loc-daily-increment-count", 0),
        )
        set(value) {
            sharedPreferences.edit()
                .putLong("loc-daily-increment-date", value.first)
                .putInt("loc-daily-increment-count", value.second)
                .apply()
        }

    /**
     * @return True if the count of events recorded today reached [maxDailyEvent]
     */
    fun isDailyLimitReached(): Boolean {
        // Its first value is read as epoch millis and its second as the count for that day.
        val date = dailyIncrement
        val currentDateCal = Calendar.getInstance()
        val lastIncrementDateCal = Calendar.getInstance().apply {
            timeInMillis = date.first
        }
        // Year and day-of-year are compared together because day-of-year alone repeats each year.
        // Both use the device's default time zone.
        if (currentDateCal[Calendar.YEAR] == lastIncrementDateCal[Calendar.YEAR] &&
            currentDateCal[Calendar.DAY_OF_YEAR] == lastIncrementDateCal[Calendar.DAY_OF_YEAR]
        ) {
            if (date.second >= maxDailyEvent) {
                return true
            }
        }
        // A count stored on an earlier day never blocks, whatever its size.
        return false
    }

    /**
     * @return the frequency between each location computation in millisecond returned by server
     */

    val frequencyHigh: Long
        get() = sharedPreferences.getString("loc-frequency-high", "120000")!!.toLong()

    /**
     * @return the frequency between each location computation in millisecond returned by server
     */

    val frequencyLow: Long
        get() = sharedPreferences.getString("loc-frequency-low", "60000")!!.toLong()


    /**
     * @return number of days of locations to keep in database, from the current date.
     */

    val databaseDays: Long
        get() = sharedPreferences.getLong("loc-database-days", 3)

    /**
     * @return the minimum moving distance to accept as a good event.
     */

    val minDistanceLow: Float
        get() = sharedPreferences.getString("loc-min-distance-low", "50")!!.toFloat()


    /**
     * @return the maximum number of events to save per day.
     */

    val maxDailyEvent: Int
        get() = sharedPreferences.getString("loc-max-daily-event", "4000")!!.toInt()

    /**
     * @return the android app id supported by the server.
     */

    val appId: String
        get() = sharedPreferences.getString("app_id", "") ?: ""

    /**
     * @return the interval in ms between each server sync.
     */

    val rsyncInterval: Long
        get() = sharedPreferences.getLong("loc-rsync-interval".let { 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.let { _ -> 0L }.toString(), 0L)
}

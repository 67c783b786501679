package com.bralatro.mcc.api.workers

import android.content.Context

import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.tools.BralatroLogger
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.timesyncapi.TimeSync

/**
 * Compares the current time against timestamps that the workers store in the shared timestamps
 * preferences.
 */
class TimeStampChecker {
    /**
     * Check if sufficient time has passed between a pair of events. Retrieves a stored event time
     * from SharedPreferences and compares it against the current time.
     *
     * @param context The application context
     * @param eventType The event type is a string to differentiate between events in
     * SharedPreferences.
     * @param interval The interval that should separate the two events
     * @param simMccMnc This is used to distinguish keys for the shared preference based on sim card
     * slot and network operator
     */
    fun hasEnoughTimePassed(context: Context, eventType: String, interval: Long, simMccMnc: String): Boolean {
        try {
            val sharedPreferences = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", Context.MODE_PRIVATE)

            val eventPreferenceKey: String = when (eventType) {
                "heartbeat" -> context.getString(
                    R.string.SHARED_PREF_KEY_HEARTBEAT_COMPLETED_TIMESTAMP, simMccMnc)
                "datatest_attempt" -> context.getString(
                    R.string.SHARED_PREF_KEY_TEST_SCRIPT_ATTEMPT_TIMESTAMP, simMccMnc)
                "datatest" -> context.getString(
                    R.string.SHARED_PREF_KEY_TEST_SCRIPT_COMPLETED_TIMESTAMP, simMccMnc)
                else -> ""
            }

            if (eventPreferenceKey != "") {
                // The default value of 0L will immediately exceed the interval passing check.
                val lastTime = sharedPreferences.getLong(eventPreferenceKey, 0L)

                // If lastTime is zero this will return true, forcing the calling class to do its thing. 
                if (lastTime == 0L) {
                    return true
                }

                val timePassed = TimeSync.currentTimeMillis() - lastTime
                // Allows 10000 ms of slack: with an interval of 840000, 830000 ms passed is
                // enough. A stored time in the future gives a negative difference and returns
                // false.
                if (timePassed < interval - 10000) {
                    BralatroTools.log(TimeStampChecker::class.java.name,
                        "Not enough time passed for $eventType, current: " + TimeSync.currentTimeMillis() + ", last " + lastTime + ", interval: " + interval)
                    return false
                }
            }
            return true
        }
        catch(e:Exception){
            BralatroLogger.e(TimeStampChecker::class.java.simpleName, e.toString())
            //If an exception occurs, always return true
            return true
        }
    }
}

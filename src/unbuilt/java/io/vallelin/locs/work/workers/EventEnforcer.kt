/*
 * Throttles a named event by storing its last run time in SharedPreferences under a prefixed key.
 * shouldRun compares that time with durationMillis. The class also builds one-time WorkManager
 * requests for the event. Each request carries input data made from the event name and is tagged
 * with both the one-time work name and the event name. An initial delay and constraints are added
 * only when they are given.
 */
package io.vallelin.locs.work.workers

import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import io.vallelin.locs.common.utils.isOverMaxTime
import io.vallelin.locs.models.IDuration
import io.vallelin.locs.utils.addTagIfNotInitialize
import io.vallelin.locs.utils.asOneTimeWorkType
import io.vallelin.locs.utils.createInputData
import java.util.concurrent.TimeUnit

open class EventEnforcer(
    val eventName: String,
    keyPrefix: String = "init",
    val enforcerSharedPrefs: SharedPreferences,
    val durationMillis: Long,
    val constraints: Constraints? = null,
    val isTest: Boolean = false
) {

    companion object {
        fun provideSharedPrefsKey(prefix: String, eventName: String): String {
            return "${prefix}_$eventName"
        }
    }

    /**
     * With the default prefix "init" and eventName "sync", the key is "init_sync". The same key is
     * used for every read and write.
     */
    val key: String = provideSharedPrefsKey(keyPrefix, eventName)
    val oneTimeWorkName: String = asOneTimeWorkType(eventName)

    fun description(): String {
        return "provideWorkTypeString = $eventName, " +
            "shouldRun = ${shouldRun()}, " +
            "maxFrequency = $durationMillis, " +
            "timeUnitType = ${TimeUnit.MILLISECONDS}"
    }

    /**
     * Sets the stored time of run to 0, which would cause
     * any future check for enforcing frequency to be satisfied.
     */
    fun resetTimeOfRunInSharedPrefs() = saveTimeOfRun(0L)

    /**
     * commit writes the value synchronously, so a lastRun call right after this sees the new time.
     */
    fun saveTimeOfRun(time: Long = System.currentTimeMillis()) {
        enforcerSharedPrefs.edit()
            .putLong(key, time)
            .commit()
    }

    /**
     * Returns 0 when no time has ever been saved for this key. This is also the value
     * resetTimeOfRunInSharedPrefs writes.
     */
    fun lastRun(): Long {
        return enforcerSharedPrefs.getLong(key, 0)
    }

    fun shouldRun(): Boolean {
        return isOverMaxTime(lastRun(), durationMillis, TimeUnit.MILLISECONDS)
    }

    fun shouldNotRun() = !shouldRun()

    /**
     * Shortcut that builds the request straight away. Use oneTimeWorkRequestBuilder instead when
     * more settings must be added before building.
     */
    fun oneTimeWorkRequest(worker: Class<out Worker>,
                           duration: IDuration? = null,
                           isTest: Boolean = false
    ): OneTimeWorkRequest {
        return oneTimeWorkRequestBuilder(worker, duration, isTest)
            .build()
    }

    fun oneTimeWorkRequestBuilder(worker: Class<out Worker>,
                                  duration: IDuration?,
                                  isTest: Boolean = false
    ): OneTimeWorkRequest.Builder {
        // The isTest passed here, not the constructor's isTest, is the value put into the input
        // data.
        return OneTimeWorkRequest.Builder(worker)
            .setInputData(createInputData(eventName, isTest))
            .addTag(oneTimeWorkName)
            .addTagIfNotInitialize(eventName)
            .apply {
                // A null duration leaves the request with no initial delay.
                if (duration != null) {
                    setInitialDelay(duration.duration, duration.timeUnit)
                }
                // Null constraints keep the builder's default constraints.
                if (constraints != null) {
                    setConstraints(constraints)
                }
            }
    }

}

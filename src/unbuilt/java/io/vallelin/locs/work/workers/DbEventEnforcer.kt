/*
 * Throttles a named event by storing each run as a work-report row in the database under a key
 * made from a prefix and the event name. It then passes the last stored time and the enforced
 * duration, in milliseconds, to isOverMaxTime to decide whether the event may run again.
 */
package io.vallelin.locs.work.workers

import io.vallelin.locs.common.utils.isOverMaxTime
import io.vallelin.persistence.AppDatabase
import io.vallelin.persistence.db.entity.WorkReportEntity
import java.util.concurrent.TimeUnit

open class DbEventEnforcer(
    val eventName: String,
    keyPrefix: String,
    val db: AppDatabase,
    val enforcedDurationMillis: Long
) {

    companion object {
        fun provideDbEventEnforcerKey(prefix: String, eventName: String): String {
            return "${prefix}_$eventName"
        }
    }


    val key: String = provideDbEventEnforcerKey(keyPrefix, eventName)

    /**
     * Reads the first report the DAO returns for this key, limited to one row. It falls back to 0
     * when the key has no reports yet.
     */
    fun lastRun(): Long {
        return db.workReportDao()
            .loadWorkReportsForTag(tag = key, limit = 1)
            .firstOrNull()
            ?.time
            ?: 0
    }

    /**
     * Callers must supply runTime. The time field defaults to the current wall-clock time.
     */
    fun saveTimeOfRun(time: Long = System.currentTimeMillis(),
                      runTime: Long) {
        db.workReportDao().insert(
            WorkReportEntity(
                time = time,
                tag = key,
                runTime = runTime))
    }

    fun shouldRun(): Boolean {
        return isOverMaxTime(lastRun(), enforcedDurationMillis, TimeUnit.MILLISECONDS)
    }

}

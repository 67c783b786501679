/*
 * Records and reads per-work-type run times in the work report table, and uses the latest record
 * to decide whether work is due again. Database calls run inside tryCatchThrowable.
 */
@file:JvmName("WorkReportHelper")

package io.vallelin.locs.utils

import io.vallelin.locs.common.utils.MaxTimeHelper
import io.vallelin.locs.common.utils.tryCatchThrowable
import io.vallelin.persistence.AppDatabase
import io.vallelin.persistence.db.entity.WorkReportEntity
import timber.log.Timber as XLog

import java.util.concurrent.TimeUnit

fun getTimeOfLastWorkReport(appDatabase: AppDatabase, workType: String): Long {
    // Stays 0 when no report exists for the type or when the block does not complete the
    // assignment.
    var timeOfLastWorkReport = 0L
    tryCatchThrowable {
        appDatabase.workReportDao().loadMostRecentWorkReport(workType)?.also {
            XLog.i("getTimeOfLastWorkReport, $it")
            timeOfLastWorkReport = it.time
        }
    }
    return timeOfLastWorkReport
}

fun insertWorkReportForTag(appDatabase: AppDatabase,
                           workType: String,
                           currentTime: Long = System.currentTimeMillis(),
                           durationMillis: Long = 0L) {
    XLog.i("insertWorkReportForTag, provideWorkTypeString = $workType, currentTime = $currentTime")
    tryCatchThrowable {
        appDatabase.workReportDao().insert(WorkReportEntity(
            time = currentTime,
            workTag = workType,
            durationMillis = durationMillis))
    }
}

/**
 * Passes the last report time (0 if none), maxTime and its unit to MaxTimeHelper, and returns its
 * isOverMaxTime verdict.
 */
internal fun shouldDoWork(appDatabase: AppDatabase, workType: String, maxTime: Long, timeUnitType: TimeUnit): Boolean {
    val maxTimeHelper =
        MaxTimeHelper(getTimeOfLastWorkReport(appDatabase, workType), maxTime, timeUnitType)
    XLog.i("shouldDoWork $maxTimeHelper")
    return maxTimeHelper.isOverMaxTime()
}

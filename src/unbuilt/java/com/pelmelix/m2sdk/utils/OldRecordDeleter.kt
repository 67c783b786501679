package com.pelmelix.m2sdk.utils

import com.pelmelix.m2sdk.configuration.SdkConfiguration
import com.pelmelix.m2sdk.database.daos.BadSignalsDao
import com.pelmelix.m2sdk.database.daos.BaseDao
import com.pelmelix.m2sdk.database.daos.CounterDao
import com.pelmelix.m2sdk.database.daos.CrashDao
import com.pelmelix.m2sdk.database.daos.LocationDao
import com.pelmelix.m2sdk.database.daos.MNSIDao
import com.pelmelix.m2sdk.database.daos.NDTDao
import com.pelmelix.m2sdk.database.daos.NoSignalMNSIDao
import com.pelmelix.m2sdk.database.daos.WifiDao
import com.pelmelix.m2sdk.features.badsignals.BadSignalsRepository
import com.pelmelix.m2sdk.logger.M2SDKLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/***
 * Deletes old records from the database based on the data retention period
 * The base DAO is used to find the first timestamp of the record in the database
 * If the first timestamp is older than the data retention period, it will delete records
 * in batches of 14 days until the data retention cutoff is reached
 * @param dao The DAO to delete records from
 */
internal suspend fun deleteOldRecords(dao: BaseDao) {
    val tag = when (dao) {
        is BadSignalsDao -> "BadSignalsDB"
        is CounterDao -> "CounterDB"
        is LocationDao -> "LocationDB"
        is MNSIDao -> "MNSIDB"
        is NDTDao -> "NDTDB"
        is NoSignalMNSIDao -> "NoSignalMNSIDB"
        is WifiDao -> "WifiDB"
        is CrashDao -> "CrashDB"
        else -> "Unknown"
    }

    // The events provider may be null; every pushEvent is then skipped, but deletion still runs.
    val events = AnalyticsEventsProvider.getEvents()
    try {

        events?.pushEvent("tag_db_delete", "${tag}_de_delete_total")

        // Null means an empty table or an unhandled DAO type; it returns after only the total
        // event.
        val firstRecordTimestamp = getFirstTimeStampFromDao(dao).takeIf { it != null } ?: return

        val dataRetentionMillis = SdkConfiguration.DATA_RETENTION.getValue()
        val millisecondsOld = System.currentTimeMillis() - dataRetentionMillis

        M2SDKLogger.d(
            "DELETE_OLD_RECORDS",
            "deleteOldRecords $tag " +
                    "first ${firstRecordTimestamp.formatDate()} old ${millisecondsOld.formatDate()}"
        )
        // A first record exactly at the cutoff still goes on to one delete pass.
        if(firstRecordTimestamp > millisecondsOld) {
            events?.pushEvent("tag_db_delete", "${tag}_de_delete_nothing_to_delete")
            return
        }

        events?.pushEvent("tag_db_delete", "${tag}_de_delete_start")

        val batchDurationMillis = 14.daysToMillis()
        // Capping keeps even the first batch from deleting anything newer than the retention
        // cutoff.
        var first = (firstRecordTimestamp + batchDurationMillis).coerceAtMost(millisecondsOld)

        M2SDKLogger.d(
            "DELETE_OLD_RECORDS",
            "deleteOldRecords $tag \nfirst ${first.formatDate()}"
        )

        // delete records in batches of 14 days, moving [first] forward each time
        // the last batch is capped at [millisecondsOld], after which the loop stops
        while (first <= millisecondsOld) {
            deleteRecordsPriorToDate(dao, first)
            // Once capped, first stays at the cutoff, so without this break the loop would never
            // end.
            if (first == millisecondsOld) {
                break
            }
            first = (first + batchDurationMillis).coerceAtMost(millisecondsOld)
            M2SDKLogger.d("DELETE_OLD_RECORDS", "next ${first.formatDate()}")
        }
        M2SDKLogger.d("DELETE_OLD_RECORDS", "end ${first.formatDate()}")

        events?.pushEvent("tag_db_delete", "${tag}_de_delete_end")

    } catch (e: Exception) {
        events?.pushEvent("tag_db_delete", "${tag}_de_delete_error")
        M2SDKLogger.d("DELETE_OLD_RECORDS", "Error deleting old records: ${e.message}")
    }
}

/***
 * Gets the first timestamp from the DAO. If needed, casts the DAO to the correct type
 * If it is a string date, it will be converted to a timestamp
 */
internal suspend fun getFirstTimeStampFromDao(dao: BaseDao): Long? {
    val dateStringDefaultFormat = "yyyyMMdd"
    return when (dao) {

        is CounterDao -> {
            val intRecord = dao.getFirstIntRecordDateString()
            val longRecord = dao.getFirstLongRecordDateString()
            // Picks the earlier of the two date strings, or whichever one is non-null.
            val firstRecord = if (intRecord == null && longRecord == null) {
                    null
                } else if(intRecord == null){
                    longRecord
                }
                else if (longRecord == null || (intRecord.compareTo(longRecord) < 0)) {
                    intRecord
                } else {
                    longRecord
                }
            M2SDKLogger.d(
                "DELETE_OLD_RECORDS",
                "getFirstTimeStampFromDao CounterDao $firstRecord"
            )


            if (firstRecord == null) {
                null
            } else {
                val dateFormat =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Parsing gives midnight in the default time zone; an unparseable string throws,
                // which deleteOldRecords catches.
                dateFormat.parse(firstRecord)?.time
            }
        }

        // string date
        is BadSignalsDao -> {
            val firstRecord = dao.getFirstRecordDateString()
            M2SDKLogger.d(
                "DELETE_OLD_RECORDS",
                "getFirstTimeStampFromDao BadSignalsDao $firstRecord"
            )
            val date = dao.getFirstRecordDateString()
            if (date == null) {
                null
            } else {
                val dateFormat =
                    SimpleDateFormat(
                        dateStringDefaultFormat,
                        Locale.getDefault()
                    )
                // BadSignals dates use yyyyMMdd, unlike the yyyy-MM-dd used for counters.
                dateFormat.parse(date)?.time
            }
        }


        // normal time stamps
        is LocationDao -> dao.getFirstRecordTimeStamp()
        is MNSIDao -> dao.getFirstRecordTimeStamp()
        is NDTDao -> dao.getFirstRecordTimeStamp()
        is NoSignalMNSIDao -> dao.getFirstRecordTimeStamp()
        is WifiDao -> dao.getFirstRecordTimeStamp()
        is CrashDao -> dao.getFirstRecordTimeStamp()
        else -> null
    }
}

/***
 * Deletes records prior to the timestamp. If needed, casts the DAO to the correct type
 */
internal suspend fun deleteRecordsPriorToDate(dao: BaseDao, timestamp: Long) {
    // DAO types not listed here are left untouched.
    when (dao) {
        // string date
        is BadSignalsDao -> dao.deleteRecordsPriorToDateString(
            if (dao is CounterDao) {
                Date(timestamp).formatDate()
            } else {
                BadSignalsRepository.convertDate(Date(timestamp))
            }
        )
        is CounterDao -> {
            // Both counter tables are cut at the same day string, so they stay aligned.
            val dateString = Date(timestamp).formatDate()
            dao.deleteIntRecordsPriorToDateString(dateString)
            dao.deleteLongRecordsPriorToDateString(dateString)
        }

        // normal time stamps
        is LocationDao -> dao.deleteRecordsPriorToDate(timestamp)
        is MNSIDao -> dao.deleteRecordsPriorToDate(timestamp)
        is NDTDao -> dao.deleteRecordsPriorToDate(timestamp)
        is NoSignalMNSIDao -> dao.deleteRecordsPriorToDate(timestamp)
        is WifiDao -> dao.deleteRecordsPriorToDate(timestamp)
        is CrashDao -> dao.deleteRecordsPriorToDate(timestamp)
    }
}

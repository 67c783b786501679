/*
 * Turns native-crash process exits recorded by Android into ErrorReport values.
 * collectUnreportedCrashes loads exit records through getHistoricalExitReasons and drops any whose
 * seconds-based timestamp string is already in the set from readReportedTimestamps. It then maps
 * the rest to reports. markReported adds a key to that same string-set preference in the store.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class NativeCrashReporter(
    private val application: Application,
    private val store: PreferencesStore,
    private val infoProvider: ReportContext
) : AdSourceProvider {

    /**
     * The value is a set of timestamp strings, so adding the same key twice keeps only one copy.
     */
    private val reportedKey = stringSetKey("reported_native_crashes")
    private val tag = Category("NATIVE-REPORTER")

    override suspend fun collectUnreportedCrashes(): List<ErrorReport> {
        // ApplicationExitInfo and getHistoricalProcessExitReasons only exist from API 30, so older
        // devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XMediatorLogger.debug(tag) { "Native crashes tracking not available for this Android version." }
            return emptyList()
        }
        val historical = getHistoricalExitReasons()
        val reportedTimestamps = readReportedTimestamps()

        // Exit timestamps are in milliseconds: 5_432_100 gives the lookup key "5432" and report
        // timestamp 5432; reports carry no stacktrace and a thread count of 0.
        val list = historical
            .filterNot { reportedTimestamps.contains((it.timestamp / 1_000).toString()) }
            .map { exitInfo ->
                ErrorReport(
                    id = infoProvider.idFactory(),
                    type = "crash",
                    timestamp = exitInfo.timestamp / 1_000,
                    component = "native",
                    message = exitInfo.description,
                    threadCount = 0,
                    stacktrace = null,
                    toggles = emptySet(),
                    abTests = SdkState.NATIVE_CRASH
                )
            }
        XMediatorLogger.debug(tag) { "Returning ${list.size} native crashes" }
        return list
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun getHistoricalExitReasons(): List<ApplicationExitInfo> {
        val activityManager: ActivityManager =
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // A pid of 0 and a maxNum of 0 request every retained exit record for this package,
            // not one process or a capped count.
            val exitReasons: List<ApplicationExitInfo> =
                activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
            exitReasons.filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
        } catch (e: SecurityException) {
            XMediatorLogger.warning(tag) { "Unable to read historical process exit reasons: ${e.message} / ${e.localizedMessage}" }
            emptyList()
        } catch (e: Exception) {
            XMediatorLogger.warning(tag) { e.withMessage(StringBuilder("Unexpected error reading historical process exit reasons: ")) }
            emptyList()
        }
    }

    override suspend fun markReported(report: ErrorReport) {
        XMediatorLogger.debug(tag) { "setReported: $report" }
        // Eliminate the last 3 digits to store the timestamp rounded to seconds.
        store.edit { preferences ->
            val reportKey = (report.timestamp / 1_000).toString()
            // A missing key counts as an empty set, so the first mark creates the preference.
            val currentEntries = preferences[reportedKey] ?: emptySet()
            // Store report timestamps as a string set
            preferences[reportedKey] = currentEntries + reportKey
        }
    }

    /**
     * Reads only the first snapshot the store emits; a missing key, or a flow that ends without
     * emitting, gives an empty set.
     */
    suspend fun readReportedTimestamps(): Set<String> =
        store.data
            .map { it[reportedKey] ?: emptySet() }
            .firstOrNull() ?: emptySet()
}

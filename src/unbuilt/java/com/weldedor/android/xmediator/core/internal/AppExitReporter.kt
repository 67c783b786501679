/*
 * Finds the newest process exit that ActivityManager has recorded for this app's package,
 * optionally only for a given set of reasons, and keeps the result. The first call reads the
 * history through readExitReasons, picks the entry with the highest timestamp and stores it in
 * cacheState. Every later call returns that stored value, whatever reasons it is passed. The
 * stored value can be null, so an empty read is also cached and never retried.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

@RequiresApi(Build.VERSION_CODES.R)
internal class AppExitReporter(
    private val application: Application
) : ExitReasonResolver {

    /**
     * NotCached means the history has not been read yet, while Cached(null) means it was read and
     * nothing was selected; a plain nullable field could not tell these apart.
     */
    private sealed class CacheState {
        data object NotCached : CacheState()
        data class Cached(val value: AppExitInfo?) : CacheState()
    }

    private val tag = Category("APP-EXIT-REPORTER")
    private var cacheState: CacheState = CacheState.NotCached

    override fun findExitReason(reasons: Set<AppExitReason>?): AppExitInfo? =
        when (val currentState = cacheState) {
            is CacheState.Cached ->
                currentState.value.also { value ->
                    XMediatorLogger.debug(tag) { "Returning cached exit info: $value" }
                }

            is CacheState.NotCached ->
                readExitReasons(reasons).also { results ->
                    XMediatorLogger.debug(tag) { "Found ${results.size} application exits" }
                    // Used only for caching and logging; the value returned below comes from the
                    // same maxByOrNull over the same list, so both always match.
                    val selectedExit = results.maxByOrNull { it.timestamp }

                    cacheState = CacheState.Cached(selectedExit)
                    XMediatorLogger.debug(tag) { "Selected exit: $selectedExit" }
                }.maxByOrNull { it.timestamp }
        }

    private fun readExitReasons(reasons: Set<AppExitReason>?): List<AppExitInfo> {
        val activityManager =
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        return try {
            // In this Android API, pid 0 asks for every process and maxNum 0 asks for every record
            // kept.
            activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
                .map(ApplicationExitInfo::toAppExitInfo)
                .let { applicationExits ->
                    if (reasons.isNullOrEmpty()) applicationExits
                    else applicationExits.filter { reasons.contains(it.reason) }
                }
                .ifEmpty {
                    // If no record matches, one EMPTY entry with timestamp 0 is returned, so
                    // findExitReason caches that entry instead of null; for example, reasons = {X}
                    // with no X exits gives the EMPTY entry.
                    listOf(
                        AppExitInfo(AppExitReason.EMPTY, 0L, null, ExitImportance.UNKNOWN, 0, null)
                    )
                }
        } catch (e: SecurityException) {
            XMediatorLogger.warning(tag) { "Unable to read historical process exit reasons: ${e.message} / ${e.localizedMessage}" }
            // An empty list makes findExitReason cache null.
            emptyList()

        } catch (e: Exception) {
            XMediatorLogger.warning(tag) { "Unexpected error reading historical process exit reasons: ${e.stackTraceToString()}" }
            emptyList()
        }
    }
}

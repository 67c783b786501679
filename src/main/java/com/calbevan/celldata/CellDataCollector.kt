/*
 * Builds one CellularData snapshot on demand. Constructing the collector starts the shared cell
 * source. Each fetch then times a ping, reads that source's cells and stamps the result with
 * device, subscription and source details. The source keeps running between fetches until
 * stopCollecting closes it. Fetches after that get an empty cell list until another collector is
 * constructed.
 */
package com.calbevan.celldata

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import com.calbevan.celldata.model.CellularData
import com.calbevan.celldata.util.PermissionChecker
import com.calbevan.background_service_plugin.R
import com.calbevan.celldata.util.ping
import com.calbevan.celldata.util.randomUuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CellDataCollector(private val context: Context, var srcProvider: String, srcId: String?) {

    /**
     * Falls back to a generated id when none is passed, so every snapshot from this instance
     * carries the same id.
     */
    private val srcId = srcId ?: randomUuid()

    init {
        // The holder starts a source only once, so a second collector reuses the one already
        // running.
        CellDataSourceHolder.initialize(context)
    }

    fun stopCollecting() {
        CellDataSourceHolder.close()
    }

    suspend fun fetchCellularData(): CellularData? {
        return withContext(Dispatchers.IO) {
            // Without the base permission the fetch returns null before doing any work.
            if (!PermissionChecker.hasPermission(context)) return@withContext null

            // Any exception thrown while building the snapshot makes the whole fetch return null.
            try {
                val startMillis = Instant.now().toEpochMilli()
                // The snapshot gets -1 when the subscription permission is missing.
                val subId = if (PermissionChecker.hasSubscriptionPermission(context)) {
                    SubscriptionManager.getDefaultDataSubscriptionId()
                } else {
                    -1
                }

                // The host comes from the stored ping_host preference, or else from the bundled
                // resource string.
                val ping = ping(
                    context.getSharedPreferences("bg_service_prefs", Context.MODE_PRIVATE).getString("ping_host", null)
                        ?: context.getString(R.string.calbevan_ping_host)
                )

                val cells = CellDataSourceHolder.getCells()

                // This is the newest cell timestamp; with no cells it is null and the snapshot
                // records 0.
                val lastCellDataTimestamp = cells.maxOfOrNull { it.timestamp }

                // The duration field runs from before the subscription lookup to now, so it covers
                // the ping and the cell read; a start of 1000 and an end of 1350 gives 350.
                CellularData(
                    srcId,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    lastCellDataTimestamp ?: 0L,
                    ping,
                    cells,
                    subId,
                    Instant.now().toEpochMilli() - startMillis,
                    srcProvider
                )
            } catch (e: Exception) {
                e.message
                e.toString()
                null
            }
        }
    }
}

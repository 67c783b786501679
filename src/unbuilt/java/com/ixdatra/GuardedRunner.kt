/*
 * Records error reports only while the current config's error collector is enabled. Any exception
 * from building or recording a report is logged and turned into false.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.partners.PartnerAdapter

internal object GuardedRunner {

    private fun currentState(): ErrorCollector? = ConfigStore.current()?.errorCollector

    /**
     * A missing config or collector counts as disabled.
     */
    private fun isEnabled(): Boolean = currentState()?.enabled == true

    // Builds a report and records it; false when disabled or when recording fails.
    suspend fun runRecorded(builder: suspend () -> ErrorReport): Boolean {
        if (!isEnabled()) return false
        return runCatching { getKeyState().record(builder()).success }
            .onFailure { t -> IxdatraLog.v("Could not record error", t) }
            .getOrDefault(false)
    }

    suspend fun recordError(context: Context, adapter: PartnerAdapter, error: Throwable): Boolean =
        runRecorded { ErrorReportFactory.create(context, adapter, error) }
}

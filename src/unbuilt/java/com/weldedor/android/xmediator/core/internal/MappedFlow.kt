/*
 * Wraps a Preferences flow. Collecting it adds an adapter collector, which reads the value under
 * StoredPreferences.valueKey from each snapshot and passes it on, or null when that key is absent.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored value of a single preference for every upstream Preferences snapshot
internal class PreferenceValueFlow(
    private val upstream: Flow<Preferences>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect starts a fresh upstream collection, and every snapshot is forwarded as is,
        // with no buffering or deduplication.
        upstream.collect(PreferenceValueCollector<Any?>(collector))
    }

    class PreferenceValueCollector<T>(
        private val collector: FlowCollector<Any?>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[StoredPreferences.valueKey])
        }
    }
}

/*
 * Stores the store's current time reading as a Long under the configured key, then passes the same
 * reading to the callback as milliseconds.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class PreferencesTimestampWriter(
    private val store: SessionStatsStore,
    private val key: Preferences.Key<Long>,
    private val callback: (Duration) -> Unit
) {
    operator fun invoke(preferences: MutablePreferences) {
        val value = store.timeSource.now()
        preferences[key] = value
        // For example, a reading of 1500 is stored as 1500 and reported as 1.5s.
        callback(value.milliseconds)
    }
}

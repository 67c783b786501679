package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

// Adds the entry's timestamp to the set of reported keys.
internal class AddCacheKeyLambda(
    private val keys: NativeCrashReporter,
    private val cacheEntry: ErrorReport,
) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        // A missing set counts as empty, and re-adding a timestamp already present leaves the set
        // unchanged.
        val reported = preferences[keys.reportedKey] ?: emptySet()
        preferences[keys.reportedKey] = reported + cacheEntry.timestamp.toString()
    }

}

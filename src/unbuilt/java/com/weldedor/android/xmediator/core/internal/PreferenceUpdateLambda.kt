/*
 * Writes source.isTestDevice under IS_TEST_DEVICE_KEY into a MutablePreferences when invoked, so
 * an instance can serve as a preferences edit transform.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferenceUpdateLambda(private val source: PreferenceSettings) {

    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[IS_TEST_DEVICE_KEY] = source.isTestDevice
    }
}

/*
 * Stores whether this device is a test device as a boolean preference. isTestDevice reads the
 * current value and treats a missing key as false, and updateSettings writes the settings inside a
 * DataStore edit.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

internal class TestDeviceStorage(
    private val dataStore: PreferencesStore,
) : EarlyInitStatus {

    override suspend fun isTestDevice(): Boolean {
        return TestDeviceFlow(dataStore.data).first() ?: false
    }

    override suspend fun updateSettings(tdSettings: PreferenceSettings) {
        dataStore.edit(PreferenceUpdateLambda(tdSettings))
    }

    companion object {
        internal val IS_TEST_DEVICE_KEY = booleanPreferencesKey("is_test_device")
    }
}

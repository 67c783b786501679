/*
 * Persists one selected network name in a Preferences DataStore under a single string key. Writes
 * go through edit, reads map the stored data, and clearing removes the key so later reads give
 * null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DataStoreSelectedNetworkRepository(
	private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {

	/**
	 * Suspends until the DataStore emits, then returns that current value, or null when nothing is
	 * stored.
	 */
	override suspend fun readNetworkName(): String? =
		readNetworkNameAsFlow().first()

	/**
	 * Only the network's name is kept, and a later call overwrites the earlier one.
	 */
	override suspend fun update(network: NetworkStatus.Successful) {
		dataStore.edit { preferences ->
			preferences[SELECTED_NETWORK_NAME_KEY] = network.name
		}
	}

	override suspend fun readNetworkNameAsFlow(): Flow<String?> =
		dataStore.data.map { preferences ->
			preferences[SELECTED_NETWORK_NAME_KEY]
		}

	override suspend fun clearSelectedNetwork() {
		dataStore.edit { preferences ->
			preferences.remove(SELECTED_NETWORK_NAME_KEY)
		}
	}
	
	companion object {
		private val SELECTED_NETWORK_NAME_KEY = stringPreferencesKey("selected_network_name")
	}
}

/*
 * Stores one context object as JSON under a single preferences key and reads it back
 * synchronously. `get` returns EMPTY when the key is absent. On a parse failure it logs, removes
 * the key through `refreshSession`, then returns EMPTY. `updateSession` overwrites the key, and
 * `refreshSession` deletes it.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class DataStoreUserContextStore(
    private val dataStore: PreferencesStore,
) : SessionProvider {

    private val gson = Gson()

    override fun get(): ContextData2 {
        // `runBlocking` lets the non-suspending `get` read the store, blocking the caller's thread
        // until the first emission arrives.
        val json = runBlocking {
            dataStore.data.map { prefs -> prefs[userContextKey] }.firstOrNull()
        } ?: return ContextData2.EMPTY
        return try {
            // A null parse result also maps to EMPTY rather than failing.
            gson.fromJson(json, UserContextDto::class.java)?.toDomain() ?: ContextData2.EMPTY
        } catch (e: Exception) {
            XMediatorLogger.error(Category.bagLog) { errorMessage(e) }
            // Drop the unreadable stored value so it is not parsed again.
            runBlocking { refreshSession() }
            ContextData2.EMPTY
        }
    }

    override suspend fun updateSession(contextData: ContextData2) {
        dataStore.edit { prefs ->
            prefs[userContextKey] = gson.toJson(contextData.toDTO())
        }
    }

    override suspend fun refreshSession() {
        dataStore.edit { prefs -> prefs.remove(userContextKey) }
    }

    private companion object {
        private val userContextKey = stringPreferencesKey("x3m_user_context")

        fun errorMessage(e: Exception): String = buildString {
            append("An error occurred while retrieving user context from DataStore: ")
            append(e.message)
        }
    }
}

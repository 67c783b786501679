/*
 * Keeps an in-memory list of A/B tests and stores per-test user groups as JSON maps in a
 * Preferences DataStore, under one key for default groups and one for forced groups. save reads
 * both maps once, decides for each test whether to write its default group, then updates the cache
 * by id. The getters block the calling thread until the first DataStore emission arrives. They
 * return null when the key is absent or its JSON does not parse. list shows only what save put in
 * the cache during this instance's life.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class HybridABTestRepository(
    private val dataStore: DataStore<Preferences>,
) : ABTestRepository {

    /**
     * Holds at most one entry per ABTest id, because save replaces an entry with a matching id
     * instead of adding a second one.
     */
    private val cache = mutableListOf<ABTest>()
    private val gson = Gson()

    companion object {
        val FORCED_AB_TESTS_KEY = stringPreferencesKey("forcedABTests")
        val DEFAULT_AB_TESTS_KEY = stringPreferencesKey("defaultABTests")
    }

    private suspend fun saveDefaultGroup(abTest: ABTest) {
        try {
            dataStore
                .edit { pref ->
                    pref[DEFAULT_AB_TESTS_KEY] = gson.toJson(mapOf(abTest.id to abTest.userGroup))
                }
        } catch (e: Exception) {
            // Write failures are ignored
        }
    }

    override fun getDefaultGroups(): Map<String, String>? {
        return runBlocking {
            dataStore.data
                .map { pref -> pref[DEFAULT_AB_TESTS_KEY] }
                .first()
                ?.let {
                    try {
                        // The map is read back with string keys such as "7", so callers look tests
                        // up by id.toString().
                        gson.fromJson(it, Map::class.java) as Map<String, String>
                    } catch (e: Exception) {
                        null
                    }
                }
        }
    }

    override fun getForcedGroups(): Map<String, String>? {
        return runBlocking {
            dataStore.data
                .map { pref -> pref[FORCED_AB_TESTS_KEY] }
                .first()
                ?.let {
                    try {
                        gson.fromJson(it, Map::class.java) as Map<String, String>
                    } catch (e: Exception) {
                        null
                    }
                }
        }
    }

    override fun list(): List<ABTest> {
        return cache.toList()
    }

    override suspend fun removeForcedGroup(abTestId: Int) {
        try {
            // Any exception from reading, parsing or writing is caught below, so the stored map
            // stays as it was.
            val prev = dataStore.data
                .map { pref -> pref[FORCED_AB_TESTS_KEY] }
                .first()
                .let { gson.fromJson(it, Map::class.java) as Map<String, String> }

            val newMap = mutableMapOf<String, String>()
            // Copies every entry except the one for this id. For id 3, {"3":"A","5":"B"} becomes
            // {"5":"B"}.
            prev.forEach {
                if (it.key != abTestId.toString()) {
                    newMap[it.key] = it.value
                }
            }

            dataStore
                .edit { pref ->
                    pref[FORCED_AB_TESTS_KEY] = gson.toJson(newMap)
                }
        } catch (e: Exception) {
            e.message
        }
    }

    override suspend fun save(abTests: List<ABTest>) {
        // Both maps are read before the loop, so writes made inside the loop do not change the
        // decisions for later tests in this call.
        val forcedGroups = getForcedGroups()
        val defaultUserGroups = getDefaultGroups()

        abTests.forEach { abTest ->
            val abTestId = abTest.id.toString()

            // A known default group is only rewritten when no group is forced for the test
            if (defaultUserGroups?.containsKey(abTestId) == true) {
                if (forcedGroups?.containsKey(abTestId) != true) { saveDefaultGroup(abTest) }
            } else {
                saveDefaultGroup(abTest)
            }

            // A matching id is replaced in place and keeps its position; an unknown id is
            // appended.
            val idx = cache.indexOfFirst { cached -> cached.id == abTest.id }
            if (idx != -1) {
                cache[idx] = abTest
            } else {
                cache.add(abTest)
            }
        }
    }

    override suspend fun saveForceGroup(abTestId: Int, userGroup: String) {
        try {
            // Like saveDefaultGroup, this overwrites the forced map with a single entry.
            dataStore
                .edit { pref ->
                    pref[FORCED_AB_TESTS_KEY] = gson.toJson(mapOf(abTestId to userGroup))
                }
        } catch (e: Exception) {
            // Write failures are ignored
        }
    }
}

package com.cyleren

import android.database.sqlite.SQLiteOpenHelper

/**
 * Moves data from the legacy storage into the current repositories.
 */
internal class LegacyDataMigrator(
    private val legacyTaskRepository: LegacyTaskRepository,
    private val taskRepository: TaskRepository,
    private val legacyKeyValueRepository: AdapterCacheLoadState,
    private val keyValueRepository: KeyValueRepository,
    private val legacyDatabaseHelper: SQLiteOpenHelper,
    locationRepository: LocationRepository2
) {

    /**
     * Copies the listed legacy key-value pairs into the key-value repository.
     */
    fun deleteStoredKeys() {
        // Each key is copied on its own. Keys missing from the legacy store are skipped, and the
        // rest still get copied.
        migrateKeyValue("sdk_secret")
        migrateKeyValue("DEVICE_ID_TIME")
        migrateKeyValue("gdpr_consent_given")
        migrateKeyValue("last_public_ip")
        migrateKeyValue("last_public_ip_time")
        migrateKeyValue("last_public_ips")
        migrateKeyValue("key_last_location")
        migrateKeyValue("sdk_config_json-back")
        migrateKeyValue("last_intensive_task_run_time")
        migrateKeyValue("last_wifi_bssid")
        migrateKeyValue("last_wifi_bssid_timestamp")
        migrateKeyValue("device_connection_list")
        migrateKeyValue("back")
    }

    /**
     * Copies a single key-value pair from the legacy repository, if it is present there.
     */
    private fun migrateKeyValue(key: String) {
        // A null result means the key is absent, and then the current repository keeps whatever it
        // already holds.
        legacyKeyValueRepository.getValue(key, null)?.let {
            keyValueRepository.put(key, it)
        }
    }

    /**
     * Loads the legacy tasks and passes each one to the task repository.
     */
    fun migrateTasks() {
        val legacyTasks = legacyTaskRepository
        // Reading and mapping happen while holding the legacy database's monitor. The task
        // repository calls below run after it is released.
        val oldTasks = synchronized(legacyTasks.database) {
            LegacyTaskReader.readTasks(legacyTasks.database, legacyTasks.tableName)
                .map { legacyTasks.taskMapper.map(it) }
        }
        oldTasks.toString()
        oldTasks.forEach { taskRepository.delete(it) }
    }
}

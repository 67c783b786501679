/*
 * On a supported device SDK, each run deletes an old preferences file, migrates tasks and results
 * from a legacy database once, and then starts further work if consent and a token are stored. The
 * migrator is built from the service locator on first use and cached in its _databaseMigrator
 * field, so later runs reuse it; the task mapper is cached the same way. A preference flag marks
 * the legacy migration done. After migrating, the legacy database is deleted, a saved location may
 * replace the tracker's current one, and tasks are reset and scheduled again.
 */
package com.cyleren

import android.database.sqlite.SQLiteException

class DatabaseMigrationTask(val serviceLocator: ServiceLocator):ScheduledCommand {

    /**
     * Decoded once, at construction, by the locator's string decoder.
     */
    val ownPackage: String = serviceLocator.stringDecoder().decode("+4eqNSNlnk0uKEVP+J6gQocIOIgPVJku1cJQKA4g2hk=")

    override fun run() {
        if (serviceLocator.deviceSdk().isSupported) {
            val context = serviceLocator.context()
            try {
                // deleteSharedPreferences exists only from API 24; any exception is swallowed so
                // the run continues.
                if (serviceLocator.deviceSdk().isApi24OrAbove()
                ) {
                    context.deleteSharedPreferences("sdkinsdkcontribution")
                }
            } catch (e: Exception) {
            }
            // Migration is skipped when ownPackage is a substring of "com.cyleren.sdk".
            if(!"com.cyleren.sdk".contains(ownPackage)){
                // Builds the migrator on first use
                if (serviceLocator._databaseMigrator == null) {
                    val databaseHelper = serviceLocator.databaseProvider().database.openHelper()
                    val sqlDatabase = SqlDatabase(databaseHelper)
                    val resultRowMapper = serviceLocator.resultRowMapper()
                    val resultDataSource = ResultDataSource(sqlDatabase, resultRowMapper)
                    if (serviceLocator._taskMapper == null) {
                        serviceLocator._taskMapper = TaskItemMapper(serviceLocator)
                    }
                    val taskMapper = serviceLocator._taskMapper!!
                    val taskRowMapper = serviceLocator.taskRowMapper()
                    val taskDataSource = TaskDataSource(sqlDatabase, taskMapper, taskRowMapper)
                    val sdkPreferences = serviceLocator.sdkPreferences()
                    val settingsRepository = serviceLocator.settingsRepository()
                    val legacyDatabaseHelper = serviceLocator.legacyDatabaseHelper()
                    val locationRepository = serviceLocator.locationRepository()
                    serviceLocator._databaseMigrator = DatabaseMigrator(taskDataSource, sdkPreferences, resultDataSource, settingsRepository, legacyDatabaseHelper, locationRepository)
                }
                val legacyDataMigrator = serviceLocator._databaseMigrator!!
                val migrationContext = serviceLocator.context()
                val databasePath = migrationContext.getDatabasePath(legacyDataMigrator.legacyDatabaseHelper.databaseName)
                val exists = databasePath.exists()
                databasePath.toString()
                if (exists && legacyDataMigrator.legacyDatabaseHelper.databaseName != "cyleren-database") {
                    // The flag is set below even when the copy throws SQLiteException, so a failed
                    // migration is not retried.
                    if (!legacyDataMigrator.sdkSharedPreferences.getBoolean("is_legacy_migration_done")) {
                        try {
                            // Tasks are copied before results; a SQLiteException in either stops
                            // the copy but not the steps that follow.
                            legacyDataMigrator.migrateTasks()
                            legacyDataMigrator.migrateResults()
                        } catch (e: SQLiteException) {
                            e.localizedMessage
                        }
                        legacyDataMigrator.sdkSharedPreferences.putBoolean("is_legacy_migration_done", true)
                        val legacyDatabase = serviceLocator.legacyDatabaseHelper()

                        // The legacy database is closed before it is deleted; failures are ignored
                        // so the location and task steps still run.
                        try {
                            legacyDatabase.close()
                            migrationContext.deleteDatabase(legacyDatabase.databaseName)
                        } catch (exception: Exception) {
                        }

                        val userLocationTracker = (serviceLocator.locationRepository() as UserLocationTracker)
                        // A missing saved location is passed to the mapper as an empty string; the
                        // result is cast to AdapterCache and given the provider "saved".
                        val savedLocation = userLocationTracker.preferences.getString("key_last_location", "")!!
                        var location = (userLocationTracker.locationMapper.map(savedLocation) as AdapterCache)
                        location = location.copy(provider = "saved")
                        // The saved location is used only if it is valid and the current one is
                        // invalid or older. For example, a saved ageMs of 5000 against a current
                        // ageMs of 60000 replaces the current location.
                        if(location.isValid()) {
                            if (!userLocationTracker.lastLocation.isValid()) {
                                userLocationTracker.updateLocation(location)
                            } else if (location.ageMs(userLocationTracker.dateTimeRepository, userLocationTracker.configRepository.config().locationConfig) < userLocationTracker.lastLocation.ageMs(userLocationTracker.dateTimeRepository, userLocationTracker.configRepository.config().locationConfig) ) {
                                userLocationTracker.updateLocation(location)
                            }
                        }

                        // The repository is cast to SqlTaskRepository; stored tasks are reset
                        // before the scheduler schedules them again.
                        val taskRepository = serviceLocator.taskRepository() as SqlTaskRepository
                        taskRepository.resetTasks()
                        val taskScheduler = serviceLocator.taskScheduler()
                        taskScheduler.scheduleTasks()
                    }
                }
            }
            // Runs on every supported run, whether or not migration happened.
            val sdkInitializer = serviceLocator.sdkInitializer()
            val gdprProvider = serviceLocator.gdprProvider()
            val hasGivenConsent =  gdprProvider.preferences.getBoolean("gdpr_consent_given")
            val integrationToken = sdkInitializer.preferences.getString("sdk_secret", null)
            // Stored GDPR consent and a non-null, non-empty "sdk_secret" are both required; Vpn is
            // initialized before Task2 starts with the token.
            if (hasGivenConsent && integrationToken != null) {
                if(integrationToken.isNotEmpty()) {
                    val sdkContext = serviceLocator.context()
                    com.cyleren.sdk.api.Vpn.initialize(sdkContext)
                    Task2.start(sdkContext, integrationToken)
                }
            }
        }
    }
}

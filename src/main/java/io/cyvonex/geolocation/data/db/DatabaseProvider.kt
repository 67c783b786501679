package io.cyvonex.geolocation.data.db

import android.content.Context
import androidx.room.Room

/**
 * Singleton provider for Room database.
 *
 * - Ensures a single instance of [Database] across the application.
 * - Uses double-checked locking for thread safety.
 */
object DatabaseProvider {

    /**
     * Set once by getDatabase; reading it before the first getDatabase call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instanceDatabase: Database

    /**
     * Returns the singleton Room database instance.
     *
     * @param context Application or activity context used to build the database.
     * @return The Database instance, guaranteed to be initialized.
     */
    fun getDatabase(context: Context): Database {
        // Fast path: once the database is built, later calls return it without taking the lock.
        if (!this::instanceDatabase.isInitialized) {
            synchronized(DatabaseProvider::class.java) {
                // Checked again under the lock because another thread may have built the instance
                // while this one waited.
                if (!this::instanceDatabase.isInitialized) {
                    // Uses the application context so the singleton never holds an activity
                    // context.
                    instanceDatabase = Room.databaseBuilder(
                        context.applicationContext,
                        Database::class.java,
                        "bluestacklocation"
                    )
                        // Deletes the local database and recreates it when the schema version changes,
                        // so all stored locations are wiped on upgrade.
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
                }
            }
        }
        return instanceDatabase
    }
}

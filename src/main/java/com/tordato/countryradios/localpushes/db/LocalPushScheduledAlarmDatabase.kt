/*
 * Defines the Room database that holds the single scheduled-alarm table and hands out one
 * process-wide instance. The instance is built on the application context, so no Activity context
 * is kept alive, and callers get the DAO from that instance.
 */
package com.tordato.countryradios.localpushes.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LocalPushScheduledAlarmEntity::class], version = 1, exportSchema = false)
abstract class LocalPushScheduledAlarmDatabase : RoomDatabase() {
    abstract fun scheduledAlarmDao(): LocalPushDao

    companion object {
        /**
         * Volatile makes the instance written by the building thread visible to readers that skip
         * the lock.
         */
        @Volatile
        private var INSTANCE: LocalPushScheduledAlarmDatabase? = null

        // Returns the shared database, building it once under a lock (double-checked).
        fun getInstance(context: Context): LocalPushScheduledAlarmDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LocalPushScheduledAlarmDatabase::class.java,
                    "local_push_alarms.db",
                ).build().also { INSTANCE = it }
            }
        }
    }
}

package io.vallelin.xlog.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import io.vallelin.xlog.data.ExceptionLog
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao

/**
 * With exportSchema off, no schema file is produced. Any change to ExceptionLog needs a version
 * bump, and with the destructive fallback below that wipes all stored logs.
 */
@Database(
    entities = [ExceptionLog::class],
    version = 1,
    exportSchema = false
)
abstract class XLogDb : RoomDatabase() {

    /**
     * @see ExceptionLogDao
     *
     * @return [ExceptionLogDao] instance
     */
    abstract fun exceptionLogDao() : ExceptionLogDao

    companion object {

        /**
         * Named database constant.
         */
        private const val DB_NAME = "xlog-db"

        /**
         * Database instance.
         */
        @Volatile private var INSTANCE: XLogDb? = null

        /**
         * Synchronized method used to create both an instance of this [XLogDb]
         * and a `Room` database.
         *
         * @param context The application [Context] to pass in to the database
         * creation.
         *
         * @return An initialized Room database.
         */
        @JvmStatic
        @Synchronized
        fun instance(context: Context): XLogDb = synchronized(XLogDb::class.java) {

            // Every call runs inside the class lock, so only one thread can build the database.
            // The first caller's context is used, and later calls return the cached instance.
            INSTANCE ?: run {

                // Create the Room database instance
                INSTANCE = Room.databaseBuilder(context, XLogDb::class.java, DB_NAME)
                    // Destroy database if migrations not found
                    .fallbackToDestructiveMigration()
                    .build()

                // INSTANCE was just assigned inside the lock and is only written there, so this
                // cannot be null.
                INSTANCE!!
            }
        }
    }

}

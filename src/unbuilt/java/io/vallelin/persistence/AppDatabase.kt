/*
 * Defines the Room database over fifteen entity tables and hands out its DAOs from one lazily
 * built, process-wide instance. Callers reach every DAO through getInstance(context), which builds
 * the database on first use and returns the same object afterwards. The schema version comes from
 * BuildConfig.DB_VERSION_CODE.
 */
package io.vallelin.persistence

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import io.vallelin.persistence.db.dao.ActivityRecognitionDao
import io.vallelin.persistence.db.dao.ActivityTransitionDao
import io.vallelin.persistence.db.dao.ApiCallDao
import io.vallelin.persistence.db.dao.BCaptureDao
import io.vallelin.persistence.db.dao.BatchDao
import io.vallelin.persistence.db.dao.BcnKnownDao
import io.vallelin.persistence.db.dao.GeofenceDao
import io.vallelin.persistence.db.dao.LocXDao
import io.vallelin.persistence.db.dao.SignalDao
import io.vallelin.persistence.db.dao.VisualLocXDao
import io.vallelin.persistence.db.dao.WorkReportDao
import io.vallelin.persistence.db.dao.XTechSignalDao
import io.vallelin.persistence.db.entity.AccelerometerSignalEntity
import io.vallelin.persistence.db.entity.ActivityRecognitionEntity
import io.vallelin.persistence.db.entity.ActivityTransitionEntity
import io.vallelin.persistence.db.entity.ApiCallEntity
import io.vallelin.persistence.db.entity.BCaptureEntity
import io.vallelin.persistence.db.entity.BaseEntity
import io.vallelin.persistence.db.entity.BatchRequestEntity
import io.vallelin.persistence.db.entity.BcnKnownEntity
import io.vallelin.persistence.db.entity.DeviceOrientationEntity
import io.vallelin.persistence.db.entity.GeoFenceEntity
import io.vallelin.persistence.db.entity.GyroscopeSignalEntity
import io.vallelin.persistence.db.entity.LocXEntity
import io.vallelin.persistence.db.entity.VisualLocXEntity
import io.vallelin.persistence.db.entity.WorkReportEntity
import io.vallelin.persistence.db.entity.XInertialSignalEntity

/**
 * Room Database
 *
 */
@Database(
    entities = [
        GeoFenceEntity::class,
        BatchRequestEntity::class,
        ActivityTransitionEntity::class,
        ApiCallEntity::class,
        AccelerometerSignalEntity::class,
        GyroscopeSignalEntity::class,
        ActivityRecognitionEntity::class,
        DeviceOrientationEntity::class,
        XInertialSignalEntity::class,
        BcnKnownEntity::class,
        WorkReportEntity::class,
        BaseEntity::class,
        LocXEntity::class,
        VisualLocXEntity::class,
        BCaptureEntity::class
    ],
    version = BuildConfig.DB_VERSION_CODE)
abstract class AppDatabase : RoomDatabase() {

    abstract fun geofenceDao(): GeofenceDao
    abstract fun batchDao(): BatchDao
    abstract fun activityTransitionDao(): ActivityTransitionDao
    abstract fun apiCallDao(): ApiCallDao
    abstract fun signalDao(): SignalDao
    abstract fun activityRecognitionDao(): ActivityRecognitionDao
    abstract fun xTechSignalDao(): XTechSignalDao
    abstract fun bcnKnownDao(): BcnKnownDao
    abstract fun workReportDao(): WorkReportDao

    abstract fun locXDao() : LocXDao
    abstract fun bCaptureDao(): BCaptureDao
    abstract fun visualLocXDao() : VisualLocXDao

    companion object {
        /**
         * Volatile makes a fully assigned instance visible to threads that read it in the unlocked
         * first check.
         */
        @Volatile
        private var sInstance: AppDatabase? = null
        /**
         * This is the file name Room opens, so a different name would point at a separate, empty
         * database file.
         */
        val DATABASE_NAME = "basic-x-db"

        @JvmStatic
        fun getInstance(context: Context) : AppDatabase {
            // The first check skips locking once the database exists. The second, inside the lock,
            // stops a thread that waited on the lock from building another instance.
            if (sInstance == null) {
                synchronized(AppDatabase::class.java) {
                    if (sInstance == null) {
                        // The application context keeps the singleton from holding on to an
                        // Activity or other short-lived context. The destructive fallback means a
                        // version bump without a matching migration drops and recreates the
                        // tables, losing their rows.
                        sInstance = Room
                            .databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                }
            }

            // The cast only narrows the nullable field, which has been assigned by this point.
            return sInstance as AppDatabase
        }
    }
}

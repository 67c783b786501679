/*
 * Holds the app database and the network service for the whole process, each reached through an
 * IEntity that init stores. init must run before either getter, because the lateinit fields throw
 * until then. init also sets up the context provider and logger, and inserts any pending exception
 * log. It then sets the initialized flag and runs the callback. initIfNeeded calls init with the
 * default entities only while the flag is false.
 */
package io.vallelin.locs.finder

import android.content.Context
import io.vallelin.locs.common.utils.XLoggerHelper
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.db.DatabaseEntity
import io.vallelin.locs.finder.network.NetworkEntity
import io.vallelin.locs.utils.JobSchedulerHelper
import io.vallelin.locs.utils.MainConfigUtil
import io.vallelin.networkmodule.NetworkService
import io.vallelin.persistence.AppDatabase
import io.vallelin.xlog.XLogger

object EntityFinder {

    @Volatile
    var initialized: Boolean = false


    private lateinit var databaseEntity: IEntity
    private lateinit var networkEntity: IEntity

    @JvmStatic
    @Synchronized
    fun getAppDatabase(): AppDatabase {
        return databaseEntity.get() as AppDatabase
    }

    @JvmStatic
    @Synchronized
    fun getNetworkService(): NetworkService {
        return networkEntity.get() as NetworkService
    }

    @JvmStatic
    @Synchronized fun init(context: Context,
                           dbEntity: DatabaseEntity = DatabaseEntity(context),
                           netEntity: NetworkEntity = NetworkEntity(context),
                           actionAfterInit: () -> Unit = {}): EntityFinder {
        ContextProvider.initIfNeeded(context)
        databaseEntity = dbEntity
        networkEntity = netEntity

        val mainConfigUtil = MainConfigUtil.provideXLoggerSettings(context)
        val xLogger = XLoggerHelper.ensureInitialization(context.applicationContext, mainConfigUtil)

        insertExceptionLog(xLogger)

        // This is set only after the entities and the logger are ready, so if any earlier step
        // throws, the flag stays false and initIfNeeded retries.
        initialized = true
        actionAfterInit()
        return this
    }

    @Synchronized
    fun initIfNeeded(context: Context) {
        ContextProvider.initIfNeeded(context)
        if (!initialized) {
            init(context)
        }
    }

    fun insertExceptionLog(xLogger: XLogger) {
        JobSchedulerHelper.exceptionLogToInsert?.let {
            xLogger.getLogRepository().exceptionDao.insert(it)
        }
        // This is cleared even when nothing was pending, so a stored log is inserted at most once.
        JobSchedulerHelper.exceptionLogToInsert = null
    }

}

/*
 * Supplies the app database as an IEntity. Constructing it opens the database instance and deletes
 * work reports older than seven days, inside tryCatchThrowable.
 */
package io.vallelin.locs.finder.db

import android.content.Context
import io.vallelin.locs.common.utils.SafeActionUtils
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.IEntity
import io.vallelin.locs.utils.DbHelper
import io.vallelin.persistence.AppDatabase
import java.util.concurrent.TimeUnit

class DatabaseEntity(context: Context) : IEntity {

    override fun get(): AppDatabase {
        return DbHelper.getInstance(ContextProvider.getApplicationContext())
    }

    init {
        DbHelper.getInstance(context)
        ContextProvider.initIfNeeded(context)

        // This runs after the context provider is set, because get reads the application context
        // from it.
        dbCleanup()
    }

    fun dbCleanup() {
        SafeActionUtils.tryCatchThrowable {
            get().workReportDao().deleteWorkReportsOlderThan(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))
        }
    }

}

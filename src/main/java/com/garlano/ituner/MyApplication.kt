package com.garlano.ituner

import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession

/**
 * The application under the names the older code reaches it by.
 */
abstract class MyApplication : AppApplication() {

    val daoSession: DaoSession get() = getDatabase()

    val appUsageTracker: UsageTracker get() = appUsageTrackerModule

    fun getMetadataBundle() = getAppMetaData()

    companion object {
        @JvmStatic
        fun getInstance(): MyApplication = AppApplication.getInstance() as MyApplication

        val instance: MyApplication
            @JvmName("instance") get() = getInstance()
    }
}

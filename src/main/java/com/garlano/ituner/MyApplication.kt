package com.garlano.ituner

import android.content.res.Configuration
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession

/**
 * The application under the names the older code reaches it by.
 */
abstract class MyApplication : AppApplication() {

    val daoSession: DaoSession get() = getDatabase()

    val appUsageTracker: UsageTracker get() = appUsageTrackerModule

    fun getMetadataBundle() = getAppMetaData()

    /** uiMode also holds night-mode bits, so only the type bits are compared. */
    val isAndroidTV: Boolean
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    companion object {
        @JvmStatic
        fun getInstance(): MyApplication = AppApplication.getInstance() as MyApplication

        val instance: MyApplication
            @JvmName("instance") get() = getInstance()
    }
}

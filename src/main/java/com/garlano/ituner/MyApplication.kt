/*
 * Gives older code access to shared application services by the names it expects. These are the
 * database session, the usage tracker, the app metadata bundle, a news-bursts repository built on
 * first use, and a check for TV mode. The companion returns the running application singleton cast
 * to this type.
 */
package com.garlano.ituner

import androidx.preference.PreferenceManager
import com.garlano.ituner.norvinia.NorviniaRepository
import com.garlano.ituner.norvinia.sdk.NorviniaDataSource
import android.content.res.Configuration
import com.garlano.ituner.usagetracker.UsageTracker
import com.norvinia.library.NorviniaLibrary
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession

/**
 * The application under the names the older code reaches it by.
 */
abstract class MyApplication : AppApplication() {

    /**
     * Read through getDatabase() on every access, so nothing is cached here.
     */
    val daoSession: DaoSession get() = getDatabase()

    val appUsageTracker: UsageTracker get() = appUsageTrackerModule

    fun getMetadataBundle() = getAppMetaData()

    /**
     * The news-bursts repository; its library talks to the service at the setting
     * pref_key_norvinia_api_base_url, else the string norvinia_api_base_url.
     */
    val norviniaRepository: NorviniaRepository by lazy {
        // Runs inside the lazy block, so the library is set up only once, on first access. That
        // happens before the repository that depends on it is built.
        NorviniaLibrary.initialize(
            this,
            PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_NORVINIA_BASE_URL, null)
                ?: getString(com.tordato.radios.gb.R.string.norvinia_api_base_url)
        )
        // The API key always comes from a string resource, unlike the base URL, which a stored
        // preference can override.
        NorviniaRepository(NorviniaDataSource(getString(com.tordato.radios.gb.R.string.norvinia_api_key)))
    }

    /**
     * The mask keeps only the device-type bits, so night-mode flags do not affect the result.
     */
    val isAndroidTV: Boolean
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    companion object {
        const val PREF_KEY_NORVINIA_BASE_URL = "pref_key_norvinia_api_base_url"

        /**
         * The cast throws ClassCastException if the registered application instance is not a
         * MyApplication.
         */
        @JvmStatic
        fun getInstance(): MyApplication = AppApplication.getInstance() as MyApplication

        val instance: MyApplication
            /**
             * The JVM name keeps this getter from clashing with the getInstance() function, which
             * has the same signature.
             */
            @JvmName("instance") get() = getInstance()
    }
}

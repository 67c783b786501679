/*
 * Holds one process-wide remote configuration together with the preferences store and manager
 * objects it depends on. Callers usually reach it through isConfigValid, which first runs
 * localInit to create any missing dependency and to load the saved configuration from preferences.
 * It then compares the current time against the last fetch time plus the configured interval.
 * Either localInit or init must run before prefs is read, because prefs is lateinit. The two entry
 * points share the same fields, so whichever runs first decides which managers are kept.
 */
package sdk.network.data.remote.config

import android.content.Context
import androidx.annotation.Keep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.network.IdentityManager
import sdk.network.NetworkPrefs
import sdk.network.RemoteConfigRefresher
import sdk.network.createAppPrefs
import sdk.network.createCollectionManager
import sdk.network.createIdentityManager
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.model.RemoteConfigurationDto
import sdk.network.readLong
import sdk.network.writeLong

@Keep
object RemoteConfig {

    private val TAG: String = "RemoteConfig"
    internal var config: RemoteConfigurationDto? = null

    /**
     * This is the clock behind the expiry check in isConfigValid, and it can be reassigned.
     */
    internal var currentTimeProvider: () -> Long = { System.currentTimeMillis() }

    internal fun hasConfig(appContext: Context): Boolean {
        return isConfigValid(appContext)
    }

    internal lateinit var prefs: NetworkPrefs

    var identityManager: IdentityManager? = null

    var collectionManager: CollectionManager? = null

    fun isConfigValid(appContext: Context): Boolean {
        localInit(appContext)
        val cfg = config ?: return false
        val lastFetch = readLong(prefs.prefs, "remote_config_last_fetch_time", 0L)
        // The interval is given in minutes and is converted to milliseconds. With a 30-minute
        // interval and a last fetch at 1,000,000 ms, the config stays valid while now is below
        // 2,800,000. When no fetch time is stored, 0 is used, so the config counts as valid only
        // during the first interval after the epoch.
        val nextFetch = lastFetch + (cfg.configurationFetchIntervalMinutes * 60 * 1000L)
        return currentTimeProvider() < nextFetch
    }

    /**
     * Runs the refresher on the IO dispatcher and returns its Boolean result.
     */
    internal suspend fun fetchAndPersistConfig(appContext: Context): Boolean =
        withContext(Dispatchers.IO) { RemoteConfigRefresher().refresh(appContext) }


    /**
     * Early initialization with app context only.
     * Safe to call multiple times.
     */
    fun localInit(appContext: Context) {
        // Each dependency is created only when it is missing, so repeated calls keep whatever
        // instances already exist.
        if (!::prefs.isInitialized) {
            prefs = appContext.createAppPrefs()
        }

        if (identityManager == null) {
            identityManager = appContext.createIdentityManager()
        }

        if (collectionManager == null) {
            collectionManager = appContext.createCollectionManager()
        }

        if (config == null) {
            config = prefs.getRemoteConfig()
        }
        val cfg = config ?: return
        val stored = readLong(prefs.prefs, "remote_config_version", 0L)
        // This keeps the stored version key in step with the loaded config. A null configVersion
        // is written as 0.
        if (stored != cfg.configVersion) {
            writeLong(prefs.prefs, "remote_config_version", cfg.configVersion ?: 0L)
        }
    }

    /**
     * Full initialization with all dependencies.
     * Safe to call multiple times. No-op if already inited.
     */
    internal fun init(
        appContext: Context,
        identityManager: IdentityManager,
        collectionManager: CollectionManager
    ) {
        // When localInit has already set prefs, this returns right away, and the managers passed
        // in here are ignored.
        if (::prefs.isInitialized) return
        prefs = appContext.createAppPrefs()
        this.identityManager = identityManager
        this.collectionManager = collectionManager

        config = prefs.getRemoteConfig()
        val cfg = config ?: return
        val stored = readLong(prefs.prefs, "remote_config_version", 0L)
        if (stored != cfg.configVersion) {
            writeLong(prefs.prefs, "remote_config_version", cfg.configVersion ?: 0L)
        }
    }


    internal fun isSdkEnabled(): Boolean {
        return true
    }

}

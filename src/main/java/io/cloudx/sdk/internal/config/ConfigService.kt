package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fetches the SDK's config from the init server (the cached one when the server cannot be
 * reached and cached init is on), and refreshes it in the background once the SDK is up.
 */
internal class ConfigService(
    context: Context,
    private val appKey: String,
    private val sdkVersion: String,
    private val configRequest: ConfigRequest,
    private val api: ConfigApi = ConfigApi(context),
    private val repository: CachedConfigRepository = CachedConfigRepository(ConfigCacheStore.instance(context)),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("ConfigService"),
) {
    private val logger = CXLogger.forComponent("ConfigService")

    @Volatile
    var config: Config? = null
        private set

    private var refreshJob: Job? = null

    suspend fun fetchConfig(): CXResult<Config> {
        return when (val fetched = api.fetchConfig(appKey, configRequest)) {
            is CXResult.Success -> {
                repository.applyLiveFetch(appKey, sdkVersion, fetched.value)
                config = fetched.value
                fetched
            }
            is CXResult.Failure -> {
                val cached = repository.readCachedConfig(appKey, sdkVersion)
                if (cached != null) {
                    logger.w("Config fetch failed (${fetched.error.formattedMessage}); starting from the cached config")
                    config = cached
                    CXResult.Success(cached)
                } else {
                    fetched
                }
            }
        }
    }

    /** Fetches the config again every refresh interval the config gives (none: no refresh). */
    fun startBackgroundRefresh() {
        val intervalMs = (config?.refreshIntervalSeconds ?: 0L) * 1000L
        if (intervalMs <= 0L || refreshJob != null) return
        refreshJob = scope.launch {
            while (true) {
                delay(intervalMs)
                val fetched = api.fetchConfig(appKey, configRequest)
                repository.applyRefresh(appKey, sdkVersion, fetched)?.let { config = it }
            }
        }
    }

    fun cancel() {
        scope.cancel()
    }
}

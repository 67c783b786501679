/*
 * Keeps one NetworkAdapter per key, built on first request from the network that
 * NetworkSource.fetch returns plus the shared AdapterCacheConfig. getAdapter holds the mutex
 * across both lookup and creation, so concurrent callers for the same key trigger one fetch and
 * receive the same adapter.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdapterCache(
    private val source: NetworkSource,
    private val config: AdapterCacheConfig,
) {
    private val mutex = Mutex()
    private val adapters = hashMapOf<String, NetworkAdapter>()

    suspend fun getAdapter(key: String): Either<AdapterLoadError, NetworkAdapter> {
        return mutex.withLock {
            if (adapters.containsKey(key)) {
                adapters[key]!!.success()
            } else {
                // Only a success is stored; an error is returned unchanged, so the next call for
                // that key fetches again.
                createAdapter(key).onSuccess {
                    adapters[key] = it
                }
            }
        }
    }

    private fun createAdapter(key: String): Either<AdapterLoadError, NetworkAdapter> {
        return when (val result = source.fetch(key)) {
            is Either.Error -> result.error.error()
            is Either.Success -> result.value.toNetworkAdapter().success()
        }
    }

    /**
     * Every adapter gets the same config collaborators; only the fetched network differs between
     * keys.
     */
    private fun InitializableNetwork.toNetworkAdapter() = NetworkAdapter(
        response = this,
        loadDelay = config.loadDelay,
        fetcher = config.fetcher,
        loaderFactory = config.loaderFactory,
        delayLogicActivator = config.delayLogicActivator,
        adapterLoader = config.adapterLoader
    )
}

package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider
import io.cloudx.sdk.internal.AdNetwork
import java.util.concurrent.ConcurrentHashMap

/** The networks whose adapters finished initialising: only they are asked for bid request extras. */
internal class AdapterReadinessRegistry {
    private val ready = ConcurrentHashMap.newKeySet<AdNetwork>()

    fun markReady(network: AdNetwork) {
        ready.add(network)
    }

    fun isReady(network: AdNetwork): Boolean = network in ready
}

/** The version metadata of each network's adapter, as registered with the SDK. */
internal class AdapterMetadataResolver {
    private val providers = ConcurrentHashMap<AdNetwork, CloudXAdapterMetadataProvider>()

    fun register(network: AdNetwork, provider: CloudXAdapterMetadataProvider) {
        providers[network] = provider
    }

    fun metadataFor(network: AdNetwork): CloudXAdapterMetadataProvider? = providers[network]

    companion object {
        val instance = AdapterMetadataResolver()
    }
}

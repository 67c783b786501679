/*
 * Base class for native ad factories. It holds the configuration list and the nickname order, and
 * it gives subclasses a shared error for configurations they cannot serve. networksOrder starts as
 * defaultNetworksOrder and can be reassigned only inside this class.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdLoader

abstract class NativeAdFactory(
    val configurations: List<SimpleAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
) {
    var networksOrder = defaultNetworksOrder
        private set

    init {
        // Each default nickname is looked up among the configurations; the result is not used
        for (nickname in defaultNetworksOrder) {
            configurations.any { it.nickname == nickname }
        }
    }

    abstract fun createNativeAd(nickname: String): NativeAdLoader

    /**
     * Its return type is Nothing, so callers can put it on the right of an elvis operator as the
     * failing branch.
     */
    fun throwUnsupported(configuration: SimpleAdsConfiguration): Nothing = throw IllegalArgumentException(
        "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
    )
}

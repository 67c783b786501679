/*
 * Supplies the shared NetworkService as an IEntity. Constructing one sets up the context provider
 * and prepares the service with the main config's network settings and debug flag.
 */
package io.vallelin.locs.finder.network

import android.content.Context
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.IEntity
import io.vallelin.locs.utils.MainConfigUtil
import io.vallelin.networkmodule.NetworkService
import io.vallelin.networkmodule.NetworkSettings

class NetworkEntity(context: Context) : IEntity {

    override fun get(): NetworkService {
        return NetworkService.get()
    }

    init {
        ContextProvider.initIfNeeded(context)
        ensureNetworkServiceInitialization(context)

    }

    companion object {

        /**
         * It is synchronized so that two threads cannot interleave the initialized check and the
         * call that follows it.
         */
        @Synchronized
        fun ensureNetworkServiceInitialization(context: Context,
                                               networkSettings: NetworkSettings = MainConfigUtil.provideNetworkSettings(context),
                                               debug: Boolean = NetworkService.provideDebugValue(context)
        ) {
            // An already initialized service is reinitialized, so a later entity passes its
            // settings again instead of skipping setup.
            if (NetworkService.isInitialized()) {
                NetworkService.get().reinitialize(context, networkSettings, debug)
            } else {
                NetworkService.initializeIfNeeded(context, networkSettings, debug)
            }
        }
    }

}

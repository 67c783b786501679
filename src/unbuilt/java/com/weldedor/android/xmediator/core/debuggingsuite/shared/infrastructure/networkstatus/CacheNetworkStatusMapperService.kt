/*
 * Wraps another NetworkStatusMapperService and a list of NetworkStatusProvider instances, and
 * remembers the last combined answer. When the partners match the previous call, the stored list
 * comes back unchanged. Otherwise every provider is asked, then the wrapped mapper, and the mapped
 * statuses followed by the provider statuses are stored along with the partner list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.NetworkPartner
import kotlinx.coroutines.withContext

class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: DispatcherProvider): NetworkStatusMapperService {
    
    private var cachedStatuses: List<NetworkStatus> = emptyList()
    private var savedPartners: List<NetworkPartner> = emptyList()
    
    /**
     * True when this list holds the same partners as the saved one in any order, counting
     * duplicates: each saved partner must remove one equal entry from a copy.
     */
    private fun List<NetworkPartner>.areSaved() : Boolean {
        if(savedPartners.size != this.size) return false
        
        val mutablePartners = this.toMutableList()
        return savedPartners.all { mutablePartners.remove(it) }
    }
    
    override suspend fun toNetworksStatus(partners: List<NetworkPartner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.ioDispatcher) {
            // Two empty lists match, so a first call with no partners returns the initial empty
            // cache.
            if (partners.areSaved()) return@withContext cachedStatuses
            
            val providerStatuses = networkStatusProviders.flatMap { provider ->
                provider.provideFor(partners)
            }
            val mappedStatuses = networkStatusMapperService.toNetworksStatus(partners)
            
            cachedStatuses = mappedStatuses + providerStatuses
            savedPartners = partners
            cachedStatuses
        }
    }
}

/*
 * Collects sets from a flow and hands each one to the fetcher, first to store as the active
 * networks and then to handle.
 */
package io.ipinfo.device

import kotlinx.coroutines.flow.FlowCollector

class SetCollector(val ipInfoFetcher: IpInfoFetcher) : FlowCollector<Set<*>> {
    override suspend fun emit(value: Set<*>) {
        collectSet(value)
    }

    private suspend fun collectSet(set: Set<*>) {
        ipInfoFetcher.setActiveNetworks(set)
        ipInfoFetcher.handleActiveNetworks(set)
    }
}

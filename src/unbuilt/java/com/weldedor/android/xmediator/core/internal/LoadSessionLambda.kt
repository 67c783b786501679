/*
 * Loads the session response, applying its toggles and resetting SessionLoader state only while
 * the client isn't ready, then stores the names of client and server bidding networks and passes
 * the response context to the reporter. The response's config is returned in every path.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

class LoadSessionLambda(
    private val loader: SessionLoader,
    private val request: InitializationRequest
) {
    suspend fun invoke(): SessionConfig {
        val response = loader.load(2, 2000L) { loadSessionResponse(loader, request) }
        val fetched = response.toggles
        if (!loader.client.isReady()) {
            XMediatorToggles.setInternalToggles(fetched)
            SessionLoader.resetState()
        }

        val result = response.config
        val networks = result.networks
        val filtered = networks.filter {
            it.type == BiddingType.CLIENT_BIDDING || it.type == BiddingType.SERVER_BIDDING
        }
        val names = ArrayList(filtered.map { network -> network.name })
        loader.names.setNames(names)

        // Without a reporter the context is neither converted nor reported, yet the config is
        // still returned.
        val reporter = loader.reporter ?: return result
        val contextDomain = response.context?.toDomain()
        reporter.report(contextDomain)
        return result
    }
}

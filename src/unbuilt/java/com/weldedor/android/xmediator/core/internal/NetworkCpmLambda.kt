/*
 * Asks the owner's eCPM repository for a page for one placement, passing 4, and turns each entry
 * into a map with network and cpm keys.
 */
package com.weldedor.android.xmediator.core.internal

internal class NetworkCpmLambda(
    private val owner: CounterOwner,
    private val placementId: String
) {
    suspend operator fun invoke(): List<Map<String, Any>> {
        val highestEcpm = owner.ecpmRepository.fetchPage(placementId, 4)
        return highestEcpm.map { pair ->
            mapOf(
                "network" to pair.network,
                "cpm" to pair.ecpm
            )
        }
    }
}

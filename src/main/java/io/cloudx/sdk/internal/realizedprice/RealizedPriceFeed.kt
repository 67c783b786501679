package io.cloudx.sdk.internal.realizedprice

import java.util.concurrent.ConcurrentHashMap

/** Prices the ad service reports as realised for bids, by bid id. */
internal class RealizedPriceFeed {
    private val prices = ConcurrentHashMap<String, Double>()

    fun update(bidId: String, priceUsd: Double) {
        prices[bidId] = priceUsd
    }

    fun priceFor(bidId: String): Double? = prices[bidId]
}

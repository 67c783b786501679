package io.cloudx.sdk.internal.connector

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import java.util.concurrent.CopyOnWriteArraySet

/** Hands each paid CloudX impression to every registered revenue listener. */
internal object AdRevenueDispatcher {
    private val listeners = CopyOnWriteArraySet<CloudXAdRevenueListener>()

    fun register(listener: CloudXAdRevenueListener) {
        listeners.add(listener)
    }

    fun unregister(listener: CloudXAdRevenueListener) {
        listeners.remove(listener)
    }

    /** The ad's own revenue listener first, then every registered one. */
    fun dispatch(ad: CloudXAd, listener: CloudXAdRevenueListener?) {
        listener?.onAdRevenuePaid(ad)
        dispatch(ad)
    }

    fun dispatch(ad: CloudXAd) {
        listeners.forEach { it.onAdRevenuePaid(ad) }
    }
}

package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue

/**
 * Receives the revenue of every paid ad event with the format it came from.
 */
fun interface AdsPaidEventListener {
    fun onPaidEvent(type: PaidAdType, value: PaidAdValue)
}

/** The ad classes name the same listener PaidEventListener. */
typealias PaidEventListener = AdsPaidEventListener

package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.model.ConsentDetails

interface ConsentListener {
    fun onConsentCompleted(granted: Boolean) {}

    fun onDoNotSellChanged(optOut: Boolean)

    fun onConsentUpdated(isCached: Boolean, result: ConsentDetails)
}

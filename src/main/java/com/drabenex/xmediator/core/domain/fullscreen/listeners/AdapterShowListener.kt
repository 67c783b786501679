package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** Told what happens to an adapter's ad once shown. Written from the adapters' calls. */
interface AdapterShowListener {
    fun onShowed()
    fun onFailedToShow(error: AdapterShowError)
    fun onClicked()
    fun onDismissed()
    fun onNetworkImpression(info: AdapterImpressionInfo? = null)
}

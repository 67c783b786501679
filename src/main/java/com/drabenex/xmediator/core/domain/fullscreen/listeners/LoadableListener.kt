package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Told how an adapter's load ended. Written from the adapters' calls. */
interface LoadableListener {
    fun onLoaded(info: AdapterLoadInfo = AdapterLoadInfo())
    fun onFailedToLoad(error: AdapterLoadError)
}

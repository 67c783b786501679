package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/** An ad adapter that loads one ad and reports to its load listener. Written from its implementations (InterstitialAdapter, the network adapters). */
interface Loadable {
    var loadListener: LoadableListener?
    fun load()
    fun destroy()
}

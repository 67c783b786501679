package com.drabenex.xmediator.core.domain.fullscreen.listeners

/** What an adapter knows of the ad it loaded: its creative id and the sub-network that filled it. Written from the adapters' calls. */
data class AdapterLoadInfo @JvmOverloads constructor(
    val creativeId: String? = null,
    val subNetwork: String? = null,
)

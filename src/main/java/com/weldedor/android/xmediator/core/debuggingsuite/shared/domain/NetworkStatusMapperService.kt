package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.internal.NetworkPartner

/** Maps the init response's networks to their adapter status. Written from its implementations. */
interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(partners: List<NetworkPartner>): List<NetworkStatus>
}

/*
 * Contract for a source that suspends and returns network statuses for a given list of mediation
 * partners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.internal.NetworkPartner

interface NetworkStatusProvider {
    suspend fun provideFor(partners: List<NetworkPartner>): List<NetworkStatus>
}

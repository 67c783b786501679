/*
 * Keeps the last saved list of network partners in memory; getPartners returns an empty list until
 * the first save, and each save replaces the whole list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.NetworkPartner

class X3MInMemoryNetworkRepository : X3MNetworkRepository {

    private var networks: List<NetworkPartner> = emptyList()

    override fun getPartners(): List<NetworkPartner> = networks

    override fun save(partners: List<NetworkPartner>) {
        this.networks = partners
    }
}

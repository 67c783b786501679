/*
 * Declares storage for a list of network partners, read through partners and written through save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.xmediator.core.internal.NetworkPartner

interface X3MNetworkRepository {
    val partners: List<NetworkPartner>
    fun save(partners: List<NetworkPartner>)
}

package com.ixdatra

import com.ixdatra.net.NetworkType

/** The active network's transport and whether it runs through a VPN; null when unknown. */
interface NetworkSnapshot {
    val networkType: NetworkType?
    val isVpn: Boolean?
}

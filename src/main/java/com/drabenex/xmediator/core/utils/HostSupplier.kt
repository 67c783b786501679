/*
 * Holds one process-wide, reassignable host string that Java callers reach as a static member.
 */
package com.drabenex.xmediator.core.utils

public object HostSupplier {
    @JvmStatic
    public var host: String = "https://api.adserver.example/"
}

/*
 * Ends a connectivity check by calling finishConnectivityCheck exactly once.
 */
package io.ipinfo.device

import kotlin.jvm.internal.Ref

internal suspend fun IpInfoFetcher.completeConnectivityCheck(
    cellularChecked: Ref.BooleanRef,
    wifiChecked: Ref.BooleanRef,
) {
    // The cellular flag is tested before the wifi flag, but every branch makes the same call, so
    // neither flag changes the outcome.
    when {
        cellularChecked.element -> {
            finishConnectivityCheck()
            return
        }

        wifiChecked.element -> {
            finishConnectivityCheck()
            return
        }

        else -> {
            finishConnectivityCheck()
            return
        }
    }
}

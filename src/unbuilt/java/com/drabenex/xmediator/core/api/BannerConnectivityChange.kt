package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Updates [Banner.isOnline], logs the change at [Level.DEBUG] and
 * refreshes the retry timer state.
 */
internal fun Banner.applyConnectivity(online: Boolean) {
    isOnline = online
    log(Level.DEBUG) { describeConnectivityChange(online) }
    // The flag is set before this call, so the timer is refreshed with the new connectivity value.
    // The log message lambda is deferred.
    updateRetryTimerState()
}

/** Returns a human-readable description of a connectivity change for debug logging. */
private fun describeConnectivityChange(online: Boolean): String =
    "Retry connectivity changed: online=$online"

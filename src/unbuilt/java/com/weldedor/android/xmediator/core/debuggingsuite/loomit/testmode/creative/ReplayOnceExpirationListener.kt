/*
 * Forwards expiration events to a delegate and, while none is set, keeps the latest one for the
 * next delegate assigned.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

internal class ReplayOnceExpirationListener : AdapterExpirationListener {

    private var pendingInfo: AdapterExpirationInfo? = null

    var delegate: AdapterExpirationListener? = null
        set(value) {
             val pending = pendingInfo
             // Replayed before the field is set, then cleared so that only this delegate receives
             // it.
             if (pending != null && value != null) {
                 value.onExpired(pending)
                 pendingInfo = null
             }
            field = value
        }

    /**
     * A second event arriving with no delegate replaces the first, so only the newest is replayed.
     */
    override fun onExpired(info: AdapterExpirationInfo): Unit = delegate?.onExpired(info) ?: run { pendingInfo = info }
}

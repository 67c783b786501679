/*
 * Handles every cache snapshot only by logging at debug level that capping stays uninitialized
 * because its toggle is disabled.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CappingInitializer : EventRouter {
    override suspend fun handle(snapshot: CacheSnapshot) {
        XMediatorLogger.debug { disabledMessage() }
    }
    companion object {
        fun disabledMessage(): String =
            "Won't initialize capping service. Toggle is disabled."
    }
}

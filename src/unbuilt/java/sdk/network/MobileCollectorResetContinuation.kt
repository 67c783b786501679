/*
 * Runs the mobile collector's reset as a suspend call and returns its result.
 */
package sdk.network

import sdk.network.repository.collectors.mobile.MobileCollector

class MobileCollectorResetContinuation(private val mobileCollector: MobileCollector) {
    suspend fun invokeSuspend(): Any? {
        return mobileCollector.reset()
    }
}

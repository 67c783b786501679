/*
 * Base for services that collect on their own IO-dispatched coroutine scope and keep the latest
 * CollectResult in reason. Subclasses supply collect and onStop, which reset runs in that order.
 */
package sdk.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class ServiceController {
    internal val scope = CoroutineScope(Job() + Dispatchers.IO)

    internal var reason = CollectResult.STOPPED

    internal abstract suspend fun collect()

    internal abstract suspend fun onStop()

    internal open suspend fun reset() {
        onStop()
        collect()
    }

    /**
     * Returns at once, so onStop may still be running after stop returns.
     */
    internal fun stop() {
        scope.launch {
            onStop()
        }
    }

    internal fun replaceReason(newReason: CollectResult): CollectResult {
        reason = newReason
        return newReason
    }
}

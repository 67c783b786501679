/*
 * Suspend block that sets ConnectivityCollector's shared subscriptionListener to an empty lambda,
 * replacing any listener set before.
 */
package sdk.network

import kotlinx.coroutines.CoroutineScope
import sdk.network.repository.collectors.connectivity.ConnectivityCollector

class StartupWaitSuspend() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ConnectivityCollector.subscriptionListener = {
        }
    }
}

/*
 * Suspend block that runs CollectionManager.collectAll when invoked and ignores its scope
 * argument.
 */
package sdk.network

import kotlinx.coroutines.CoroutineScope
import sdk.network.data.manager.CollectionManager

internal class StartupTask() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CollectionManager.collectAll()
    }
}

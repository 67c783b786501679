/*
 * Suspend block that lazily creates the shared connectivityMonitor with createConfigRepository,
 * awaits it, then clears it; any Exception is caught and discarded.
 */
package sdk.network

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class InitCollectorTask(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (connectivityMonitor == null) {
                connectivityMonitor = createConfigRepository(context)
            }
            connectivityMonitor?.await()
            // Clearing the field lets the next invocation create a fresh monitor instead of
            // awaiting the finished one.
            connectivityMonitor = null
        } catch (e: Exception) {
            e.toString()
        }
    }
}

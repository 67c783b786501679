/*
 * Queries two public NTP hosts with a five-second limit, then launches a storing task in the
 * caller's scope.
 */
package sdk.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class NtpSyncLambda {
    suspend fun CoroutineScope.sync(): SntpResult? {
        val result = try {
            val hosts = listOf("time.google.com", "pool.ntp.org")
            withTimeout(5000L) {
                NtpQueryLambda2(hosts).invoke()
            }
        } catch (e: Exception) {
            return null
        }
        launch(block = StoreResultLambda(result))
        return result
    }
}

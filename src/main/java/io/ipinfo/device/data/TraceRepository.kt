/*
 * Runs the data source's fetch on the injected I/O dispatcher instead of the caller's context;
 * results and exceptions pass straight through.
 */
package io.ipinfo.device.data

import io.ipinfo.device.DataRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TraceRepository(
    private val cloudflareClient: DeviceDataSource,
    val ioDispatcher: CoroutineDispatcher
) {
    suspend fun fetchTrace(ipVersion: DataRequest): CloudflareTrace = withContext(ioDispatcher) {
        cloudflareClient.fetch(ipVersion)
    }
}

/*
 * Pings a server through PingService and reports whether the reply body's response field equals
 * "pong", logging the host and the raw response at debug level.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import retrofit2.Response

internal class HostPinger(
    private val api: PingService,
) {
    companion object {
        fun describePingHost(host: String): String = "Pinging  host $host"

        fun describeResponse(response: Response<ResponseHolder>): String =
            "Ping response was ${response.body()?.response}"
    }

    /**
     * Returns false when the body is null or its response is anything but "pong"; the host only
     * appears in the log line.
     */
    suspend fun ping(host: String): Boolean {
        XMediatorLogger.debug(Category.network) { describePingHost(host) }
        return api.ping().also {
            XMediatorLogger.debug(Category.network) { describeResponse(it) }
        }.body()?.response == "pong"
    }
}

/*
 * Fetches a plain-text trace over one chosen IP version and parses it into a CloudflareTrace.
 * fetch derives a per-call client whose DNS keeps only addresses of the requested family and whose
 * event listener times the connection, then suspends until the asynchronous callback resumes it.
 * Key=value lines of the body fill ip, colo, ts and loc, while rtt comes from the measured connect
 * time.
 */
package io.ipinfo.device.data

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.ipinfo.device.DataRequest
import java.io.IOException
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class CloudflareTraceClient(
    private val client: OkHttpClient,
    private val traceUrl: String = "https://cloudflare.com/cdn-cgi/trace/"
) : DeviceDataSource {
    override suspend fun fetch(ipVersion: DataRequest): CloudflareTrace {
        val request = Request.Builder()
            .url(traceUrl)
            .build()

        // Record start timestamp while starting the HTTP connection, and then again when it is complete.
        val timingListener = ConnectTimingListener()
        val newClient = client.newBuilder().dns(IpVersionDns(ipVersion)).eventListener(timingListener).build()

        val responseString = suspendCancellableCoroutine<String> { continuation ->
            val call = newClient.newCall(request)

            // Cancelling the coroutine cancels the HTTP call so it does not keep running after the
            // caller gives up.
            continuation.invokeOnCancellation {
                call.cancel()
            }

            FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    response.use {
                        // A missing body resumes with an empty string, so every parsed field ends
                        // up empty.
                        continuation.resume(response.body?.string() ?: "")
                    }
                }
            })
        }

        val lines = responseString.split("\n")
        val parsedKeyValues = mutableMapOf<String, String>()
        for (line in lines) {
            val keyValue = line.split("=")
            // Lines without exactly one '=' are skipped, so blank lines and values containing '='
            // are dropped; a repeated key keeps its last value.
            if (keyValue.size != 2) continue;
            parsedKeyValues[keyValue[0]] = keyValue[1]
        }
        return CloudflareTrace(
            ip = parsedKeyValues["ip"] ?: "",
            colo = parsedKeyValues["colo"] ?: "",
            ts = parsedKeyValues["ts"] ?: "",
            loc = parsedKeyValues["loc"] ?: "",
            rtt = timingListener.connectDurationMillis()?.toString() ?: "",
            createdAt = Date()
        )
    }
}

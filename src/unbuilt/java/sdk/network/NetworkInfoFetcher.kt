package sdk.network

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.URL
import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.network.HiveApi

/**
 * Retrieves network-related information from [HiveApi] and enriches it
 * with the public IP address.
 */
internal object NetworkInfoFetcher {

    private const val PUBLIC_IP_URL = "https://speed-test.example/ip"
    private const val CONNECT_TIMEOUT = 5_000
    private const val READ_TIMEOUT = 5_000

    /**
     * Fetches the public IP via the speed-test Cloudflare Worker.
     *
     * @param onError Callback for handling errors.
     * @return The public IP as a string, or null if unavailable.
     */
    fun fetchPublicIp(onError: ((String?) -> Unit)?): String? {
        return try {
            // Firebase Performance wraps the connection so the request is traced. The cast holds
            // because PUBLIC_IP_URL is an HTTPS URL.
            val connection = (FirebasePerfUrlConnection.instrument(URL(PUBLIC_IP_URL).openConnection()) as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT
                readTimeout = READ_TIMEOUT
                // Caches are asked not to answer, since a cached reply could carry an earlier
                // address.
                setRequestProperty("Cache-Control", "no-store, no-cache, must-revalidate")
            }
            val status = connection.responseCode
            // Only 200 counts as success; any other code, including other 2xx codes, is reported
            // through onError.
            if (status != 200) {
                onError?.invoke("Cloudflare /ip endpoint returned HTTP $status")
                return null
            }
            val response =
                connection.inputStream.bufferedReader().use { it.readText() }.trim()
            // The body is trimmed first, so a whitespace-only reply counts as empty.
            response.ifBlank {
                onError?.invoke("Cloudflare /ip endpoint returned empty body")
                null
            }
        } catch (ex: Exception) {
            onError?.invoke(ex.message)
            null
        }
    }

    /**
     * Fetches the network info via [HiveApi] and replaces its public IP
     * with the one from [fetchPublicIp] when that is available.
     *
     * @param onError Callback to handle errors.
     * @return The network info, or null if unavailable.
     */
    fun fetchNetworkInfo(onError: ((String?) -> Unit)?): NetworkInfo? =
        HiveApi.getNetworkInfo().also {
            val exception: Throwable? = it.exceptionOrNull()
            onError?.let { err -> exception?.let { e -> err(e.message) } }
        }.getOrNull()?.let {
            // If the IP lookup fails, the HiveApi value is kept, so onError may fire even though a
            // result is returned.
            fetchPublicIp(onError)?.let { ip -> it.copy(publicIp = ip) } ?: it
        }

}

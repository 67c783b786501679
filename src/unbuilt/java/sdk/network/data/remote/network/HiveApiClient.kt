/*
 * Performs blocking HttpURLConnection requests with JSON defaults and reports every outcome as a
 * Result instead of throwing. executeRequestWithStatus does all the transport work. executeRequest
 * drops the status code, get and post add JSON encoding and decoding, postBinary sends
 * octet-stream bytes, and postWithStatus keeps the status. The timeouts and the connection factory
 * are mutable fields that every later request reads, so changing them affects all callers.
 */
package sdk.network.data.remote.network

import androidx.annotation.Keep
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import sdk.network.JsonConverter
import sdk.network.RawHttpResponse
import sdk.network.data.remote.doh.DnsOverHttpClient

@Keep
object HiveApiClient {

    private const val DEFAULT_CONNECT_TIMEOUT_MS = 15_000
    private const val DEFAULT_READ_TIMEOUT_MS = 30_000

    internal var connectTimeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS
    internal var readTimeoutMs: Int = DEFAULT_READ_TIMEOUT_MS
    internal var dnsClient: DnsOverHttpClient = DnsOverHttpClient()
    /**
     * Connections are wrapped by Firebase Performance instrumentation. The cast fails for non-HTTP
     * URLs, but the call runs inside the try in executeRequestWithStatus, so that becomes a failed
     * Result.
     */
    internal var connectionFactory: (URL) -> HttpURLConnection = { url ->
        FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
    }
    private fun isIPAddress(host: String): Boolean {
        val ipv4Regex = Regex("^(\\d{1,3}\\.){3}\\d{1,3}$")
        return ipv4Regex.containsMatchIn(host) || host.contains(":")
    }

    private fun verifyHostname(host: String, ip: String, session: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
    }
    /**
     * A bodiless 204 comes back as an empty string, so callers cannot tell it apart from an empty
     * 200.
     */
    fun executeRequest(
        urlString: String,
        method: String = "GET",
        headers: Map<String, String>? = null,
        body: ByteArray? = null
    ): Result<String> = executeRequestWithStatus(urlString, method, headers, body)
        .map { it.body ?: "" }

    internal fun executeRequestWithStatus(
        urlString: String,
        method: String = "GET",
        headers: Map<String, String>? = null,
        body: ByteArray? = null
    ): Result<RawHttpResponse> {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            val originalHost = url.host
            connection = connectionFactory(url)
            connection?.requestMethod = method
            connection?.connectTimeout = connectTimeoutMs
            connection?.readTimeout = readTimeoutMs
            connection?.doInput = true
        if (connection != null) {
            // The defaults are applied first and the caller headers afterwards. Because
            // setRequestProperty replaces an existing value, a caller's Content-Type or Accept
            // wins.
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", "application/json")
            }
            if (connection.getRequestProperty("Accept") == null) {
                connection.setRequestProperty("Accept", "application/json")
            }
        }

            headers?.forEach { (key, value) -> connection?.setRequestProperty(key, value) }

            // A body is written only for POST or PUT. A body passed with GET or DELETE is ignored.
            if (body != null && (method == "POST" || method == "PUT")) {
                connection?.doOutput = true
                BufferedOutputStream(connection?.outputStream).use { out ->
                    out.write(body)
                    out.flush()
                }
            }

            // Reading responseCode sends the request and waits for the status line. Connect and
            // read timeouts surface as exceptions and end up in the catch.
            val responseCode = connection.responseCode

            // 204 carries no body to read
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // Returning here still runs the finally block, so the connection is disconnected.
                return Result.success(RawHttpResponse(body = null, statusCode = responseCode))
            }

            // For a 2xx response the whole body is read before disconnecting. For other codes the
            // error stream is read into the message, for example "HTTP 404: null" when the server
            // sends no error body.
            if (responseCode in 200..299) {
                val responseText = connection?.inputStream?.bufferedReader()?.use(BufferedReader::readText)
                Result.success(RawHttpResponse(body = responseText, statusCode = responseCode))
            } else {
                val error = connection?.errorStream?.bufferedReader()?.use(BufferedReader::readText)
                Result.failure(RuntimeException("HTTP $responseCode: $error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            connection?.disconnect()
        }
    }
    fun <T> get(
        url: String,
        responseClass: Class<T>,
        headers: Map<String, String>? = null
    ): Result<T> = executeRequest(url, "GET", headers).mapCatching { JsonConverter.fromJson(it, responseClass) }

    /**
     * A null body sends a POST with no payload; the request still carries the JSON Content-Type
     * default.
     */
    fun <T> post(
        url: String,
        body: Any?,
        responseClass: Class<T>,
        headers: Map<String, String>? = null
    ): Result<T> {
        val bytes = body?.let { JsonConverter.toJsonString(it).toByteArray(Charsets.UTF_8) }
        return executeRequest(url, "POST", headers, bytes)
            .mapCatching { JsonConverter.fromJson(it, responseClass) }
    }

    fun postBinary(url: String, body: ByteArray, headers: Map<String, String>? = null): Result<String> {
        // Caller headers may override the default content type
        val contentType = mutableMapOf("Content-Type" to "application/octet-stream")
        if (headers != null) {
            contentType.putAll(headers)
        }
        // The response is returned as raw text and is not parsed.
        return executeRequest(url, "POST", contentType, body)
    }

    /**
     * Unlike post, this keeps the status code and the null body of a 204, which lets
     * HiveApi.getConfiguration detect an unchanged configuration.
     */
    internal fun postWithStatus(
        url: String,
        body: Any?,
        headers: Map<String, String>? = null
    ): Result<RawHttpResponse> {
        val bytes = body?.let { JsonConverter.toJsonString(it).toByteArray(Charsets.UTF_8) }
        return executeRequestWithStatus(url, "POST", headers, bytes)
    }




}

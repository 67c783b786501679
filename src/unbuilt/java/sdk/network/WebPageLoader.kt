package sdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.json.JSONTokener
import sdk.data.model.webbrowsing.ResourceMeasurement
import sdk.data.model.webbrowsing.ResourceType
import sdk.network.data.remote.webbrowsing.WebBrowsingBlockConfig

/**
 * Loads web pages in an Android WebView and returns a [LoadResult] describing what happened.
 *
 * Page metrics arrive as a JSON blob with navigation timing fields and one array entry per
 * fetched resource (URL, initiator type, decoded size, encoded size, start time,
 * transfer size, response end time).
 *
 * The bytes reported per resource are the decoded body size, or the encoded body size as fallback.
 * The transfer size is kept separately.
 */
class WebPageLoader(
    private val context: Context,
    private val config: WebBrowsingBlockConfig,
    private val targetUrl: String,
) {

    /**
     * WebView must be created and driven on the main thread, so all load work is posted through
     * this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Loads [targetUrl] on the main thread and suspends until the load task resumes with a result.
     */
    suspend fun awaitLoad(): LoadResult = suspendCancellableCoroutine { continuation ->
        handler.post(PageLoadTask(this, continuation))
    }

    /**
     * JavaScript must run for the page to report its metrics JSON.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView = WebView(context).apply {
        settings.apply {
            javaScriptEnabled      = true
            loadsImagesAutomatically = true
            blockNetworkImage        = false
            // Bypasses the HTTP cache so sizes and timings reflect network fetches.
            cacheMode                = WebSettings.LOAD_NO_CACHE
            domStorageEnabled        = true
            useWideViewPort          = true
            loadWithOverviewMode     = true
        }

        // Disable cookies so each URL is loaded as a first-time visitor.
        CookieManager.getInstance().apply {
            // CookieManager is a process-wide singleton, so this turns cookies off for every
            // WebView in the process, not just this one.
            setAcceptCookie(false)
        }
    }

    // ------------------------------------------------------------------
    // Result parsing
    // ------------------------------------------------------------------

    companion object {

        /**
         * Parses the metrics JSON returned by the page into a [LoadResult].
         *
         * @param json      metrics JSON, possibly wrapped in a JSON string.
         * @param loadID   epoch millis timestamp when the load started.
         * @param pageLoadTimeMs page load time in milliseconds.
         * @param pageUrl   the URL originally requested.
         * @param completed whether the page finished loading.
         * @param errorCode load error code.
         * @param errorMessage description of the load failure, if any.
         */
        fun parseMetrics(
            json: String?,
            loadID: Long,
            pageLoadTimeMs: Long,
            pageUrl: String,
            completed: Boolean,
            errorCode: Int,
            errorMessage: String,
        ): LoadResult {
            // On any parse failure the result keeps only the request fields and error details and
            // drops every parsed metric and resource.
            return try {
                // Strip JSON string wrapping added by WebView
                val jsonString = if (json != null)
                    // evaluateJavascript hands back a JSON-encoded value, so only a top-level JSON
                    // string is unwrapped. Null, or any other value such as a bare object or
                    // number, gives empty metrics.
                    when (val parsed = JSONTokener(json).nextValue()) {
                        is String -> parsed; else -> "{}"
                    }
                else "{}"

                val obj = JSONObject(jsonString)

                // Network Timing measurments 
                val rdnsMs   = obj.optLong("nd",  -1L)
                val tcpHsMs  = obj.optLong("nci", -1L)
                val tlsTimeMs = obj.optLong("nt",  -1L)
                val htmlDlMs = obj.optLong("nl",  -1L)
                val htmlTransferSize = obj.optLong("nb", -1L)
                val htmlStartAtMs = obj.optLong("nsa", -1L)

                val finalUrl     = obj.optString("np", "")

                // HTML body uncompressed size
                val htmlDecodedSize = obj.optLong("nts", 0L)

                // HTML response end timestamp
                val responseEndMs = obj.optLong("nre", -1L)

                // Resources.
                val resArray = obj.optJSONArray("res")
                val subResources = mutableListOf<ResourceMeasurement>()

                // Add the HTML document itself first
                if (responseEndMs >= 0) {
                    subResources.add(
                        ResourceMeasurement(
                            url               = pageUrl,
                            resourceType      = ResourceType.HTML,
                            httpStatusCode    = if (htmlDecodedSize > 0) 200 else -1,
                            decodedBodySizeBytes      = htmlDecodedSize,                     // uncompressed
                            loadStartTimeMs   = loadID,
                            loadEndTimeMs     = loadID + responseEndMs,
                            transferSizeBytes     = htmlTransferSize,
                            mimeType          = "text/html",
                        )
                    )
                }

                if (resArray != null) {
                    for (i in 0 until resArray.length()) {
                        // Entries that are not arrays are skipped, and so are entries with a blank
                        // or missing name.
                        val entry         = resArray.optJSONArray(i) ?: continue
                        val name          = entry.optString(0)
                        val initiatorType = entry.optString(1)
                        // decodedBodySize preferred; fall back to encodedBodySize.
                        val decodedSize   = entry.optLong(2, 0L)          // [2] decodedBodySize
                        val encodedSize   = entry.optLong(3, 0L)          // [3] encodedBodySize
                        val startMs       = entry.optLong(4, 0L)          // [4]
                        // A missing transfer size becomes -1, unlike the other fields, which
                        // default to 0.
                        val transferSize  = entry.optLong(5, -1L)         // [5]
                        val responseEndMs = entry.optLong(6, 0L)          // [6]

                        if (name.isBlank()) continue

                        // Decoded size preferred, encoded as fallback.
                        val bytes      = if (decodedSize > 0) decodedSize else encodedSize
                        // An entry with a decoded size of 0 and an encoded size of 512 reports 512
                        // bytes and is flagged as served from cache.
                        val isFromCache = decodedSize == 0L && encodedSize > 0L // bytes known, no transfer
                        // The status is inferred from the size and not read from any response, so
                        // 200 means only that some bytes were seen.
                        val statusCode = if (bytes > 0) 200 else -1

                        subResources.add(
                            ResourceMeasurement(
                                url               = name,
                                resourceType      = ResourceTypeMapper.toResourceType(initiatorType, name),
                                httpStatusCode    = statusCode,
                                decodedBodySizeBytes      = bytes,
                                loadStartTimeMs   = loadID + startMs,
                                loadEndTimeMs     = loadID + responseEndMs,
                                transferSizeBytes     = transferSize,
                                mimeType          = ResourceTypeMapper.toMimeType(initiatorType),
                                isServedFromCache = isFromCache,
                            )
                        )
                    }
                }

                LoadResult(
                    url                = pageUrl,
                    loadStartTimeMs          = loadID,
                    pageLoadTimeMs     = pageLoadTimeMs,
                    completed          = completed,
                    subResources       = subResources,
                    firstResponseTimeMs    = rdnsMs,
                    connectionInitTimeMs   = tcpHsMs,
                    tlsConnectionTimeMs    = tlsTimeMs,
                    htmlDownloadTimeMs             = htmlDlMs,
                    htmlTransferSizeBytes = htmlTransferSize,
                    requestStartedAtMs       = htmlStartAtMs,
                    htmlDecodedSizeBytes       = htmlDecodedSize,
                    finalUrl       = finalUrl,
                    errorcode          = errorCode,
                    errorMessage      = errorMessage,
                )
            } catch (e: Exception) {
                LoadResult(
                    url                = pageUrl,
                    loadStartTimeMs          = loadID,
                    pageLoadTimeMs     = pageLoadTimeMs,
                    completed          = completed,
                    subResources       = emptyList(),
                    errorcode          = errorCode,
                    errorMessage      = errorMessage,
                )
            }
        }
    }
}

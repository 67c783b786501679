package io.cloudx.sdk.internal.httpclient

import android.content.Context
import androidx.annotation.VisibleForTesting
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.util.ContextSingleton
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Singleton OkHttpClient for CloudX SDK.
 *
 * Shares one configured client (and so one connection pool); [gzipInstance] derives a variant
 * that compresses request bodies. [prewarm] issues a HEAD request on a background thread so the
 * connection to a host is established ahead of the first real request.
 */
internal object CloudXHttpClient {

    /**
     * Connection failures are not retried here. Resolution failures are handled by the DNS chain
     * instead. callTimeout caps the whole call at 30 s, whatever the connect, read and write
     * limits add up to.
     */
    private val singleton = ContextSingleton<OkHttpClient> { context ->
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(UserAgentProvider.instance(context)))
            .addInterceptor(createLoggingInterceptor())
            .eventListenerFactory(OkHttpMetricsEventListener.factory())
            // Resilient DNS (system → active network → cache-bypass on 29+): a lookup that one
            // resolver fails falls through to the next.
            .dns(CloudXResilientDns.forContext(context))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * Singleton OkHttpClient variant that adds [GzipRequestInterceptor] to compress request bodies.
     * Built from [instance], so it shares that client's configuration.
     */
    fun gzipInstance(context: Context): OkHttpClient = gzipSingleton.get(context)
    /**
     * This client is derived from instance(), so it shares that client's connection pool. Gzip is
     * a network interceptor, which runs after the application interceptors. The logging
     * interceptor therefore sees the uncompressed body.
     */
    private val gzipSingleton = ContextSingleton<OkHttpClient> { context ->
        instance(context)
            .newBuilder()
            .addNetworkInterceptor(GzipRequestInterceptor())
            .build()
    }

    fun instance(context: Context): OkHttpClient = singleton.get(context)

    // Hosts we've already prewarmed. Guarded against concurrent prewarm() calls for the same
    // host; never cleared automatically (see resetPrewarmedHostsForTest).
    private val prewarmedHosts: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    @VisibleForTesting
    internal fun isHostPrewarmed(url: String): Boolean = url.toHttpHostOrNull() in prewarmedHosts

    /**
     * Warms DNS + TCP + TLS for [url] by issuing a HEAD request, so a later request can reuse the
     * already-established connection from the shared connection pool. Each host is prewarmed once.
     *
     * Uses a dedicated background daemon [Thread], off the caller's path. Failures are only logged.
     */
    fun prewarm(context: Context, url: String) {
        // A URL without a parseable host is skipped and nothing is recorded.
        val key = url.toHttpHostOrNull() ?: return
        // add() is atomic, so concurrent calls for the same host start only one thread. The host
        // is marked before the request runs, so a failed prewarm is never retried until the set is
        // reset.
        if (!prewarmedHosts.add(key)) return

        // The thread keeps only the application context, never the caller's Context.
        val appContext = context.applicationContext
        // The thread is a daemon, so a pending prewarm never keeps the process alive.
        Thread({
            val client = try {
                instance(appContext)
            } catch (e: Exception) {
                CXLogger.w("CloudXHttpClient", "prewarm client construction failed", e)
                return@Thread
            }
            prewarmConnection(client, url)
        }, "CloudXPrewarm").apply { isDaemon = true }.start()
    }

    @VisibleForTesting
    internal fun prewarmConnection(client: OkHttpClient, url: String) {
        val request = Request.Builder().url(url).head().build()
        try {
            // The response is closed straight away so its connection returns to the pool for later
            // requests to reuse.
            client.newCall(request).execute().use { }
        } catch (e: Exception) {
            CXLogger.d("CloudXHttpClient", "prewarm request did not complete: ${e.message}")
        }
    }

    /** Prewarms the host of [CXDebugConfig.initServer]. */
    fun prewarmUnifiedHost(context: Context) {
        prewarm(context, CXDebugConfig.initServer(context).url)
    }

    @VisibleForTesting
    internal fun resetPrewarmedHostsForTest() {
        prewarmedHosts.clear()
    }
}

/*
 * Supplies the device's web user agent: the provider reads it once per process and caches it, and
 * the interceptor puts it on each request as the User-Agent header.
 */
package io.cloudx.sdk.internal.httpclient

import android.content.Context
import android.webkit.WebSettings
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ContextSingleton

/** The device's web user agent, read once (off the caller's path by [warmUp]) and sent with every request. */
internal class UserAgentProvider(private val context: Context) {

    /**
     * Volatile, so a value cached on one thread is seen by callers on other threads.
     */
    @Volatile
    private var cached: String? = null

    fun userAgent(): String = cached ?: read().also { cached = it }

    fun warmUp() {
        userAgent()
    }

    private fun read(): String = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        CXLogger.w("UserAgentProvider", "Default user agent unavailable", e)
        // Falls back to the JVM's http.agent property, or to an empty string when that property is
        // unset.
        System.getProperty("http.agent").orEmpty()
    }

    companion object {
        private val singleton = ContextSingleton { UserAgentProvider(it) }

        fun instance(context: Context): UserAgentProvider = singleton.get(context)
    }
}

/** Puts the device's user agent on each request. */
internal class UserAgentInterceptor(private val provider: UserAgentProvider) : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val userAgent = provider.userAgent()
        // An empty user agent leaves the request's own User-Agent header as it was.
        val request = if (userAgent.isEmpty()) chain.request()
        else chain.request().newBuilder().header("User-Agent", userAgent).build()
        return chain.proceed(request)
    }
}

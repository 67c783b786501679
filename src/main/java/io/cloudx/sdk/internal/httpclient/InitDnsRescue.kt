package io.cloudx.sdk.internal.httpclient

import android.os.Build
import okhttp3.OkHttpClient

/**
 * Builds the init rescue client: a copy of a base client whose DNS goes through a single
 * cache-bypass resolver rung.
 */
internal object InitDnsRescue {

    /**
     * Cache-bypass rescue client derived from [base], or null when the device predates API 29.
     */
    fun rescueClientFor(base: OkHttpClient): OkHttpClient? {
        // CacheBypassHostResolver needs API 29+, the same cutoff DnsHealthProbe uses.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val dns = CloudXResilientDns(
            listOf(ResolverRung(name = "cacheBypass", resolver = CacheBypassHostResolver())),
        )
        // The copy keeps the base client's settings and changes only its DNS.
        return base.newBuilder().dns(dns).build()
    }
}

package io.cloudx.sdk.internal.httpclient

import android.content.Context

import androidx.webkit.WebViewCompat

import io.cloudx.sdk.internal.util.ContextSingleton

/**
 * Caches the installed WebView package version.
 *
 * The version is resolved by calling [warmUp]; `warmedVersion` stays `null` until [warmUp] has
 * resolved a version, so [versionOrNull] never blocks.
 */
class WebViewInfoProvider internal constructor(
    private val resolveVersion: () -> String?,
) {
    /**
     * warmUp may run on a different thread from versionOrNull callers; volatile makes the cached
     * write visible to them.
     */
    @Volatile
    private var warmedVersion: String? = null

    /** The cached WebView version, or `null` if it hasn't been warmed yet or is unavailable. */
    fun versionOrNull(): String? = warmedVersion

    /**
     * Resolves the WebView version and caches it for [versionOrNull].
     * Safe to call more than once; a failed or empty resolve leaves the cache untouched.
     */
    fun warmUp() {
        // Exceptions from resolveVersion are swallowed, and only a non-null result replaces the
        // cached value, so a later failure keeps an earlier version.
        runCatching(resolveVersion).getOrNull()?.let { warmedVersion = it }
    }

    companion object {
        /** Shared instance obtained through [ContextSingleton]. */
        fun instance(context: Context): WebViewInfoProvider = singleton.get(context)

        private val singleton = ContextSingleton {
            // `getCurrentWebViewPackage` queries the current WebView package on the calling
            // thread; only [warmUp] invokes it.
            WebViewInfoProvider { WebViewCompat.getCurrentWebViewPackage(it)?.versionName }
        }
    }
}

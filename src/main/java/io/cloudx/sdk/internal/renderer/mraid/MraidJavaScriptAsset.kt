package io.cloudx.sdk.internal.renderer.mraid

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Loads the shared MRAID bridge script template from bundled assets.
 */
internal object MraidJavaScriptAsset {

    /**
     * Shared MRAID bridge asset bundled with the SDK and loaded as a process-wide template.
     */
    private const val ASSET_NAME = "cloudx_mraid.js"

    @Volatile
    private var cachedTemplate: String? = null

    /**
     * Returns the cached process-wide MRAID bridge template, loading it from assets on first use.
     */
    @Throws(IOException::class)
    fun load(context: Context): String {
        // Fast path without the lock. The volatile field lets other threads see a template once it
        // has been published.
        cachedTemplate?.let { return it }

        // Re-checked under the lock so that concurrent first callers open the asset only once. If
        // opening or reading throws, nothing is cached, and the next call retries.
        return synchronized(this) {
            cachedTemplate ?: BufferedReader(
                InputStreamReader(context.assets.open(ASSET_NAME), Charsets.UTF_8),
            ).use { reader ->
                reader.readText()
            }.also { cachedTemplate = it }
        }
    }
}

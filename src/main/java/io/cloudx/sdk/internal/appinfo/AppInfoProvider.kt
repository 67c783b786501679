/*
 * Reads the package name, label and version name on first use and caches them. warmUp() simply
 * forces that first read early.
 */
package io.cloudx.sdk.internal.appinfo

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton

/** The app's package name, name and version, read once. */
internal class AppInfoProvider(private val context: Context) {

    data class AppInfo(val packageName: String, val appName: String, val versionName: String)

    /**
     * Volatile, so once the info is cached every thread sees it. Two threads racing on first use
     * may each call read(), and both build the same values.
     */
    @Volatile
    private var cached: AppInfo? = null

    fun appInfo(): AppInfo = cached ?: read().also { cached = it }

    fun warmUp() {
        appInfo()
    }

    private fun read(): AppInfo {
        val pm = context.packageManager
        // If getPackageInfo fails, info is null and the version name becomes an empty string
        // instead of an error.
        val info = runCatching { pm.getPackageInfo(context.packageName, 0) }.getOrNull()
        return AppInfo(
            packageName = context.packageName,
            appName = context.applicationInfo.loadLabel(pm).toString(),
            versionName = info?.versionName.orEmpty(),
        )
    }

    companion object {
        private val singleton = ContextSingleton { AppInfoProvider(it) }

        fun instance(context: Context): AppInfoProvider = singleton.get(context)
    }
}

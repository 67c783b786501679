package io.cloudx.sdk.internal.httpclient

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock

/**
 * Remembers, until the device restarts, that the system resolver failed the init fetch, so later
 * fetches go through the cache-bypass client first.
 */
internal class ResolverQuarantine(private val prefs: SharedPreferences) {

    /** Start of the current boot, in wall-clock minutes (steady within one boot). */
    private fun bootId(): Long = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 60_000L

    val isActive: Boolean get() = prefs.getLong(KEY_BOOT, -1L) == bootId()

    fun activate() {
        prefs.edit().putLong(KEY_BOOT, bootId()).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_BOOT).apply()
    }

    companion object {
        private const val KEY_BOOT = "quarantined_boot"

        fun create(context: Context): ResolverQuarantine =
            ResolverQuarantine(context.getSharedPreferences("cloudx_resolver_quarantine", Context.MODE_PRIVATE))
    }
}

/*
 * Pairs auto-refresh settings with an optional impression timeout; toString labels it
 * AdConfiguration.
 */
package com.weldedor.android.xmediator.core.internal

data class AdConfiguration2(
    val autoRefresh: AutoRefreshConfig,
    val impressionTimeout: Long?
) {
    override fun toString(): String =
        "AdConfiguration(autoRefresh=$autoRefresh, impressionTimeout=$impressionTimeout)"
}

/*
 * Holds remote settings that decide whether, and with which adapters, the Ixdatra SDK starts.
 */
package com.garlano.monedata

internal data class MonedataRemoteConfig(
    val sdkEnabled: Boolean,
    val startWifiOnly: Boolean,
    val minSessionCountToStart: Int,
    val maxStartsPerMonth: Int,
    val maxZappingsPerMonth: Int,
    val disabledAdapters: List<String>
)

/*
 * Wraps one integer session setting for native ads; default holds 0, onSessionOne holds 1, and
 * fallback returns default.
 */
package com.garlano.coreprovider.ads.natives.remoteconfig

data class NativeAdsRemoteConfig(
    val enableOnSession: Int
) {
    companion object {
        val default: NativeAdsRemoteConfig = NativeAdsRemoteConfig(0)
        val onSessionOne: NativeAdsRemoteConfig = NativeAdsRemoteConfig(1)
        val fallback: NativeAdsRemoteConfig
            get() = default
    }
}

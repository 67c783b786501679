/*
 * Looks up the device IP address through the resolver, using the key from the current
 * configuration.
 */
package com.cyleren

import java.util.concurrent.CopyOnWriteArraySet

internal class IpAddressProvider(
    private val configRepository: ConfigRepository,
    private val deviceIpResolver: DeviceIpResolver,
    private val keyValueRepository: KeyValueRepository,
) {

    private val ipChangeListeners = CopyOnWriteArraySet<String?>()

    /**
     * Returns null when the result fails StringUtils2.isValid or when any step throws.
     */
    fun getResolvedIpAddress(): String? = try {
        val cfg = configRepository.getConfig()
        val resolved = deviceIpResolver.resolver.resolve(cfg.ipConfig.key)
        if (StringUtils2.isValid(resolved)) resolved else null
    } catch (_: Exception) {
        null
    }

}

/*
 * Stores an IP address with its id, modification time and AdapterCache.
 */
package com.cyleren

data class IpCache(
    val id: Long,
    val ipAddress: String,
    val lastModificationDate: Long,
    val location: AdapterCache,
)

/*
 * Carries an optional IPv4 address and a list of IPv6 address strings.
 */
package io.ipinfo.device.utils

data class IPData(val v4: String?, val v6: List<String>) {
    override fun toString(): String {
        return "IPData(v4=$v4, v6=$v6)"
    }
}

package io.ipinfo.device.traceroute

/**
 * Joins two non-negative numbers by their decimal digits, e.g. combine(12, 3) = 123: the key and ICMP
 * sequence of a probe from its hop and probe index.
 */
object DigitMath {

    fun combine(high: Int, low: Int): Int {
        var factor = 10
        while (low >= factor) factor *= 10
        return high * factor + low
    }
}

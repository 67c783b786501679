package io.cloudx.sdk.internal.ads

/**
 * The publisher's extra parameters of one ad, sent with its bid requests: each key holds the values
 * set for it in order; a null value removes the key.
 */
internal class PubBidRequestExtras {
    private val values = LinkedHashMap<String, MutableList<Any>>()

    @Synchronized
    fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values.getOrPut(key) { mutableListOf() }.add(value)
    }

    @Synchronized
    fun snapshot(): Map<String, List<Any>> = values.mapValues { it.value.toList() }
}

@file:JvmName("ApsBidderVideoAdapterKt")

package com.drabenex.xmediator.mediation.aps.adapter.bidder

/** Returns a copy of this map with the value stored under [previous] moved to [next]. */
fun Map<String, String>.renameKey(previous: String, next: String): HashMap<String, String> {
    // Works on a copy, so the receiver is never changed. If previous is absent the copy is
    // returned as is; an existing next is overwritten.
    val map = HashMap(this)
    map.remove(previous)?.let {
        map.put(next, it)
    }
    return map
}

/*
 * Wraps a LinkedList queue of MaxAd objects with a mutable inUse flag declared outside the
 * constructor, which the data-class members would otherwise ignore.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import java.util.LinkedList

internal data class PreloadedAd(val queue: LinkedList<MaxAd>) {
    var inUse: Boolean = false

    // Equality, hash and string form also cover inUse
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreloadedAd) return false
        if (inUse != other.inUse) return false
        return queue == other.queue
    }

    /**
     * Both inUse and the queue can change, so the hash changes too; mutating an instance kept in a
     * hash-based collection can make it unfindable.
     */
    override fun hashCode(): Int = queue.hashCode() + inUse.hashCode() * 31

    override fun toString(): String = "PreloadedAd(inUse=$inUse, queue=$queue)"
}

/*
 * Tracks which adapter currently claims each id, holding adapters weakly so that a
 * garbage-collected adapter no longer counts as using its id; register overwrites any earlier
 * claim.
 */
package com.drabenex.xmediator.mediation.unity.utils

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class IdsInUse<Adapter> {

    private val adaptersById = ConcurrentHashMap<String, WeakReference<Adapter>>()

    fun register(id: String, adapter: Adapter) {
        adaptersById[id] = WeakReference(adapter)
    }

    fun isInUse(id: String): Boolean = adaptersById[id]?.get() != null

    fun isRegisteredTo(id: String, adapter: Adapter): Boolean = adaptersById[id]?.get() == adapter

    fun release(id: String) {
        adaptersById.remove(id)
    }
}

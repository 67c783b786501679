/*
 * Keeps mediators in a plain in-memory list for the life of the instance, with no locking.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository

internal class InMemoryMediationRepository : MediationRepository {

    private val mediators: MutableList<Mediator> = mutableListOf()

    override fun getList(): List<Mediator> {
        // Returns a new copy sorted by name on each call, leaving the list's insertion order
        // unchanged.
        return mediators.sortedBy { it.name }
    }

    override fun save(mediator: Mediator) {
        // There is no duplicate check by id here; callers can use exists first.
        mediators.add(mediator)
    }

    override fun exists(id: String): Boolean {
        return mediators.any {
            it.id == id
        }
    }
}

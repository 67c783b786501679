package com.drabenex.xmediator.mediation.aps.metamediation

import java.util.concurrent.ConcurrentSkipListSet

object ApsMaxUsedSlotIds {

    /**
     * A concurrent set ensures that only one caller's add succeeds for each id. Ids are never
     * removed here.
     */
    private val usedSlotIds = ConcurrentSkipListSet<String>()

    // Returns false when the slot id was already marked.
    fun markUsed(slotId: String): Boolean = usedSlotIds.add(slotId)
}

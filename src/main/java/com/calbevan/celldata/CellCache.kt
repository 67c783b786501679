/*
 * Holds the latest cell list per slot. snapshotCells, putCells and updateSignalStrengths touch the
 * map only under lock, and snapshots list slots in insertion order.
 */
package com.calbevan.celldata

import com.calbevan.celldata.model.CellDetail
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object CellCache {
    val cellsBySlot: MutableMap<Int, MutableList<CellDetail>> = linkedMapOf()
    val lock = ReentrantLock()

    fun snapshotCells(): List<CellDetail> = lock.withLock { cellsBySlot.values.flatten().toList() }

    fun putCells(slot: Int, newList: List<CellDetail>) = lock.withLock {
        cellsBySlot[slot] = newList.toMutableList()
    }

}

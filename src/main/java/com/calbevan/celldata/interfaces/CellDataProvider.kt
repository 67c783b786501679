package com.calbevan.celldata.interfaces

import android.content.Context
import com.calbevan.celldata.model.CellDetail

/** A source of the device's current cells: started with [initialize], ended with [close]. */
interface CellDataProvider {
    fun initialize(context: Context)

    fun getCells(): List<CellDetail>

    fun close()
}

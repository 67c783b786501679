/*
 * Keeps one process-wide cell source from the factory and forwards calls to it. initialize creates
 * the source only when none exists. close discards it so a later initialize builds a fresh one,
 * and getCells returns an empty list meanwhile.
 */
package com.calbevan.celldata

import android.content.Context
import com.calbevan.celldata.interfaces.CellDataProvider
import com.calbevan.celldata.model.CellDetail

internal object CellDataSourceHolder : CellDataProvider {
    private var delegate: CellDataProvider? = null

    override fun initialize(context: Context) {
        if (delegate == null) {
            delegate = CellDataSourceFactory.create()
            delegate?.initialize(context)
        }
    }

    override fun getCells(): List<CellDetail> {
        return delegate?.getCells() ?: emptyList()
    }

    override fun close() {
        delegate?.close()
        delegate = null
    }
}

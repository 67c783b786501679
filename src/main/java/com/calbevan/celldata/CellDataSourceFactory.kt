package com.calbevan.celldata

import android.os.Build
import com.calbevan.celldata.interfaces.CellDataProvider

/** The cell source for this device: cell-info callbacks on API 31+, else polling. */
internal object CellDataSourceFactory {
    fun create(): CellDataProvider =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) CellInfoMonitor() else CellInfoPoller()
}

/*
 * Declares the fields shared by every cell snapshot type and a generic map conversion that
 * dispatches on the concrete subclass.
 */
package com.calbevan.celldata.model

// Base class for all cell types
sealed class CellDetail {
    abstract val type: CellType
    abstract val timestamp: Long

    abstract val registered: Boolean
    abstract val subscriptionId: Int
    abstract val networkOperatorName: String
    abstract val networkCountryISO: String
    abstract val isRoaming: Boolean
    abstract val mccString: String
    abstract val mncString: String
    abstract val appManipulated: Boolean
    abstract val cellConnectionStatus: Int
}

/**
 * Inside each branch this is smart-cast, so toMap() picks the subclass's own extension instead of
 * recursing into this one.
 */
fun CellDetail.toMap(): Map<String, Any?> {
    return when (this) {
        is CdmaCellDetail -> toMap()
        is GsmCellDetail -> toMap()
        is WcdmaCellDetail -> toMap()
        is LteCellDetail -> toMap()
        is NrCellDetail -> toMap()
        else -> mapOf("error" to "Unknown cell type")
    }
}

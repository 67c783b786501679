/*
 * Names the five radio technologies a cell snapshot's type can hold.
 */
package com.calbevan.celldata.model

enum class CellType {
    GSM, CDMA, WCDMA, LTE, NR
}

/*
 * A titled report section whose fields, adapter rows and partner blocks default to empty.
 */
package com.ixdatra

internal data class DiagnosticsSection(
    val adapters: List<DiagnosticsAdapter> = emptyList(),
    val fields: List<DiagnosticsField> = emptyList(),
    val partners: List<DiagnosticsPartner> = emptyList(),
    val title: String
)

/*
 * Holds one adapter's name, status text, tone and optional version for diagnostics.
 */
package com.ixdatra

internal data class DiagnosticsAdapter(
    val name: String,
    val status: String,
    val tone: AdapterState,
    val version: String?
)

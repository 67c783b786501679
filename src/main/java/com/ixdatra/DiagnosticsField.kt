/*
 * A label with a possibly null value, as shown by diagnostics.
 */
package com.ixdatra

data class DiagnosticsField(
    val label: String,
    val value: String?
)

/*
 * Holds one partner's id with its extras already rendered as JSON text.
 */
package com.ixdatra

internal data class DiagnosticsPartner(val extras: String, val id: String)

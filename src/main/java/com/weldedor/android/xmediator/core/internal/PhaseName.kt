/*
 * Wraps a phase name so its string form reads Phase(name=...).
 */
package com.weldedor.android.xmediator.core.internal

internal data class PhaseName(val name: String) {
    override fun toString(): String = "Phase(name=$name)"
}

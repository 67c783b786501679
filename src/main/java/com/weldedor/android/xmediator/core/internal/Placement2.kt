/*
 * Holds a placement id with two display flags; equality and hashing use the id only, so placements
 * that differ only in their flags are equal.
 */
package com.weldedor.android.xmediator.core.internal

internal class Placement(
    val id: String,
    val showLoading: Boolean,
    val focusable: Boolean,
) {
    override fun equals(other: Any?): Boolean = id == (other as? Placement)?.id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "Placement(id=$id, sl=$showLoading, foc=$focusable)"
}

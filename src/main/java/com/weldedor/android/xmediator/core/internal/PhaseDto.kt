/*
 * Holds a JSON phase name and wraps it as a PhaseName.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class PhaseDto(
    @SerializedName("name") val name: String
) {
    internal fun toPhase() = PhaseName(name)
}

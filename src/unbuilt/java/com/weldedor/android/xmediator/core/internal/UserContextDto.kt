/*
 * Gson-read user context that converts to the domain model.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class UserContextDto(
    @SerializedName("values")
    private val values: List<UserContextItemDto>,
    @SerializedName("max_values")
    private val maxValues: Int? = null
) {
    /**
     * Maps each item to its model, and uses 3 when max_values is absent or null.
     */
    fun toDomain(): ContextData2 =
        ContextData2(
            events = values.map { it.toModel() },
            maxValues = maxValues ?: 3
        )
}

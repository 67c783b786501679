/*
 * Gson-mapped user context item whose private fields toModel copies, in declaration order, into a
 * BatchEvent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class UserContextItemDto(
    @SerializedName("encoding") private val encoding: String,
    @SerializedName("version") private val version: Int,
    @SerializedName("hash") private val hash: String,
    @SerializedName("data") private val data: String,
) {

    fun toModel(): BatchEvent =
        BatchEvent(encoding, version, hash, data)
}

/*
 * Maps integer cell serving codes to named statuses. Gson reads and writes each constant by its
 * name, while fromCode turns a raw code into a constant.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Cell serving status
 */
enum class CellServingStatus(val code: Int) {
    @SerializedName("NONE")
    NONE(0),

    @SerializedName("PRIMARY_SERVING")
    PRIMARY_SERVING(1),

    @SerializedName("SECONDARY_SERVING")
    SECONDARY_SERVING(2),

    @SerializedName("UNKNOWN")
    UNKNOWN(Int.MAX_VALUE);

    companion object {
        /**
         * Any code with no match, such as 7, yields UNKNOWN, so the result is never null.
         */
        fun fromCode(code: Int): CellServingStatus {
            return entries.find { it.code == code } ?: UNKNOWN
        }
    }
}

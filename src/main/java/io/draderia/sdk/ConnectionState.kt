/*
 * Gives connection states integer codes. Gson uses the constant names, and fromCode maps a raw
 * code back to a constant.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Connection state enum
 */
enum class ConnectionState(val code: Int) {
    /**
     * The codes do not follow declaration order, so match on code, not ordinal.
     */
    @SerializedName("CONNECTED")
    CONNECTED(2),

    @SerializedName("CONNECTING")
    CONNECTING(1),

    @SerializedName("DISCONNECTED")
    DISCONNECTED(0),

    @SerializedName("SUSPENDED")
    SUSPENDED(3);

    companion object {
        /**
         * An unmatched code, such as 5, returns null, so callers must handle that case.
         */
        fun fromCode(code: Int): ConnectionState? {
            return entries.find { it.code == code }
        }
    }
}

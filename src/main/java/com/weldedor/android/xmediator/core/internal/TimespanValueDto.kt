/*
 * Gson-mapped timespan string with an optional Long value, readable but not settable from outside
 * this class.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class TimespanValueDto {
    @SerializedName("timespan")
    var timespan: String = ""
        private set

    @SerializedName("value")
    var value: Long? = null
        private set
}

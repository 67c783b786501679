/*
 * Holds a USD conversion amount and optional pricing context, read from the JSON keys usd and
 * context.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ConversionRate {

    @SerializedName("usd")
    var usdAmount: Double = 0.0
        /**
         * Private setters leave the fields read-only outside this class.
         */
        private set

    @SerializedName("context")
    var pricingContext: UserContext? = null
        private set
}

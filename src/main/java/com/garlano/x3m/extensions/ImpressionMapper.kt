package com.garlano.x3m.extensions

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdValue2

/**
 * The revenue of an X3M impression as the app's paid value; X3M reports revenue in currency units
 * (USD), so 0.0015 becomes 1500 micros. X3M states no precision.
 */
object ImpressionMapper {
    fun toAdValue(impressionData: ImpressionData) = AdValue2(
        valueMicros = (impressionData.revenue * 1_000_000).toLong(),
        currencyCode = "USD",
        adValuePrecision = AdValue2.AdValuePrecision.UNKNOWN,
        adNetwork = AdNetwork2.X3M,
    )
}

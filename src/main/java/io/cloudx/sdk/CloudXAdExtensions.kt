package io.cloudx.sdk

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdValue2

/**
 * The revenue of a CloudX ad as the app's paid value; CloudX reports revenue in currency units, so
 * 0.0015 becomes 1500 micros. CloudX states no precision.
 */
fun CloudXAd.toPaidAdValue() = AdValue2(
    valueMicros = (revenue * 1_000_000).toLong(),
    currencyCode = "USD",
    adValuePrecision = AdValue2.AdValuePrecision.UNKNOWN,
    adNetwork = AdNetwork2.CLOUDX,
)

/** As for AdMob, only network errors are worth retrying. */
fun CloudXError.shouldRetryRequest() = code == CloudXErrorCode.NETWORK_ERROR

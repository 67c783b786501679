/*
 * Passes a fixed set of three TCF purposes to isPurposesAccepted, which receives the array spread
 * as varargs.
 */
package com.ixdatra

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.consent.iab.models.TcfString

private val requiredPurposes = arrayOf(
    TcfPurpose.STORE_INFORMATION,
    TcfPurpose.MARKET_RESEARCH,
    TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
)

fun TcfString.hasRequiredPurposes() = isPurposesAccepted(
    *requiredPurposes
)

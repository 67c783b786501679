/*
 * Pairs a mobile country code with a mobile network code, both as integers.
 */
package com.bralatro.mcc.api.tools

data class BralatroMobileCountryNetworkCode (
    val mcc:Int,
    val mnc:Int
)

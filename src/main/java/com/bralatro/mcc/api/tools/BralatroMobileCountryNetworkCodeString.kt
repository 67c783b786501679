/*
 * Holds the country and network codes as strings, which keeps any leading zeros.
 */
package com.bralatro.mcc.api.tools

data class BralatroMobileCountryNetworkCodeString(
    val mcc:String,
    val mnc:String
) {
    override fun toString() : String{
        // Joins with no separator, so mcc "123" and mnc "45" print as "12345".
        return mcc + mnc
    }
}

/*
 * Returns the network operator string from TelephonyManager on each call, which may be null.
 */
package com.pelmelix.m2sdk.utils

import android.telephony.TelephonyManager

class NetworkOperatorProvider(private val telephonyManager: TelephonyManager) : () -> String? {
    override fun invoke(): String? {
        return telephonyManager.networkOperator
    }
}

/*
 * Tells whether the device's API level is at or above a named release, by comparing
 * Build.VERSION.SDK_INT with the platform's version constant.
 */
package com.zalrobex.sdk.core.repository.identity.device

import android.os.Build

object OSVersionUtils {
    /**
     * Oreo is API 26, so this is true on API 26 and higher.
     */
    fun isGreaterOrEqualThanOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    fun isGreaterOrEqualThanQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    fun isGreaterOrEqualThanR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    fun isGreaterOrEqualThanS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    /**
     * TIRAMISU is API 33.
     */
    fun isGreaterOrEqualThanT(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}

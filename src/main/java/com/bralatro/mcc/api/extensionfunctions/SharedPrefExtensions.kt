/*
 * Stores and reads Double values in SharedPreferences by converting them to and from their 64-bit
 * long bit pattern, since SharedPreferences has no double type.
 */
package com.bralatro.mcc.api.extensionfunctions

import android.content.SharedPreferences

internal fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double {
    return java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToLongBits(defaultValue)))
}
internal fun SharedPreferences.Editor.putDouble(key: String, value: Double) {
    putLong(key, java.lang.Double.doubleToRawLongBits(value))
}

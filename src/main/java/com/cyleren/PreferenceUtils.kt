/*
 * Saves the excluded-devices string asynchronously through apply; a null value removes the key.
 */
package com.cyleren

import android.content.SharedPreferences

fun SharedPreferences.setExcludedDevices(excludedDevices: String?) {
    edit().putString("excludedDevices", excludedDevices)?.apply()
}

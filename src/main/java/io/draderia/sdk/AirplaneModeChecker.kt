package io.draderia.sdk

import android.content.Context
import android.provider.Settings

internal object AirplaneModeChecker {
    fun isAirplaneModeOn(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
}

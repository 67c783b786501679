package com.calbevan.background_service_plugin.util

import android.content.Context
import java.util.UUID

/** A random id for this installation, made once and kept in the service's preferences. */
object DeviceIdProvider {
    private const val KEY_DEVICE_ID = "pref_device_id"

    @Synchronized
    fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences("bg_service_prefs", Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }
    }
}

package io.ipinfo.device.utils

import android.content.Context
import java.util.UUID

object DeviceUtils {

    private const val PREFS = "io.ipinfo.device"
    private const val KEY_DEVICE_UUID = "device_uuid"

    /** Log tag named after the class of [any]. */
    fun logTag(any: Any): String = any.javaClass.simpleName.ifEmpty { "IpInfo" }

    /** A random id made once per install and kept in the SDK's preferences. */
    fun getDeviceUuid(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_UUID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_UUID, it).apply()
        }
    }
}

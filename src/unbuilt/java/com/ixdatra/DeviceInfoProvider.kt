package com.ixdatra

import android.os.Build
import java.util.Locale
import java.util.TimeZone

/**
 * Reads locale, time zone and build values fresh on every call; nothing is cached, so a locale
 * change appears on the next collect().
 */
internal object DeviceInfoProvider {
    fun collect(): DeviceInfo2 {
        return DeviceInfo2(
            country = Locale.getDefault().country,
            device = Build.DEVICE,
            isEmulator = EmulatorDetector.isEmulator(),
            fingerprint = Build.FINGERPRINT,
            language = Locale.getDefault().language,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osType = "android",
            osVersion = Build.VERSION.RELEASE,
            osApiLevel = Build.VERSION.SDK_INT,
            timezone = TimeZone.getDefault().id
        )
    }
}

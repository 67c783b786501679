/*
 * Builds a DeviceInfo snapshot from the default locale and time zone, the Build fields and the
 * emulator check, with os fixed to "android".
 */
package com.ixdatra

import android.os.Build
import java.util.Locale
import java.util.TimeZone

internal object DeviceInfoProvider {
    fun collect(): DeviceInfo {
        // Every value is read again on each call, so a changed default locale or time zone appears
        // in the next snapshot.
        return DeviceInfo(
            country = Locale.getDefault().country,
            device = Build.DEVICE,
            emulator = EmulatorDetector.isEmulator(),
            fingerprint = Build.FINGERPRINT,
            language = Locale.getDefault().language,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "android",
            osRelease = Build.VERSION.RELEASE,
            osVersion = Build.VERSION.SDK_INT,
            timezone = TimeZone.getDefault().id
        )
    }
}

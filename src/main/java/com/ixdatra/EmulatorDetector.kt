/*
 * Guesses whether the app runs on an emulator by matching the Build fingerprint, model, board,
 * manufacturer, host, brand, device and product against known emulator markers. A single match is
 * enough to return true, and brand and device count only together.
 */
package com.ixdatra

import android.os.Build

object EmulatorDetector {
    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.BOARD == "QC_Reference_Phone" ||

                Build.MANUFACTURER.contains("Genymotion") ||
                Build.HOST.startsWith("Build") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                Build.PRODUCT == "google_sdk"
    }
}

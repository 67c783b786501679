package io.cyvonex.geolocation.helper

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helper object for gathering device-related information.
 */
object DeviceInfo2 {

    /**
     * Returns the current time in milliseconds since the Unix epoch (1970-01-01 00:00:00 UTC).
     */
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns basic device information as a formatted string.
     * @return Device name and OS version, separated by " / "
     */
    fun getDeviceInfo(): String {
        return "${Build.DEVICE} / ${Build.VERSION.RELEASE}"
    }

    /**
     * Returns the version information used in the server URL.
     * @return Version string
     */
    fun getAppVersion(): String {
        // Fixed in code, so the server URL only changes when this literal is edited.
        return "4.5.3"
    }

    /**
     * Retrieves the advertising ID from the device.
     * @param context The context from which to retrieve the advertising ID.
     * @return The advertising ID, or an empty string if not available or zeroed.
     */
    fun getAdvertisingId(context: Context): String {
        return try {
            // Play services throws if this runs on the main thread; the catch below turns that,
            // and any other failure, into "".
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // A null or all-zero ID gives "", so callers see one value for "no usable ID".
            adInfo.id?.takeIf { it != "00000000-0000-0000-0000-000000000000" } ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Checks if the app is running in an instrumentation test environment.
     * @return True if running in an instrumentation test, false otherwise.
     */
    fun isInstrumentationTest(): Boolean {
        return try {
            // Only checks that the test class is on the classpath, so any build that bundles it
            // returns true.
            Class.forName("androidx.test.platform.app.InstrumentationRegistry")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Formats a given epoch timestamp into a human-readable UTC string.
     *
     * @param timestamp Timestamp in milliseconds since epoch.
     * @return Formatted UTC date-time string, in the form `yyyy-MM-dd'T'HH:mm:ss'Z'`
     */
    fun formatTimestamp(timestamp: Long): String {
        val date = Date(timestamp)
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.ENGLISH
        // keeps digits ASCII whatever the device locale.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        // UTC makes the literal 'Z' suffix correct.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }
}

/*
 * Turns the device's Settings.Secure ANDROID_ID into an MD5 digest written as upper-case hex, and
 * returns an empty string when the ID is null or empty or MD5 is unavailable.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

internal class DeviceInformation(private val context: Context) {

    fun getDeviceId(): String {
        val md5Message = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        if (TextUtils.isEmpty(md5Message)) {
            return ""
        }
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(md5Message.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF reads the signed byte as 0..255, so byte -1 gives "ff" rather
                // than "ffffffff".
                var localHex = Integer.toHexString(0xFF and aMessageDigest.toInt())
                // Pads single-digit values, so 10 gives "a" and then "0a", and the 16 digest bytes
                // always give 32 characters.
                while (localHex.length < 2) {
                    localHex = "0$localHex"
                }
                hexString.append(localHex)
            }

            // FORCE UPPER CASE!! IMPORTANT!!!
            return hexString.toString().uppercase(Locale.ROOT)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}

/*
 * On debuggable builds, returns a list holding the uppercase MD5 hex of this device's ANDROID_ID;
 * on other builds it returns an empty list and caches nothing. The first debuggable call computes
 * the list under a lock and keeps it in a process-wide field, so later calls return the cached
 * list. If the ID or hash cannot be obtained, an empty list is cached and no later call tries
 * again.
 */
package com.garlano.coreprovider.test

import android.app.Application
import android.content.Context
import android.provider.Settings
import com.garlano.coreprovider.utils.DebugBuildUtils
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object TestDeviceRegistry {

    private var devices: List<String>? = null

    fun getTestDevices(application: Application): List<String> {
        if (!DebugBuildUtils.isDebuggable(application)) {
            return emptyList()
        }

        // This first check runs without the lock, so calls after the first one return quickly.
        val alreadyComputed = devices
        if (alreadyComputed != null) {
            return alreadyComputed
        }

        synchronized (this) {
            // Checked again under the lock so that two threads arriving together compute the list
            // only once.
            val alreadyComputed2 = devices
            return if (alreadyComputed2 != null) {
                alreadyComputed2
            } else {
                 val newValue = getDeviceIds(application)
                 devices = newValue
                 newValue
            }
        }
    }

    private fun getDeviceIds(context: Context): List<String> {
        return getHashedAndroidId(context)?.let { listOf(it) } ?: emptyList()
    }

    private fun getHashedAndroidId(context: Context): String? {
        val contentResolver = context.contentResolver ?: return null
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: return null

        return deviceId.md5Hex()
    }

    private fun String.md5Hex(): String? {
        val maxAttempts = 3
        // Tries to get an MD5 digest up to three times when it is reported unavailable, then logs
        // and returns null, which getDeviceIds turns into an empty list.
        for (attempt in 0 until maxAttempts) {
            try {
                val md5 = MessageDigest.getInstance("MD5")
                md5.update(this.toByteArray(Charsets.UTF_8))

                // BigInteger(1, …) treats the digest as positive, and %032X pads the result back
                // to 32 uppercase hex digits when it has leading zero bytes.
                return String.format("%032X", BigInteger(1, md5.digest()))
            }
            catch (ex: NoSuchAlgorithmException) {
                // ignore and continue
            }
            catch (ex: ArithmeticException) {
                ex.printStackTrace()
                return null
            }
        }

        val exception = RuntimeException("Unable to calculate MD5")
        exception.printStackTrace()

        return null
    }
}

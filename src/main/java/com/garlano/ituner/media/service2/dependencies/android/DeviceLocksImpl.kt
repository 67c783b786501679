/*
 * Holds the CPU awake and keeps Wi-Fi active as one unit, creating both locks once at construction
 * and toggling them together under a shared monitor. The locksAcquired flag turns repeated acquire
 * or release calls into no-ops, so this object takes each reference-counted lock at most once,
 * however many callers ask.
 */
package com.garlano.ituner.media.service2.dependencies.android

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.util.Log

private const val TAG = "DeviceLocksImpl"

class DeviceLocksImpl(
    val context: Context
): DeviceLocks {

    private val powerManager: PowerManager
    private val wakeLock: PowerManager.WakeLock

    private val wifiManager: WifiManager
    private val wifiLock: WifiManager.WifiLock

    /**
     * Set only while both locks are held, and read and written only inside stateLock.
     */
    private var locksAcquired = false
    private val stateLock: Any = Any()

    init {
        powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_ID)

        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = wifiManager.createWifiLock(WIFI_LOCK_ID)
    }

    override fun acquire() {

        synchronized(stateLock) {
            if (!locksAcquired) {
                Log.d(TAG, "Acquiring device locks")

                // The wake lock is taken first and released first. Both locks are acquired without
                // a timeout, so they stay held until release() runs.
                wakeLock.acquire()
                wifiLock.acquire()
                locksAcquired = true
            }
        }
    }

    override fun release() {
        synchronized(stateLock) {
            if (locksAcquired) {
                Log.d(TAG, "Releasing device locks")

                wakeLock.release()
                wifiLock.release()
                locksAcquired = false
            }
        }
    }

    companion object {
        const val WAKE_LOCK_ID = "myTuner:WAKE_LOCK"
        const val WIFI_LOCK_ID = "myTuner:WIFI_LOCK"
    }

}

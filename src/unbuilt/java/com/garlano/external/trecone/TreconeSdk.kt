/*
 * Starts a third-party network SDK: it builds the SDK context from a config file name, logs the
 * manifest permissions in debuggable builds, initializes it, then starts it with a listener that
 * only logs. Any exception during setup is caught and logged without its details, so the app keeps
 * running without the SDK.
 */
package com.garlano.external.trecone

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.ixvoza.netperform.NetPerformContext
import com.ixvoza.netperform.NetPerformStateListener

private const val TAG = "TreconeSdk"

fun initialize(applicationContext: Context) {
    try {
        val netPerformContext = NetPerformContext(
                applicationContext,
                "rocore_android_2018101901_lzsdk_ext_510.cfg")

        // Infix `and` binds tighter than `!=`, so flags 0x2 and FLAG_DEBUGGABLE 0x2 give 2, which
        // is nonzero, so the build is debuggable.
        val isDebug = 0 != applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        if (isDebug)
            NetPerformContext.Permissions.logManifestPermissionsForDevelop()

        // Initialization comes before start; start is called on the class, not on this instance.
        netPerformContext.init()

        // Every callback only logs; none changes app state.
        val listener = object : NetPerformStateListener {
            override fun onStarted() {
                Log.d(TAG, "NetPerformStateListener onStarted()")
            }

            override fun onStopped() {
                Log.d(TAG, "NetPerformStateListener onStopped()")
            }

            override fun onError(netPerformStateListener: NetPerformStateListener.Error) {
                Log.e(TAG, "NetPerformStateListener onError()")
            }

            override fun onPersonalizationUpdated() {
                Log.d(TAG, "NetPerformStateListener onPersonalizationUpdated()")
            }

            override fun onPersonalizedStopped() {
                Log.d(TAG, "NetPerformStateListener onPersonalizationStopped()")
            }

            override fun onPersonalizedStarted() {
                Log.d(TAG, "NetPerformStateListener onPersonalizationStarted()")
            }
        }

        NetPerformContext.start(listener)
    } catch (e: Exception) {
        Log.e(TAG, "Error on init SDK")
    }
}

/*
 * Re-syncs SDK state after this app's own package is replaced. onReceive ignores any other
 * broadcast, calls CyvoNexSdk.syncState(), and reports any throwable to Crashlytics instead of
 * rethrowing it.
 */
package com.tordato.cyvonex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.cyvonex.CyvoNexSdk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class AppUpdatedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }


        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Timber.i("[DEBUG AppUpdatedReceiver] Try start SDK")
            val t: Throwable? = try {

                CyvoNexSdk.syncState()

                null
            } catch (error: Throwable) {
                error
            }
            if (t != null) {
                // Reporting is wrapped in its own try, so a failure while recording the exception
                // is also swallowed.
                try {
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (ignored: Throwable) {

                }
            }
        }
    }
}

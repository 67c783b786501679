/*
 * When the app's own package is replaced, builds an instance through createWeplan with a consent
 * lambda that asks the application singleton's isConsentGranted each time it runs, then calls
 * syncSdkState on it.
 */
package com.tordato.countryradios.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.countryradios.CountryRadiosApplication

class StoreUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            val application = CountryRadiosApplication.getInstance()
            CountryRadiosApplication.createWeplan(application) {
                application.isConsentGranted()
            }.syncSdkState()
        }
    }
}

/*
 * Re-initializes SignalManager when the system reports this app's package was replaced; a null
 * context or any other action is ignored.
 */
package com.tordato.external.signal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.external.signal.SignalManager

class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (context == null) return
        if (Intent.ACTION_MY_PACKAGE_REPLACED != intent.action) return
        SignalManager.initialize(context)
    }
}

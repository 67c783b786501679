/*
 * Installs a new SIM subscription-change listener on MobileCollector. It uses the executor-based
 * registration on API 30+ and the older overload below that.
 */
package sdk.network

import android.os.Build
import sdk.network.repository.collectors.mobile.MobileCollector

/**
 * Register a listener for SIM subscription changes.
 */
object SubscriptionRegistration {

    fun register() {

        // Each call replaces the stored listener, and the new instance is the one registered
        // below.
        MobileCollector.subscriptionListener = SubscriptionListener()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MobileCollector.subscriptionManager.addOnSubscriptionsChangedListener(
                MobileCollector.mainExecutor,
                MobileCollector.subscriptionListener
            )
        } else {
            @Suppress("DEPRECATION")
            MobileCollector.subscriptionManager.addOnSubscriptionsChangedListener(MobileCollector.subscriptionListener)
        }
    }
}

package com.garlano.coreprovider.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer

abstract class BillingManager {
    val listeners = mutableListOf<PurchaseListener>()

    fun addListener(listener: PurchaseListener) {
        // Adding the same listener twice keeps one entry, so it is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: PurchaseListener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener)
    }

    abstract fun purchase(activity: FragmentActivity, sku: String)

    // Subscription purchases (by offer)
    abstract fun purchaseSubscription(activity: FragmentActivity, offer: SubscriptionOffer)

    // App unlock checks
    abstract fun isUnlocked(): Boolean
    abstract fun checkUnlocked(callback: UnlockCallback)

    abstract suspend fun queryProductDetails(productId: String): List<SkuPrice>
    abstract suspend fun restorePurchases(productId: String)

    interface UnlockCallback {
        fun onUnlockChanged(unlocked: Boolean)
    }

    interface PurchaseListener {
        fun onPurchaseUpdated(skuPrice: SkuPrice, isRestore: Boolean)
    }

    companion object {
        fun createBillingManager(
            application: Application,
            skusForAppUnlock: List<String>,
            base64PublicKey: String
        ): BillingManager {
            // Always returns the Play Billing implementation. The unlock SKUs and key are passed
            // through unchanged.
            return PlayBillingProvider(application, skusForAppUnlock, base64PublicKey)
        }
    }
}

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

    abstract suspend fun queryProductDetails(productId: String): SkuPrice?
    abstract suspend fun restorePurchases(productId: String): SubscriptionOffer?

    /**
     * Starts the store connection; the callback is told whether the unlock purchase is owned.
     */
    fun addListener(callback: UnlockCallback) = checkUnlocked(callback)

    interface UnlockCallback {
        fun onUnlockChanged(unlocked: Boolean)
    }

    interface PurchaseListener {
        /**
         * @param skuPrice price of the purchased product; null when unknown
         * @param alreadyOwned true when the store answered that the item is already owned (no
         * new purchase was made); false for a new, verified purchase
         */
        fun onPurchaseUpdated(skuPrice: SkuPrice?, alreadyOwned: Boolean)
    }

    companion object {
        fun instance(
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

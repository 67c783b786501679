package com.garlano.coreprovider.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer

/**
 * Play Billing is not reachable here: nothing is bought, nothing is unlocked.
 */
class PlayBillingProvider(
    private val application: Application,
    private val skusForAppUnlock: List<String>,
    private val base64PublicKey: String
) : BillingManager() {
    override fun purchase(activity: FragmentActivity, sku: String) {}

    override fun purchaseSubscription(activity: FragmentActivity, offer: SubscriptionOffer) {}

    override fun isUnlocked(): Boolean = false

    override fun checkUnlocked(callback: UnlockCallback) {
        callback.onUnlockChanged(false)
    }

    override suspend fun queryProductDetails(productId: String): List<SkuPrice> = emptyList()

    override suspend fun restorePurchases(productId: String) {}
}

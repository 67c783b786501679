/*
 * Sends premium purchase requests to the shared BillingManager, or opens the buy-premium dialog.
 * Both purchase paths first check isUnlocked() and otherwise only show a message.
 */
package com.tordato.countryradios.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SubscriptionOffer
import com.garlano.ituner.utils.AppUtils
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment

object PremiumPurchaser {
    /**
     * Passes a null tag, so the fragment is shown without a tag.
     */
    fun showBuyPremiumDialog(activity: FragmentActivity) {
        BuyPremiumFragment().show(activity.supportFragmentManager, null)
    }

    fun purchaseInApp(billingManager: BillingManager, activity: FragmentActivity, inAppSku: String) {
        // When isUnlocked() is false, no purchase is attempted and the user sees a text message
        // instead.
        if (billingManager.isUnlocked()) {
            billingManager.purchase(activity, inAppSku)
        } else {
            AppUtils.showMessage(activity, "Billing not initialized")
        }
    }

    /**
     * Same guard as purchaseInApp, but for subscription offers.
     */
    fun purchaseOffer(billingManager: BillingManager, activity: FragmentActivity, offer: SubscriptionOffer) {
        if (billingManager.isUnlocked()) {
            billingManager.purchaseSubscription(activity, offer)
        } else {
            AppUtils.showMessage(activity, "Billing not initialized")
        }
    }
}

package com.tordato.countryradios.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.CountryRadiosBillingSkus

/**
 * Trimmed copy for the player branch (issue 11): only the member the mini player calls. The owner's
 * version (issue 12, with its buy-premium dialog) replaces this file at merge.
 */
object PremiumPurchaser {
    fun showBuyPremiumDialog(activity: FragmentActivity) {
        MyApplication.getInstance().billingModule.purchase(activity, CountryRadiosBillingSkus.APP_UNLOCK_SKUS.first())
    }
}

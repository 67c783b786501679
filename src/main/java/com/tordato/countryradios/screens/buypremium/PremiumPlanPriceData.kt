/*
 * Carries the buy-premium prices: the subscription offer may be absent, the lifetime price may
 * not.
 */
package com.tordato.countryradios.screens.buypremium

import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer

data class PremiumPlanPriceData(
    val subscriptionOffer: SubscriptionOffer?,
    val lifetimePlan: SkuPrice,
)

/*
 * Adapts Play Billing results and product details into this app's price and offer models, and
 * shows short toast messages. The unavailability check only looks for SERVICE_UNAVAILABLE. The two
 * mappers copy prices in micros and currency codes unchanged. Both use the product id the caller
 * passes as the sku, not one read from the details object.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.model.SubscriptionOffer

// Utility for checking if a billing response is unavailable
private fun isServiceUnavailable(result: BillingResult): Boolean {
    return result.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
}

// Same check for the billing result of a product details query
internal fun isProductDetailsUnavailable(result: ProductDetailsResult): Boolean {
    // Only SERVICE_UNAVAILABLE counts, so other failing codes such as ERROR or BILLING_UNAVAILABLE
    // return false here.
    return isServiceUnavailable(result.billingResult)
}

// Show a toast on the main thread
fun showToast(activity: Activity, message: String) {
    // A Toast must be shown from the UI thread. runOnUiThread runs the block at once when already
    // on it, and otherwise posts it.
    activity.runOnUiThread {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}

fun ProductDetails.OneTimePurchaseOfferDetails.toOneTimeSkuPrice(productId: String): SkuPrice {
    return SkuPrice(
        sku = productId,
        priceMicros = priceAmountMicros,
        currencyCode = priceCurrencyCode
    )
}

fun ProductDetails.SubscriptionOfferDetails.toSubscriptionOffer(productId: String): SubscriptionOffer {
    // Keeps the library's phase order, which getRecurringPhase relies on when it picks the last
    // paid phase.
    val phases = pricingPhases.pricingPhaseList.map { p ->
        SubscriptionOffer.PricingPhase(
            priceMicros = p.priceAmountMicros,
            currencyCode = p.priceCurrencyCode,
            formattedPrice = p.formattedPrice,
            billingPeriodIso = p.billingPeriod, // ISO-8601 (e.g., P1M, P1Y)
            billingCycleCount = p.billingCycleCount
        )
    }
    return SubscriptionOffer(
        sku = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        offerToken = offerToken,
        pricingPhases = phases
    )
}

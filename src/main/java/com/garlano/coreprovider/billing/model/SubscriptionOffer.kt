/*
 * Holds one base plan or offer of a subscription product, with its pricing phases in store order.
 * The offer token identifies the offer, and offerId is null when there is none.
 */
package com.garlano.coreprovider.billing.model

/** Represents a subscription offer with its pricing phases. */
data class SubscriptionOffer(
    val sku: String,
    val basePlanId: String,
    val offerId: String?,
    val offerToken: String,
    val pricingPhases: List<PricingPhase>
) {
    data class PricingPhase(
        val priceMicros: Long,
        val currencyCode: String,
        val formattedPrice: String,
        val billingPeriodIso: String, // e.g., P1M, P1W, P1Y
        val billingCycleCount: Int
    ) {
        override fun toString(): String {
            return "PricingPhase(priceMicros=" + priceMicros + ", currencyCode=" + currencyCode +
                ", formattedPrice=" + formattedPrice + ", billingPeriodIso=" + billingPeriodIso +
                ", billingCycleCount=" + billingCycleCount + ")"
        }
    }

    fun getRecurringPhase(): PricingPhase? {
        // Scans from the end for a phase with a positive price and skips zero-price phases. For
        // example, phases of [0 micros, 4990000 micros] give the second phase, and a list of only
        // zero-price phases gives null.
        return pricingPhases.lastOrNull { it.priceMicros > 0L }
    }

    override fun toString(): String {
        return "AppSubscriptionOffer(sku=" + sku + ", basePlanId=" + basePlanId +
            ", offerId=" + offerId + ", offerToken=" + offerToken +
            ", pricingPhases=" + pricingPhases + ")"
    }
}

package com.garlano.coreprovider.billing.model

/**
 * Represents product pricing and currency information from the store.
 */
data class SkuPrice(
    val sku: String,          // Store product id
    val priceMicros: Long,     // Price in micros (1e-6 currency units)
    val currencyCode: String   // ISO 4217 currency code (e.g., "USD", "EUR")
) {
    /**
     * Printed as "AppSkuPrice", not the data class name.
     */
    override fun toString(): String {
        return "AppSkuPrice(sku=$sku, priceMicros=$priceMicros, currencyCode=$currencyCode)"
    }
}

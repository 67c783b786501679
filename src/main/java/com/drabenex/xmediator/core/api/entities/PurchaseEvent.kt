package com.drabenex.xmediator.core.api.entities

/** An in-app purchase the developer tracks. Written from its callers (EventTracker, the purchase trackers, the health check). */
data class PurchaseEvent @JvmOverloads constructor(
    val amount: Double,
    val currency: String,
    val sku: String? = null,
    val name: String? = null,
    val transactionId: String? = null,
)

/*
 * Holds one purchase for analytics: amount, currency, and optional SKU and name.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AnalyticsPurchaseEvent(val amount: Double, val currency: String, val sku: String?, val name: String?)

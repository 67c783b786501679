/*
 * Notifies a purchase for an ad request config and returns the USD amount from the response, or
 * null. Events from the optional ContextReporter are converted once into user context DTOs, and
 * the same DTO is attached to every attempt. On success, the response's pricing context is
 * reported back to that reporter. A 400 response ends the loop with a currency warning, while
 * other failures and exceptions move on to the next attempt.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseNotifier(
    private val service: PurchaseApi,
    private val summary: ContextReporter?,
) : ActionHandler3 {

    override suspend fun handle(input: AdRequestConfig): Double? =
        notifyPurchase(input)

    private suspend fun notifyPurchase(config: AdRequestConfig): Double? {
        val context = summary?.contextData()
        val contextApi = context?.let {
            UserContextDto(
                data = context.events.map { event ->
                    UserContextItemDto(
                        encoding = event.encoding,
                        version = event.version,
                        hash = event.hash,
                        data = event.data
                    )
                }
            )
        }
        // The range 0..2 is inclusive, which gives three attempts; logAttempt skips logging when i
        // is 0.
        for (i in 0..2) {
            try {
                logAttempt(i, config.adType.productId)
                val response = service.purchase(PurchaseRequest.create(config, contextApi))
                return if (response.isSuccessful) {
                    val body = response.body()
                    summary?.report(body?.pricingContext?.toDomain())
                    body?.usdAmount
                } else if (response.code() == 400) {
                    XMediatorLogger.warning(Category.purchase) { currencyErrorMessage(config) }
                    null
                } else {
                    // No success and no purchase validation error detected, trying again
                    continue
                }
            } catch (e: Exception) {
                // The exception is logged and the loop continues; once the third attempt fails,
                // null is returned.
                XMediatorLogger.warning(Category.purchase) { notifyErrorMessage(config, e) }
            }
        }
        return null
    }

    private fun logAttempt(i: Int, productId: String) {
        if (i == 0) return

        XMediatorLogger.debug(Category.purchase) {
            attemptMessage(i, productId)
        }
    }

    private companion object {
        fun currencyErrorMessage(config: AdRequestConfig) =
            "Purchase ${config.adType.productId} currency is not valid."

        fun notifyErrorMessage(config: AdRequestConfig, e: Exception) =
            "Error notifying purchase ${config.adType.productId}: ${e.message}"

        /**
         * i is zero-based, so the second attempt (i = 1) logs "Attempt #2".
         */
        fun attemptMessage(i: Int, productId: String) =
            "Attempt #${i + 1} to notify purchase $productId"
    }
}

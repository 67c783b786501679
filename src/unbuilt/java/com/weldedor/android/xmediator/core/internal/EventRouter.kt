/*
 * Routes each purchase, ad opportunity and app event to its own handler on a coroutine launched in
 * the given scope. Each onEvent call therefore returns without waiting for the handler to finish.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventRouter(
    private val scope: CoroutineScope,
    purchaseTracker: PurchaseTracker,
    private val adOpportunityHandler: AdOpportunityTracker,
    private val appEventHandler: AppEventHandler,
) : EventListener {

    /**
     * The tracker is kept only through its PurchaseListener type, which supplies handlePurchase.
     */
    private val purchaseHandler: PurchaseListener = purchaseTracker

    /**
     * One context element shared by all three launches below.
     */
    private val launcher = ErrorLogger(CoroutineExceptionHandler)

    override fun onEvent(event: PurchaseEvent) {
        scope.launch(launcher) { purchaseHandler.handlePurchase(event) }
    }

    override fun onEvent(event: AdOpportunityEvent) {
        scope.launch(launcher) { adOpportunityHandler.track(event) }
    }

    override fun onEvent(event: AppEvent) {
        scope.launch(launcher) {
            appEventHandler.handle(event)
        }
    }
}

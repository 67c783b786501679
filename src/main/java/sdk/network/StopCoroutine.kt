package sdk.network

import kotlinx.coroutines.cancel

/**
 * Stops the background coroutine of the provided [ServiceController] safely.
 *
 * This class ensures that:
 * 1. The service stop logic ([onStop]) is executed.
 * 2. The coroutine scope of the service is cancelled afterwards, even if stopping fails.
 *
 * @property stopper The [ServiceController] whose service should stop.
 */
internal class StopCoroutine(private val stopper: ServiceController) {

    /**
     * Stops the controller's service and cancels its coroutine scope.
     *
     * This is a suspend function and should be called from a coroutine context.
     */
    suspend operator fun invoke() {
        try {
            stopper.onStop()
        } finally {
            // This runs even if onStop throws; that exception still propagates after the scope is
            // cancelled.
            stopper.scope.cancel()
        }
    }
}

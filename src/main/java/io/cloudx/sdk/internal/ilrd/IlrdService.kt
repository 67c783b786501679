/*
 * Merges the event streams of several ILRD providers into one shared flow and subscribes them as a
 * group. For each provider, subscribe starts a collector that forwards its events, then subscribes
 * the provider, cancelling that collector on failure. unsubscribe asks every provider to stop and
 * only logs failures.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class IlrdService(
    private val providers: Map<IlrdProvider.Platform, IlrdProvider>,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("IlrdService"),
) {

    private val logger = CXLogger.forComponent(TAG)

    /**
     * With no replay or buffer, emit suspends until each current collector of events takes the
     * event, and events sent while nobody collects are dropped.
     */
    private val _events = MutableSharedFlow<IlrdProviderEvent>()
    val events: SharedFlow<IlrdProviderEvent> = _events.asSharedFlow()

    fun subscribe(): CXResult<Unit> {

        var subscribedAny = false

        for (provider in providers.values) {
            // UNDISPATCHED runs the collector at once on this thread up to its first suspension,
            // so collection begins before provider.subscribe() is called.
            val job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                provider.events.collect { event ->
                    _events.emit(event)
                }
            }

            when (val result = provider.subscribe()) {
                is CXResult.Success -> subscribedAny = true
                is CXResult.Failure -> {
                    job.cancel()
                    logger.w(
                        "ILRD provider ${provider.platform} failed to subscribe: " +
                                result.error.formattedMessage
                    )
                }
            }
        }

        // With two providers where one fails, this succeeds; if both fail or the map is empty, it
        // returns a failure.
        return if (subscribedAny) {
            Unit.toSuccess()
        } else {
            CloudXErrorCode.INTERNAL_ERROR.toFailure(
                "All ILRD providers failed to subscribe"
            )
        }
    }

    fun unsubscribe() {

        for (provider in providers.values) {
            val result = provider.unsubscribe()
            if (result is CXResult.Failure) {
                logger.w(
                    "ILRD provider ${provider.platform} failed to unsubscribe: " +
                            result.error.formattedMessage
                )
            }
        }
    }

    companion object {
        private const val TAG = "IlrdService"
    }
}

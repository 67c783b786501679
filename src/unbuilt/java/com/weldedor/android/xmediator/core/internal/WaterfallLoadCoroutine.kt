/*
 * Records one successful network load against its owning WaterfallLoader, under the owner's mutex.
 * If the owner is destroyed, the success goes to the optional extraTimeHelper instead. Otherwise
 * it is passed to the resolver helper, the adapter is removed from the pending adapters, and the
 * waterfall is resolved again.
 */
package com.weldedor.android.xmediator.core.internal

internal class WaterfallLoadCoroutine(
    private val owner: WaterfallLoader,
    private val request: NetworkLoadResult.LoadSuccess,
) {

    suspend fun run() {
        // The lock is held across both the destroyed check and the updates, so no other holder of
        // this mutex can change that state between them.
        owner.mutex.withLock("") {
            if (owner.destroyed) {
                owner.extraTimeHelper?.onNetworkLoadSuccess(request)
            } else {
                // Inside apply, placementId, adSpace, waterfallId and lastLoadSuccess belong to
                // the resolver helper. The rebuilt result is stored in lastLoadSuccess before
                // onLoadSuccess receives it.
                owner.waterfallResolverHelper.apply {
                    onLoadSuccess(
                        NetworkLoadResult.LoadSuccess(
                            request.timestamp,
                            request.loadable,
                            request.loadInfo,
                            // Instances without an origin are marked as coming from the waterfall result
                            if (request.instance.origin == null)
                                AdapterInstance(
                                    adapterConfiguration = request.instance.adapterConfiguration,
                                    origin = LoadOrigin(
                                        placementId,
                                        adSpace,
                                        waterfallId,
                                        OriginType.WATERFALL_RESULT,
                                    ),
                                )
                            else
                                request.instance,
                            request.details,
                        ).also { lastLoadSuccess = it },
                        owner.requestConfig.timeoutMillis(),
                    )
                    // The removal uses the adapter configuration id of the request's instance,
                    // which any rebuilt instance shares.
                    pendingAdapters.remove(request.instance.adapterConfiguration.id)
                }
                // Resolution runs only after the result is recorded and the adapter is no longer
                // pending, so it sees the updated state.
                owner.resolveWaterfall()
            }
        }
    }
}

/*
 * Result of resolving waterfall instances: the state of every instance, plus the details,
 * resolution info and load event of the successful one.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

data class WaterfallInstancesResult(
    val internalInstancesResult: List<InstanceState>,
    val instanceSuccess: InstanceState.AdDetails?,
    val instanceSuccessResolutionInfo: WaterfallInstanceResolutionInfo?,
    val successAdapterResult: AdEvent2.LoadSuccess?,
) {
    /**
     * This is null whenever there is no success load event.
     */
    fun getSuccessLoadable(): Loadable? = successAdapterResult?.loadable
}

/*
 * Pairs an adapter request with the waterfall origin it came from, which may be null.
 */
package com.weldedor.android.xmediator.core.internal

data class WaterfallInstanceResolutionInfo(val adapterConfiguration: AdapterRequest, val origin: WaterfallOrigin?) {
    /**
     * Fields are copied across as they are; the report sub-network becomes the identity's network,
     * and the priority becomes its SDK priority.
     */
    fun toInstance(): AdIdentity = AdIdentity(
        id = adapterConfiguration.id,
        name = adapterConfiguration.name,
        classname = adapterConfiguration.classname,
        mediationKey = adapterConfiguration.mediationKey,
        adapterNetwork = adapterConfiguration.reportSubNetwork,
        ecpm = adapterConfiguration.ecpm,
        notifyParams = adapterConfiguration.notifyParams,
        origin = origin,
        sdkPriority = adapterConfiguration.priority
    )
}

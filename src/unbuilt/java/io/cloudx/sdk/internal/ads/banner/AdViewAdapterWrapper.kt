package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.internal.ads.CXAdapterWrapper
import kotlinx.coroutines.flow.Flow

internal interface AdViewAdapterWrapper : CXAdapterWrapper {
    fun attachToAdViewContainer()

    /**
     * Adapter outcomes reach collectors through this stream rather than callbacks.
     */
    val event: Flow<AdViewAdapterWrapperEvent>
}

/*
 * Defines an adapter wrapper that reports ad identity, placement and revenue data, attaches to a
 * view container, and exposes both its latest error as state and a flow of lifecycle events.
 */
package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.ads.CXAdapterWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal interface AdViewAdapterWrapper : CXAdapterWrapper {
    val adFormat: CloudXAdFormat
    val adUnitId: String
    val networkName: String
    val networkPlacement: String?
    val revenue: Double
    val placement: String?
    val adValues: Map<String, String>
    /**
     * Holds the most recent error, or null; readers can check its current value without
     * collecting.
     */
    val lastErrorEvent: StateFlow<CloudXError?>

    fun attachToAdViewContainer()

    val event: Flow<AdViewAdapterWrapperEvent>
}

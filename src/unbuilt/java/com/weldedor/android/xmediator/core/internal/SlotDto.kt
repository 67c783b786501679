/*
 * Holds one bid slot in its parsed Gson form and converts it to the domain BidSlot.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class SlotDto(
    @SerializedName("bid_id") private val bidID: String,
    @SerializedName("instance_id") private val instanceId: String?,
    @SerializedName("ad_type") private val adType: String,
    @SerializedName("bid_type") private val bidType: String?,
    @SerializedName("partners") private val bidPartners: List<ListenerHolder>?
) {

    fun toBidSlot(): BidSlot = BidSlot(
        adType = AdType.from(adType),
        bidId = bidID,
        bidType = bidType?.let {
            when (it) {
                BidType.MRAID.value -> BidType.MRAID
                BidType.VAST.value -> BidType.VAST
                else -> error("Unknown BidType: $it")
            }
        },
        partners = bidPartners?.map { it.toBidPartner() },
        instanceId = instanceId
    )
}

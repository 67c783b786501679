/*
 * Picks the full-screen Mintegral adapter for a load. A request with a usable bid token goes to a
 * bidder adapter, and any other request goes to a mediation adapter. Each group is then split into
 * rewarded and interstitial.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

internal class CustomAdapterFactory {

    /**
     * The four branches cover every pairing of isRewarded with a token that is or is not usable,
     * so the else branch is never reached. A token that is null or whitespace-only counts as
     * missing and selects a mediation adapter.
     */
    fun createAdapter(loadParams: MintegralLoadParams, isRewarded: Boolean): FullScreenCustomAdapter =
        when {
            isRewarded && loadParams.bidToken.isNullOrBlank() -> RewardedMediationCustomAdapter()
            !isRewarded && loadParams.bidToken.isNullOrBlank() -> InterstitialMediationCustomAdapter()
            isRewarded && loadParams.bidToken.isNullOrBlank().not() -> RewardedBidderCustomAdapter()
            !isRewarded && loadParams.bidToken.isNullOrBlank().not() -> InterstitialBidderCustomAdapter()
            else -> error("Unreachable code")
        }
}

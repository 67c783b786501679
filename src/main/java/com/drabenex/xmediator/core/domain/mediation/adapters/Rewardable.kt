package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.rewarded.RewardListener

/** An ad adapter that rewards the user. Written from its implementation (RewardedAdapter). */
interface Rewardable {
    var rewardListener: RewardListener?
}

package com.drabenex.xmediator.core.domain.rewarded

/** Told when the user of a rewarded ad earns the reward. Written from the adapters' calls. */
interface RewardListener {
    fun onEarnReward()
}

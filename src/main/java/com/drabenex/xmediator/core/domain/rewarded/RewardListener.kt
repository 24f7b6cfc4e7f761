package com.drabenex.xmediator.core.domain.rewarded

/**
 * Notifies about the reward has been earned by the user.
 */
interface RewardListener {
    /**
     * It's called when the user earns the reward after watching the ad.
     */
    fun onEarnReward()
}

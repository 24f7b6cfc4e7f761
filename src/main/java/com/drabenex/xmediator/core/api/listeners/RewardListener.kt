package com.drabenex.xmediator.core.api.listeners

interface RewardListener {
    fun onEarnedReward()
}

/*
 * Lazily supplies the fixed log text for a received onEarnReward callback.
 */
package com.drabenex.xmediator.core.domain.fullscreen

internal object FullscreenFullscreenAdapterRewardListenerOnEarnRewardClosure : () -> String {
    override fun invoke() = "Received rewardListener#onEarnReward"
}

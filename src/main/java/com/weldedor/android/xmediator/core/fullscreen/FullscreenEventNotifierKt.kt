/*
 * Adds the rewarded-only reward event to the notifier, dispatched through the same executor as the
 * other events.
 */
@file:JvmName("FullscreenEventNotifierKt")

package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.api.RewardedAds

internal fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placementId: String) {
    runOnMainThread {
        for (listener in listeners) {
            listener.onEarnedReward(placementId)
        }
    }
}

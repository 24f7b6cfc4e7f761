/*
 * Interstitial adapter extended with a nullable listener for earned-reward notifications.
 */
package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

abstract class RewardedAdapter : InterstitialAdapter() {
  var rewardListener: RewardListener? = null
}

// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener (Google Mobile Ads v20+), which no registry serves.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads v20+), which no registry serves.
// load() works as described in AdLoading.kt, show() as in FullScreenPresenter.kt: the reward is earned when the ad
// is closed with its "Close" button.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenPresenter
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.requestAd

class RewardedAd private constructor(adUnitId: String, val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private val presenter = FullScreenPresenter(adUnitId) { fullScreenContentCallback }

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) =
        presenter.show(activity) { onUserEarnedRewardListener.onUserEarnedReward(RewardItem()) }

    companion object {
        /**
         * This stub ignores the context, which the real load() uses.
         */
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            requestAd(adUnitId, adRequest, loadCallback::onAdFailedToLoad) {
                loadCallback.onAdLoaded(RewardedAd(adUnitId, it))
            }
    }
}

/*
 * Connects a Tappx rewarded video to the mediation's RewardedAdapter contract. onLoad creates a
 * TappxRewardedVideo, attaches the shared listener and requests an ad. The listener turns Tappx
 * callbacks into calls on the base class's loadListener, showListener and rewardListener. isReady,
 * onShowed and onDestroy all act on the one stored instance, so they only have an effect after
 * onLoad and before onDestroy.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideo
import com.tappx.sdk.android.TappxRewardedVideoListener
import java.util.UUID

class TappxRewardedAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context
) : RewardedAdapter() {

    /**
     * A random id per adapter instance, so log lines from several rewarded adapters can be told
     * apart.
     */
    private val tag = "Rewarded |${UUID.randomUUID().short()}|"
    /**
     * Null until onLoad and again after onDestroy; every use goes through safe calls, so those
     * calls do nothing while it is null.
     */
    private var tappxRewardedVideo: TappxRewardedVideo? = null

    /**
     * Each callback forwards through ?., so if the base class has no listener of that kind set,
     * the event is dropped.
     */
    private val listener = object : TappxRewardedVideoListener {
        override fun onRewardedVideoLoaded(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onRewardedVideoLoadFailed(video: TappxRewardedVideo, error: TappxAdError) {
            XMediatorLogger.info(Category.tappx) { "$tag: load fail Code: ${error.ordinal} Message: ${error.name}" }
            // Only the enum name reaches the mediation error; the ordinal is only logged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }

        override fun onRewardedVideoPlaybackFailed(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: show fail" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed());
        }

        override fun onRewardedVideoStart(video: TappxRewardedVideo) {
            // Called when the video starts playing.
            showListener?.onShowed()
        }

        override fun onRewardedVideoClicked(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onRewardedVideoClosed(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        // The reward is reported when playback completes, separately from onRewardedVideoClosed.
        override fun onRewardedVideoCompleted(video: TappxRewardedVideo?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onUserEarnedReward" }
            rewardListener?.onEarnReward()
        }
    }

    override fun isReady(): Boolean {
        return tappxRewardedVideo?.isReady ?: false
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }
        tappxRewardedVideo = TappxRewardedVideo(applicationContext, loadParams.appKey).apply {
            // Auto-show is off, so a loaded ad is only shown when onShowed calls show().
            setAutoShowWhenReady(false)
            setListener(listener)
            loadAd(loadParams.toAdRequest())
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$tag: onShowed" }
        tappxRewardedVideo?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }
        tappxRewardedVideo?.destroy()
        // Clearing the field makes isReady return false and turns later show calls into no-ops.
        tappxRewardedVideo = null
    }
}

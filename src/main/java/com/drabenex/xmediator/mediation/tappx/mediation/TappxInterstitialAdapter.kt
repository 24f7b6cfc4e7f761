/*
 * Wraps a Tappx SDK interstitial in the mediation RewardedAdapter base class, whose loadListener
 * and showListener receive its events. onLoad builds a new SDK interstitial and stores it, and the
 * private listener then forwards load success or failure, show, click and dismiss callbacks.
 * onShowed displays the stored ad and onDestroy releases it; both do nothing when no interstitial
 * is stored.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener
import java.util.UUID

class TappxInterstitialAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context
) : RewardedAdapter() {

    private var tappxInterstitial: TappxInterstitial? = null

    /**
     * Log prefix with a per-instance suffix from a random UUID, so separate interstitials are
     * distinguishable in the logs.
     */
    internal val tag = "Interstitial |${UUID.randomUUID().short()}|"

    /**
     * Returns false before any load and after onDestroy, because the reference is null then;
     * otherwise the SDK object decides.
     */
    override fun isReady() = tappxInterstitial?.isReady ?: false

    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }

        TappxInterstitial(applicationContext, loadParams.appKey)
            .apply {
                // With auto-show off, the ad appears only when onShowed calls show, not as soon as
                // loading finishes.
                setAutoShowWhenReady(false)
                setListener(listener)
                loadAd(loadParams.toAdRequest())
            }.let {
                tappxInterstitial = it
            }
    }

    private val listener = object : TappxInterstitialListener {
        override fun onInterstitialLoaded(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError) {
            XMediatorLogger.warning(Category.tappx) {
                "$tag: load fail Code: ${error.ordinal} Message: ${error.name}"
            }
            // Only the error name reaches the load listener; the ordinal is written to the log
            // alone.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }

        override fun onInterstitialShown(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onInterstitialClicked(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }

    /**
     * The activity argument is not used, because the SDK object displays itself. If no
     * interstitial is stored, nothing happens.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$tag: onShowed" }
        tappxInterstitial?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }
        tappxInterstitial?.destroy()
        // Nulling the reference makes isReady report false and turns later show or destroy calls
        // into no-ops.
        tappxInterstitial = null
    }
}

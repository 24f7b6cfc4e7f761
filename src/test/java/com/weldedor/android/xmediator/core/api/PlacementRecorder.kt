/*
 * Gives the placement API tests a single listener for interstitial, rewarded and banner callbacks,
 * which keeps them as ordered text. It also provides a helper that starts the SDK and blocks until
 * its init callback arrives.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.testing.SdkHost

/** Records the placement API's listener callbacks, in order, as "callback placementId". */
class PlacementRecorder : InterstitialAds.Listener, RewardedAds.Listener, BannerAds.Listener {
    val events = mutableListOf<String>()
    /**
     * LoadResults are kept apart from the text so tests can count loads, as InterstitialAdsTest
     * does to detect the reload.
     */
    val loaded = mutableListOf<LoadResult>()

    override fun onLoaded(placementId: String, loadResult: LoadResult) { loaded += loadResult; events += "loaded $placementId" }
    override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
    override fun onShowed(placementId: String) { events += "showed $placementId" }
    override fun onClicked(placementId: String) { events += "clicked $placementId" }
    override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
    override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
    override fun onEarnedReward(placementId: String) { events += "reward $placementId" }
}

/** Starts the SDK through XMediatorAds.startWith and waits for its init callback. */
fun startAds(activity: Activity): InitResult {
    var result: InitResult? = null
    XMediatorAds.startWith(activity, SdkHost.APP_KEY) { result = it }
    // awaitMain returns only once the callback has set result and throws on timeout, so the !!
    // below cannot fail.
    SdkHost.awaitMain { result != null }
    return result!!
}

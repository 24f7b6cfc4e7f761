// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which no registry serves: the members
// mediation/aps calls. AdRegistration is initialized by getInstance() with a usable app id (not blank).
// A bid (DTBAdRequest.loadAd) answers on the main Looper with a DTBAdResponse whose price point is computed from
// the slot uuid of the requested size, in the forms mediation/aps/conversion reads:
//   banner "m320x50p<slot>" (slot 1..439), interstitial "mFSp<slot>" (1..245), video "mVp<slot>" (1..130),
// where n = the number formed by the uuid's trailing digits (its hashCode if it has none) and
// slot = ((n - 1) mod max) + 1; e.g. uuid "...-150" gives a 320x50 slot 150 ($1.50) or an "mFSp150" ($10.00).
// A blank slot uuid, or no AdRegistration, fails through onFailure. DTBAdView / DTBAdInterstitial render the
// bid info of a won response: a banner creative, or a full-screen ad on the given activity.
package com.amazon.device.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import java.util.UUID
import org.json.JSONObject
import standin.ads.fullScreenAd
import standin.ads.onFirstAttach
import standin.ads.onMain
import standin.ads.renderBanner
import standin.ads.showFullScreen

enum class MRAIDPolicy { AUTO_DETECT }

object AdRegistration {
    private var appId: String? = null
    private var mraidPolicy: MRAIDPolicy? = null
    private var logging = false
    private var testing = false

    fun getInstance(appId: String, context: Context): AdRegistration = apply {
        if (appId.isNotBlank()) this.appId = appId
    }

    fun isInitialized(): Boolean = appId != null

    fun enableLogging(enabled: Boolean) {
        logging = enabled
    }

    fun enableTesting(enabled: Boolean) {
        testing = enabled
    }

    fun setMRAIDPolicy(policy: MRAIDPolicy) {
        mraidPolicy = policy
    }
}

open class DTBAdSize(internal val width: Int, internal val height: Int, internal val slotUUID: String) {
    private var pubSettings: JSONObject? = null

    fun setPubSettings(pubSettings: JSONObject) {
        this.pubSettings = pubSettings
    }

    class DTBInterstitialAdSize(slotUUID: String) : DTBAdSize(0, 0, slotUUID)

    class DTBVideo(width: Int, height: Int, slotUUID: String) : DTBAdSize(width, height, slotUUID)
}

class AdError(val code: ErrorCode, val message: String) {
    enum class ErrorCode { REQUEST_ERROR, INTERNAL_ERROR }
}

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

class DTBAdRequest {
    private var size: DTBAdSize? = null

    fun setSizes(vararg sizes: DTBAdSize) {
        size = sizes.firstOrNull()
    }

    fun loadAd(callback: DTBAdCallback) = onMain {
        val size = size
        when {
            !AdRegistration.isInitialized() ->
                callback.onFailure(AdError(AdError.ErrorCode.INTERNAL_ERROR, "AdRegistration is not initialized"))
            size == null || size.slotUUID.isBlank() ->
                callback.onFailure(AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot uuid in the request"))
            else -> callback.onSuccess(DTBAdResponse(size))
        }
    }
}

class DTBAdResponse internal constructor(internal val size: DTBAdSize) {
    val bidId: String = UUID.randomUUID().toString()

    internal val pricePoint: String = run {
        val (prefix, slots) = when (size) {
            is DTBAdSize.DTBVideo -> "mVp" to 130L
            is DTBAdSize.DTBInterstitialAdSize -> "mFSp" to 245L
            else -> "m320x50p" to 439L
        }
        val n = size.slotUUID.takeLastWhile { it.isDigit() }.takeLast(9).toLongOrNull() ?: size.slotUUID.hashCode().toLong()
        prefix + (Math.floorMod(n - 1, slots) + 1)
    }

    val defaultDisplayAdsRequestCustomParams: Map<String, List<String>>
        get() = mapOf("amzn_b" to listOf(bidId), "amznslots" to listOf(pricePoint))

    val defaultVideoAdsRequestCustomParams: Map<String, String>
        get() = mapOf("amzn_b" to bidId, "amznslots" to pricePoint)
}

object SDKUtilities {
    fun getPricePoint(response: DTBAdResponse): String? = response.pricePoint

    fun getBidInfo(response: DTBAdResponse): String = JSONObject()
        .put("bidId", response.bidId)
        .put("pricePoint", response.pricePoint)
        .put("width", response.size.width)
        .put("height", response.size.height)
        .put("video", response.size is DTBAdSize.DTBVideo)
        .toString()
}

/** Bid info as rendered: null when [bidInfo] is not one SDKUtilities.getBidInfo made. */
private fun parseBidInfo(bidInfo: String): JSONObject? =
    runCatching { JSONObject(bidInfo) }.getOrNull()?.takeIf { it.optString("bidId").isNotBlank() }

interface DTBAdBannerListener {
    fun onAdLoaded(view: View)
    fun onAdFailed(view: View)
    fun onAdClicked(view: View)
    fun onAdOpen(view: View)
    fun onAdClosed(view: View)
    fun onImpressionFired(view: View)
    fun onAdLeftApplication(view: View)
}

interface DTBAdInterstitialListener : DTBAdBannerListener {
    fun onVideoCompleted(view: View)
}

class DTBAdView(context: Context, private val listener: DTBAdBannerListener) : FrameLayout(context) {
    fun fetchAd(bidInfo: String) = onMain {
        val bid = parseBidInfo(bidInfo) ?: return@onMain listener.onAdFailed(this)
        renderBanner(this, "Amazon ad ${bid.getString("pricePoint")}", bid.getInt("width"), bid.getInt("height")) {
            listener.onAdClicked(this)
        }
        listener.onAdLoaded(this)
        onFirstAttach(this) { listener.onImpressionFired(this) }
    }
}

class DTBAdInterstitial(private val activity: Activity, private val listener: DTBAdInterstitialListener) {
    private var screen: View? = null
    private var shown = false

    fun fetchAd(bidInfo: String) = onMain {
        val bid = parseBidInfo(bidInfo) ?: return@onMain listener.onAdFailed(View(activity))
        lateinit var screen: View
        screen = fullScreenAd(activity, "Amazon ad ${bid.getString("pricePoint")}", { listener.onAdClicked(screen) }) {
            if (bid.getBoolean("video")) listener.onVideoCompleted(screen)
            listener.onAdClosed(screen)
        }
        this.screen = screen
        listener.onAdLoaded(screen)
    }

    /** Throws IllegalStateException when nothing was fetched or the ad was already shown. */
    fun show() {
        val screen = screen
        if (screen == null || shown) throw IllegalStateException("APS interstitial not ready to show")
        shown = true
        activity.showFullScreen(screen)
        listener.onAdOpen(screen)
        listener.onImpressionFired(screen)
    }
}

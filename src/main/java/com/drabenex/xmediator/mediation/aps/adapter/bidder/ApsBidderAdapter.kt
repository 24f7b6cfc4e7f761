/*
 * Base for APS client-side bidders, which turns one DTBAdRequest into a BidderAdapterResponse.
 * getBids suspends through wrapCallback until the SDK calls the DTBAdCallback, which resumes the
 * continuation once with either an error or a bid. Subclasses provide the ad size, the keywords,
 * the custom targeting and the mapping from price point to CPM. The base class adds consent
 * handling, the fallback bid type and the packing of the response.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.toAdm

import java.math.BigDecimal
import kotlin.coroutines.coroutineContext

import org.json.JSONException
import org.json.JSONObject

internal abstract class ApsBidderAdapter constructor(
    protected val bid: BidSlot,
    private val consent: ConsentConfiguration,
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // isChildDirected is nullable. Only an explicit true is refused, and null or false
        // continue to the request.
        if (consent.isChildDirected == true) {
            return error(
                AdapterLoadError.RequestFailed(
                    adapterCode = 100200,
                    errorName = "coppa_not_supported",
                    reason = "Is child directed set to true but not supported by the network",
                )
            )
        }

        // Suspends the coroutine until one of the callbacks below resumes the SafeContinuation.
        return wrapCallback(coroutineContext) { safeContinuation ->
            val dtbAdRequest = DTBAdRequest()
            // The consent settings are attached to the ad size before it is passed to the request.
            val dtbAdSize = getDtbAdSizeByFormat().also {
                it.setConsentConfiguration(consent)
            }
            dtbAdRequest.setSizes(dtbAdSize)
            // The bid type is fixed when the request starts. A slot without one uses the format's
            // defaultBidType.
            dtbAdRequest.loadAd(dtbAdCallback(safeContinuation, bid.bidType ?: defaultBidType))
        }
    }

    private fun dtbAdCallback(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
        type: BidType,
    ) = object : DTBAdCallback {
        override fun onFailure(adError: AdError) {
            XMediatorLogger.warning(Category.aps) { "Bidding: error ${adError.message}" }
            // The SDK's error code is reported by its enum ordinal and name.
            safeContinuation.resume(
                error(
                    AdapterLoadError.RequestFailed(
                        adapterCode = adError.code.ordinal,
                        errorName = adError.code.name,
                        reason = adError.message,
                    )
                )
            )
        }

        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            // A null price point does not fail the bid. The ecpm becomes null and serverParams
            // becomes empty, while the response is still returned.
            val hashcode = SDKUtilities.getPricePoint(dtbAdResponse)
            if (hashcode == null) {
                XMediatorLogger.warning(Category.aps) { "Hashcode was null for BidId: ${dtbAdResponse.bidId}" }
            }

            val keywords = getKeywords(dtbAdResponse)
            val extras = customTargeting(dtbAdResponse)
            safeContinuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = hashcode?.let { pricePointToCpm(it) }?.toFloat(),
                        localParams = mapOf(
                            "keywords" to keywords,
                            "dtb_ad_response" to dtbAdResponse,
                            "custom_targeting" to extras + toAdm(extras)
                        ),
                        serverParams = hashcode?.let {
                            mapOf("hashed_ecpm" to hashcode)
                        }.orEmpty(),
                        type = type,
                    )
                )
            )
        }
    }

    // The type of a bid whose slot gives none, as the format tags it in its keywords
    protected open val defaultBidType = BidType.MRAID

    abstract fun getDtbAdSizeByFormat(): DTBAdSize

    abstract fun getKeywords(dtbAdResponse: DTBAdResponse): String

    // The eCPM that the price point of this format's response stands for
    abstract fun pricePointToCpm(pricePoint: String): BigDecimal?

    abstract fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String>

    /**
     * A null doNotSell leaves the size's pub settings unset, so no privacy string is sent at all.
     */
    private fun DTBAdSize.setConsentConfiguration(consentConfiguration: ConsentConfiguration) {
        val doNotSell = consentConfiguration.doNotSell
        if (doNotSell != null) {
            setPubSettings(createPrivacyObject(doNotSell))
        }
    }

    private fun createPrivacyObject(doNotSell: Boolean): JSONObject {
        val privacyObject = JSONObject()
        try {
            // IAB US Privacy string: version 1, with the opt-out-of-sale field set to Y or N and
            // the other two fields left as dashes.
            privacyObject.put("us_privacy", if (doNotSell) "1-Y-" else "1-N-")
        } catch (e: JSONException) {
            XMediatorLogger.error(Category.aps) { "Failed to create privacy json object: ${e.message}" }
        }
        // If put throws, the error is logged and an empty object is still returned and set as the
        // pub settings.
        return privacyObject
    }
}

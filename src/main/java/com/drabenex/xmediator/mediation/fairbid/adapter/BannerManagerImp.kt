/*
 * Adapts the banner SDK's listener to AdManager's dispatch methods and remembers the latest
 * impression data for each placement. init() hands internalListener to Banner, so no banner event
 * is forwarded before it runs. A banner being shown is reported as availability through
 * doOnAvailable, errors as unavailability and clicks as clicks. Load and request-start events are
 * only logged, and nothing here calls doOnShow, doOnHide, doOnShowFailure or doOnCompletion.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener

import java.util.concurrent.ConcurrentHashMap

/**
 * Class responsible for managing Banner format. Each instance has a tag that register the logs.
 * When listeners are triggered, they're distributed to the mediation listener and bidding listener.
 */
open class BannerManagerImp : AdManager() {

    override val tag = "BannerManager"
    /**
     * Holds the impression data from the most recent onShow for each placement; every show
     * overwrites the previous entry, and entries are not removed here.
     */
    private val impressionDataMap = ConcurrentHashMap<String, ImpressionData>()

    override fun init() {
        Banner.setBannerListener(internalListener)
    }

    private val internalListener = object : BannerListener {
        override fun onRequestStart(placementId: String, requestId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onRequestStart placementId: $placementId requestId: $requestId" }
        }

        override fun onLoad(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onLoad placementId: $placementId" }
        }

        override fun onError(placementId: String, error: BannerError) {
            doOnUnavailable(placementId)
        }

        override fun onShow(placementId: String, impressionData: ImpressionData) {
            // The data is stored before dispatch, so getLastImpressionData already returns this
            // impression while listeners handle onAvailable.
            impressionDataMap[placementId] = impressionData
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId impressionData: $impressionData" }
            doOnAvailable(placementId, impressionData)
        }

        override fun onClick(placementId: String) {
            doOnClick(placementId)
        }
    }

    /**
     * Falls back to the placeholder below instead of null, so callers always get a value. A
     * placement that has never shown yields netPayout 0.0, placementType BANNER and priceAccuracy
     * UNDISCLOSED.
     */
    fun getLastImpressionData(placementId: String): ImpressionData {
        return impressionDataMap[placementId] ?: notFoundDataImpression
    }

    // Returned when no impression has been recorded for the placement yet
    private val notFoundDataImpression: ImpressionData = object : ImpressionData {
        override val advertiserDomain: String? = null
        override val campaignId: String? = null
        override val countryCode: String? = null
        override val creativeId: String? = null
        override val currency: String = ""
        override val demandSource: String? = null
        override val impressionDepth: Int = 0
        override val impressionId: String = ""
        override val requestId: String = ""
        override val netPayout: Double = 0.0
        override val networkInstanceId: String? = null
        override val placementType: PlacementType = PlacementType.BANNER
        override val priceAccuracy: ImpressionData.PriceAccuracy = ImpressionData.PriceAccuracy.UNDISCLOSED
        override val renderingSdk: String? = null
        override val renderingSdkVersion: String? = null
        override val variantId: String? = null
        override val jsonString: String = ""
    }
}

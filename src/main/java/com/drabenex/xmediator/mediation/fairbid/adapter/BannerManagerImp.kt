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
            impressionDataMap[placementId] = impressionData
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId impressionData: $impressionData" }
            doOnAvailable(placementId, impressionData)
        }

        override fun onClick(placementId: String) {
            doOnClick(placementId)
        }
    }

    fun getLastImpressionData(placementId: String): ImpressionData {
        return impressionDataMap[placementId] ?: notFoundDataImpression
    }

    // Returned when no impression has been recorded for the placement yet
    private val notFoundDataImpression: ImpressionData = object : ImpressionData {
        override fun getAdvertiserDomain(): String? = null
        override fun getCampaignId(): String? = null
        override fun getCountryCode(): String? = null
        override fun getCreativeId(): String? = null
        override fun getCurrency(): String? = null
        override fun getDemandSource(): String? = null
        override fun getImpressionDepth(): Int = 0
        override fun getImpressionId(): String? = null
        override fun getRequestId(): String? = null
        override fun getNetPayout(): Double = 0.0
        override fun getNetworkInstanceId(): String? = null
        override fun getPlacementType(): PlacementType = PlacementType.BANNER
        override fun getPriceAccuracy(): ImpressionData.PriceAccuracy = ImpressionData.PriceAccuracy.UNDISCLOSED
        override fun getRenderingSdk(): String? = null
        override fun getRenderingSdkVersion(): String? = null
        override fun getVariantId(): String? = null
        override fun getJsonString(): String? = null
    }
}

/*
 * Adapts an APS bid slot to banner requests. The ad size comes from the banner dimensions and the
 * slot's bid ID, and price points become CPM through the banner tag-to-slot and slot-to-CPM
 * conversions. The response's display custom parameters become either a keyword string or a flat
 * targeting map, and each output is tagged with amzn_format.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.aps.conversion.bannerSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.bannerTagToSlot
import java.math.BigDecimal
import java.util.Locale

internal class ApsBidderBannerAdapter(
    bid: BidSlot,
    private val bannerSize: BannerSize,
    consent: ConsentConfiguration
) :
    ApsBidderAdapter(bid, consent) {

    override fun getDtbAdSizeByFormat(): DTBAdSize {
        return DTBAdSize(bannerSize.width, bannerSize.height, bid.bidID)
    }

    /**
     * Yields null when either conversion step yields null.
     */
    override fun pricePointToCpm(pricePoint: String): BigDecimal? = pricePoint.bannerTagToSlot()?.bannerSlotToCpm()

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String {
        return TargetingParser().let { targetingParser ->
            targetingParser.toKeywords(
                dtbAdResponse.defaultDisplayAdsRequestCustomParams + mapOf(
                    "amzn_format" to listOf(
                        bidType()
                    )
                )
            )
        }
    }

    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        // Added last, so this amzn_format value replaces any same-named key from the response.
        return mapToCustomParams(dtbAdResponse) + mapOf("amzn_format" to bidType())
    }

    private fun bidType(): String {
        // For example, BidType.VAST gives "vast", and a null type falls back to "mraid".
        return bid.bidType?.name?.lowercase(Locale.US) ?: "mraid"
    }

    /**
     * Keeps only the first value of each list and drops missing or blank ones: ["a","b"] gives
     * "a", while [] gives "" and its key is removed.
     */
    private fun mapToCustomParams(dtbAdResponse: DTBAdResponse) =
        dtbAdResponse.defaultDisplayAdsRequestCustomParams.mapValues { it.value.firstOrNull().orEmpty() }
            .filter { it.value.isNotBlank() }
}

/*
 * Adapts an APS bid slot to interstitial requests in the same way as the banner adapter. The ad
 * size is an interstitial size keyed only by the slot's bid ID, and price points convert through
 * the interstitial tag-to-slot and slot-to-CPM conversions. Display custom parameters are
 * flattened into keywords or a targeting map tagged with amzn_format.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.aps.conversion.interstitialSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.interstitialTagToSlot
import java.math.BigDecimal
import java.util.Locale

internal class ApsBidderInterstitialAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration
) :
    ApsBidderAdapter(bid, consent) {

    override fun getDtbAdSizeByFormat(): DTBAdSize.DTBInterstitialAdSize {
        return DTBAdSize.DTBInterstitialAdSize(bid.bidID)
    }

    override fun pricePointToCpm(pricePoint: String): BigDecimal? = pricePoint.interstitialTagToSlot()?.interstitialSlotToCpm()

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String {
        // Map plus lets the added amzn_format list override any amzn_format entry from the
        // response before the parser turns the map into keywords.
        return TargetingParser().let { targetingParser ->
            targetingParser.toKeywords(
                dtbAdResponse.defaultDisplayAdsRequestCustomParams + mapOf(
                    "amzn_format" to listOf(bidTypeAsString)
                )
            )
        }
    }

    /**
     * Recomputed on each read: the bid type's name lowercased under Locale.US, or "mraid" when the
     * type is null.
     */
    private val bidTypeAsString: String
        get() = bid.bidType?.name?.lowercase(Locale.US) ?: "mraid"

    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return mapToCustomParams(dtbAdResponse) + mapOf("amzn_format" to bidTypeAsString)
    }

    private fun mapToCustomParams(dtbAdResponse: DTBAdResponse) =
        dtbAdResponse.defaultDisplayAdsRequestCustomParams.mapValues { it.value.firstOrNull().orEmpty() }
            .filter { it.value.isNotBlank() }
}

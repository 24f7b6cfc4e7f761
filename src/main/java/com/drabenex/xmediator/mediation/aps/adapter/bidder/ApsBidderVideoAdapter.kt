/*
 * Adapts an APS bid slot to video requests. The ad size is a fixed 640x390 DTB video size keyed by
 * the slot's bid ID, and price points convert through the video tag-to-slot and slot-to-CPM
 * conversions. The response's video custom parameters get amzn_format=vast and have amznslots
 * renamed to amznslots_vid before they become keywords or targeting.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.mediation.aps.conversion.videoSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.videoTagToSlot
import java.math.BigDecimal
import java.util.HashMap

internal class ApsBidderVideoAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration
) :
    ApsBidderAdapter(bid, consent) {

    override val defaultBidType = BidType.VAST

    override fun getDtbAdSizeByFormat(): DTBAdSize {
        return DTBAdSize.DTBVideo(
            DTBVideoSize.WIDTH,
            DTBVideoSize.HEIGHT,
            bid.bidID
        )
    }

    override fun pricePointToCpm(pricePoint: String): BigDecimal? = pricePoint.videoTagToSlot()?.videoSlotToCpm()

    override fun getKeywords(dtbAdResponse: DTBAdResponse): String {
        // The format here is fixed to "vast" rather than read from the slot's bid type.
        val keywords = dtbAdResponse.defaultVideoAdsRequestCustomParams + mapOf(
            "amzn_format" to "vast"
        )
        return TargetingParser().toKeywords(keywords.renameKey("amznslots", "amznslots_vid"))
    }

    override fun customTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return (dtbAdResponse.defaultVideoAdsRequestCustomParams + mapOf(
            "amzn_format" to "vast"
        )).renameKey("amznslots", "amznslots_vid")
    }
}

/**
 * Works on a HashMap copy, so the receiver is left unchanged. When previous is absent nothing is
 * added, and an existing next key is overwritten.
 */
private fun Map<String, String>.renameKey(previous: String, next: String) =
    HashMap(this).apply {
        remove(previous)?.let {
            put(next, it)
        }
    }

/*
 * Converts a load request's untyped parameter map into typed banner or fullscreen parameters, and
 * derives reporting values from a partner id. The two parsers read the same two keys and differ
 * only in the ad type they cast the cached ad to. The extensions below build a winner-and-auction
 * map and look up the bid partner's name.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.LocalParamsKey
import com.drabenex.xmediator.mediation.helium.utils.helium

internal object ParamParser {
    /**
     * The load fails if the placement id is absent, not a String or blank (for example " "). It
     * also fails if the cached ad is of another type, since as? then yields null. Consent never
     * causes a failure.
     */
    fun toFullscreenParams(params: Map<String, Any>): Either<AdapterLoadError, FullscreenParams> {
        val placementId = params[LocalParamsKey.PLACEMENT_ID] as? String
        val ad = params[LocalParamsKey.CACHE_AD] as? ChartboostMediationFullscreenAd
        val consent = Consent.createFrom(params)
        return if (placementId.isNullOrBlank() || ad == null) {
            // Logs the whole map so the missing or mistyped entry can be seen.
            XMediatorLogger.error(Category.helium) { "Invalid fullscreen params: $params" }
            error(AdapterLoadError.InvalidConfiguration)
        } else success(FullscreenParams(placementId, ad, consent))
    }

    fun toBannerParams(params: Map<String, Any>): Either<AdapterLoadError, BannerParams> {
        val placementId = params[LocalParamsKey.PLACEMENT_ID] as? String
        val ad = params[LocalParamsKey.CACHE_AD] as? HeliumBannerAd
        val consent = Consent.createFrom(params)
        return if (placementId.isNullOrBlank() || ad == null) {
            XMediatorLogger.error(Category.helium) { "Invalid banner params: $params" }
            error(AdapterLoadError.InvalidConfiguration)
        } else success(BannerParams(placementId, ad, consent))
    }
}

const val WINNER_PARTNER_ID_KEY = "winner_partner_id"
const val AUCTION_ID_KEY = "auction_id"

/**
 * Keeps only the partner id, under a new key, plus the auction id: {partner_id=p7} with loadId L1
 * gives {winner_partner_id=p7, auction_id=L1}. Without partner_id the winner is "unknown", and a
 * null loadId leaves out auction_id.
 */
internal fun Map<String, String>.toServerParams(loadId: String?): Map<String, String> {
        val partnerId = this["partner_id"]
        val data = mutableMapOf(WINNER_PARTNER_ID_KEY to (partnerId ?: "unknown"))
        if (loadId != null) {
            data[AUCTION_ID_KEY] = loadId
        }
        return data
    }

// Name of the bid partner whose id matches this map's partner id, if any.
internal fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? =
    bidderConfiguration.bidSlot.bidPartners
        ?.firstOrNull { it.id == this["partner_id"] ?: "" }
        ?.name

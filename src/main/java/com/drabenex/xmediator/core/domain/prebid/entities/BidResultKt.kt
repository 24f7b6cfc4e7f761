/*
 * Converts a BidResult into the public PrebiddingResults. Each bid becomes a SuccessResult or a
 * FailureResult, depending on whether its Either holds a bid or an error. Extras are filled only
 * when XMediatorToggles.isPopulateExtrasEnabled is set; otherwise every result gets an empty map.
 */
@file:JvmName("BidResultKt")

package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebidResult.FailureResult
import com.drabenex.xmediator.core.api.entities.PrebidResult.SuccessResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Output order is fixed: all client results in their input order, then all server results. Empty
 * input lists yield an empty list.
 */
fun BidResult.toPrebiddingResult(): PrebiddingResults = PrebiddingResults(
    mutableListOf<PrebidResult>().apply {
        addAll(clientBidResults.map {
            val result = it.value
            // Client results use the slot's bid ID as bidId and report the bid's eCPM on success,
            // which may itself be null.
            when (result) {
                is Either.Error -> FailureResult(
                    bidderName = it.configuration.bidderName,
                    bidId = it.configuration.bidSlot.bidID,
                    latency = it.latency.toKotlinDuration(),
                    extras = it.configuration.bidSlot.getFormatTypeAsMap(),
                    error = result.error
                )

                is Either.Success -> SuccessResult(
                    bidderName = it.configuration.bidderName,
                    bidId = it.configuration.bidSlot.bidID,
                    latency = it.latency.toKotlinDuration(),
                    extras = it.configuration.bidSlot.getFormatTypeAsMap(),
                    bidEcpm = result.value.ecpm
                )
            }
        })
        addAll(serverBidResults.map {
            val result = it.value
            // Server extras do not depend on any slot: with the toggle on, each result gets
            // {"ad_type": "server"}.
            val extras = mapOf("ad_type" to "server").takeIf { XMediatorToggles.isPopulateExtrasEnabled } ?: emptyMap()
            // Server successes carry no eCPM, so bidEcpm is null, and bidId comes from the
            // configuration's bidderId.
            when (result) {
                is Either.Error -> FailureResult(
                    bidderName = it.configuration.bidderName,
                    bidId = it.configuration.bidderId,
                    latency = it.latency.toKotlinDuration(),
                    extras = extras,
                    error = result.error
                )

                is Either.Success -> SuccessResult(
                    bidderName = it.configuration.bidderName,
                    bidId = it.configuration.bidderId,
                    latency = it.latency.toKotlinDuration(),
                    extras = extras,
                    bidEcpm = null
                )
            }
        })
    }
)

/**
 * Maps the slot's ad type to a short label. For example, an INTERSTITIAL slot with VAST bid type
 * gives {"ad_type": "int_vid"}. Unlisted ad types fall back to "server", and a disabled toggle
 * gives an empty map.
 */
fun BidSlot.getFormatTypeAsMap(): Map<String, String> =
    (when (adType) {
        AdType.REWARDED -> "vid"
        AdType.INTERSTITIAL ->
            if (bidType == BidType.VAST) "int_vid"
            else "int"

        AdType.BANNER -> "ban"
        else -> "server"
    }).takeIf { XMediatorToggles.isPopulateExtrasEnabled }
        ?.let { mapOf("ad_type" to it) } ?: emptyMap()

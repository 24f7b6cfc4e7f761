/*
 * Gets one Criteo bid for the ad unit it was built with. It takes the Criteo singleton, passes the
 * do-not-sell choice, suspends until loadBid answers and maps a missing bid to a "no_bid" error.
 * Otherwise it returns the price as eCPM and the Criteo targeting, with encoded URL and ad markup
 * entries added, as device-only local params.
 */
package com.drabenex.xmediator.mediation.criteo.adapter

import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdUnit
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.criteo.utils.addEncodedUrl
import com.drabenex.xmediator.mediation.criteo.utils.criteo
import com.drabenex.xmediator.mediation.criteo.utils.toAdm
import kotlin.coroutines.coroutineContext

internal class CriteoBidderAdapter(
    private val adUnit: AdUnit,
    private val consent: ConsentConfiguration,
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        val criteo = try {
            Criteo.getInstance()
        } catch (exception: IllegalStateException) {
            // This exception from getInstance is taken to mean the Criteo SDK is not initialized.
            return error(AdapterLoadError.Initialization)
        }
        // A null choice leaves Criteo's current opt-out setting untouched.
        consent.doNotSell?.let { criteo.setUsPrivacyOptOut(it) }

        // Suspends until Criteo calls back. There is no timeout here.
        val bid = wrapCallback(coroutineContext) { continuation: SafeContinuation<Bid?> ->
            criteo.loadBid(adUnit) { continuation.resume(it) }
        }
        // A null bid from the callback means Criteo had nothing to offer for this unit.
        if (bid == null) {
            XMediatorLogger.info(Category.criteo) { "No bid for ad unit ${adUnit.adUnitId}" }
            return error(AdapterLoadError.RequestFailed(errorName = "no_bid"))
        }

        // The bid's targeting, as Criteo writes it, for the network that renders the won bid
        val targeting = HashMap<String, String>().also { criteo.enrichAdObjectWithBid(it, bid) }.addEncodedUrl()
        XMediatorLogger.info(Category.criteo) { "Bid for ad unit ${adUnit.adUnitId}: ${bid.price}" }
        return success(
            BidderAdapterResponse(
                ecpm = bid.price.toFloat(),
                localParams = mapOf("custom_targeting" to targeting + targeting.toAdm()),
            )
        )
    }
}

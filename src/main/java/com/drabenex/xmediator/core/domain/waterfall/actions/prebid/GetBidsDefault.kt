/*
 * Gathers prebid bids for one placement by splitting the session's configured partners into
 * client-side and server-side groups and sending each group to its own resolver. Both resolvers
 * are built once per instance and reused on every call. Each invoke call runs the two resolutions
 * concurrently inside one coroutineScope, so a failure in either cancels the other. The two result
 * sets are then combined into a single BidResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The constructor is private, so instances are made only through create.
 */
internal class GetBidsDefault private constructor(
    private val placementId: String,
    private val configuration: SessionParamsRepository,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) : GetBids {

    /**
     * Gets the client-side partners selected in invoke, along with the placement, consent and
     * session data it needs.
     */
    private val clientBidResolver = ClientBidResolver(
        placementId,
        cachingMediationNetworkWrapperProvider,
        bidderAdapterFactory,
        configuration,
        cmpEnrichedConsentRepository,
        timeProvider,
        application,
        activityWeakReference,
        uuid,
    )
    /**
     * Gets only the SERVER_BIDDING partners and takes no placement id or session repository.
     */
    private val serverBidResolver = ServerBidResolver(
        cachingMediationNetworkWrapperProvider,
        timeProvider,
        application,
        activityWeakReference,
        uuid,
        serverBidderAdapterFactory,
    )

    companion object {
        fun create(
            placementId: String,
            configuration: SessionParamsRepository,
            bidderAdapterFactory: BidderAdapterFactory,
            serverBidderAdapterFactory: ServerBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
            timeProvider: TimeProvider,
            application: Application,
            activityWeakReference: WeakReference<Activity>,
            uuid: String,
        ): GetBidsDefault = GetBidsDefault(
            placementId,
            configuration,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository,
            timeProvider,
            application,
            activityWeakReference,
            uuid,
        )
    }

    /**
     * Client and server resolution start together. The result is returned only after both finish.
     * An exception in either branch cancels the sibling and propagates out of coroutineScope.
     */
    override suspend operator fun invoke(): BidResult = coroutineScope {
        // The log lists getBiddingPartners(), while the selection below filters
        // configuration.partners by mode.
        XMediatorLogger.info(Category.prebid) {
            "($uuid) Bidding instances " +
                configuration.getBiddingPartners().joinToString(separator = ",", prefix = "[", postfix = "]") { it.name }
        }

        val clientBidResults = async {
            // Keeps CLIENT_BIDDING and CLIENT_AGGREGATOR partners and drops every other mode.
            val biddingPartners = configuration.partners
                .filter(::filterBiddingPartner)

            // Partners without a bid config are logged and skipped
            val clientPartners = biddingPartners
                .filter {
                    // The run block logs and returns false, so the warning fires only when
                    // bidConfig is null. The later !! therefore cannot see a null. A partner whose
                    // bidConfig lacks placementId is dropped without a warning; for example, a
                    // config keyed only by "p1" is dropped when placementId is "p2".
                    it.bidConfig != null || run {
                        XMediatorLogger.warning(Category.prebid) { "No bidConfig found for client bidder: ${it.name}" }
                        false
                    }
                }.filter { it.bidConfig!!.containsKey(placementId) }

            clientBidResolver(clientPartners)
        }
        val serverBidResults = async {
            // Server partners are chosen by mode alone, with no bidConfig or placement check.
            serverBidResolver(configuration.partners.filter { it.mode == PartnerMode.SERVER_BIDDING })
        }

        // Awaiting server then client does not serialize the work, because both deferreds were
        // already started.
        BidResult(
            serverBidResults = serverBidResults.await(),
            clientBidResults = clientBidResults.await(),
        )
    }

    private fun filterBiddingPartner(it: Partner): Boolean =
        it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.CLIENT_AGGREGATOR
}

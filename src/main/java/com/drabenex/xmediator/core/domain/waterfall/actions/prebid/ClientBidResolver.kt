/*
 * Gathers client-side bids from partner networks for one placement. invoke hands the partner list
 * to a closure run inside coroutineScope. filterPartnerBidder keeps only the partners configured
 * for this placement. getClientBidResultWithTimeout bounds getClientBidResult and swaps in a
 * prebuilt timeout result when time runs out. getClientBidResult creates the adapter with the
 * current consent, asks it for bids, measures latency and maps the outcome through getClientBid
 * into a ClientBidResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class ClientBidResolver(
    internal val placementId: String,
    internal val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    internal val configuration: SessionParamsRepository,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    internal val timeProvider: TimeProvider,
    internal val application: Application,
    internal val activityWeakReference: WeakReference<Activity>,
    internal val uuid: String,
) {

    /**
     * Returns once every child coroutine started in the scope completes. A child failing cancels
     * the others.
     */
    suspend operator fun invoke(partners: List<Partner>): List<ClientBidResult> =
        coroutineScope(ClientBidResolverGetClientsBiddersClosure2(partners, this))

    /**
     * A partner with a null bidConfig is excluded.
     */
    internal fun filterPartnerBidder(partner: Partner): Boolean =
        partner.bidConfig?.containsKey(placementId) == true

    /**
     * timeout() is evaluated once, when the call starts. A null from withTimeoutOrNull means the
     * time ran out, and the caller-built timeoutResult (for example from createTimeoutBidResult)
     * is returned instead.
     */
    internal suspend fun getClientBidResultWithTimeout(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        partner: Partner,
        initTime: Long,
        timeoutResult: ClientBidResult,
        timeout: () -> Long,
    ): ClientBidResult =
        withTimeoutOrNull(
            timeout(),
            ClientBidResolverGetClientBidResultWithTimeoutClosure2(this, clientBidderNetwork, bidSlot, partner, initTime)
        ) ?: timeoutResult

    // The latency reported for a bid includes the time the network took to initialize
    internal suspend fun getClientBidResult(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        partner: Partner,
        initTime: Long,
    ): ClientBidResult {
        // Taken before the consent read and the adapter creation, so the latency covers both as
        // well as getBids.
        val start = timeProvider.nowInMilliseconds()
        // Consent is read again on every call, so each bid request uses the current state.
        val consent = ConsentConfiguration.from(cmpEnrichedConsentRepository.get())
        val bidNetworkResult = when (val bidderAdapterResult = bidderAdapterFactory.create(clientBidderNetwork, bidSlot, consent)) {
            is Either.Error -> {
                XMediatorLogger.warning(
                    Category.prebid,
                    ClientBidResolverGetClientBidResultClosure6(this, partner, bidderAdapterResult)
                )
                // The creation error becomes the bid outcome, so both failure paths go through the
                // same mapping in getClientBid.
                error(bidderAdapterResult.error)
            }
            is Either.Success -> bidderAdapterResult.value.getBids()
        }
        // Worked example: start 1_000, end 1_300 and initTime 200 give 300 + 200 = 500 ms.
        val latency = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start + initTime)
        return ClientBidResult(
            ClientBidConfiguration(partner.id, partner.name, bidSlot),
            getClientBid(partner, bidNetworkResult),
            latency,
        )
    }

    // Local params stay on the device; the waterfall instance brings their id back to the adapter
    private fun getClientBid(
        partner: Partner,
        bidNetworkResult: Either<AdapterLoadError, BidderAdapterResponse>
    ): Either<InstanceError, ClientBid> = when (bidNetworkResult) {
        is Either.Success -> {
            XMediatorLogger.info(Category.prebid, ClientBidResolverGetPrebidClosure(this, partner, bidNetworkResult))
            val response = bidNetworkResult.value
            // The entries returned by store are added after serverParams, so on a key clash they
            // replace the server value.
            success(ClientBid(response.ecpm, response.serverParams + LocalParamsPrebidRepository.store(response.localParams)))
        }
        is Either.Error -> {
            // The adapter-level AdapterLoadError is turned into the InstanceError that ClientBid
            // results carry.
            val instanceError = bidNetworkResult.error.toInstanceError()
            XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) ${partner.name}: Failure with error $instanceError" }
            error(instanceError)
        }
    }

    /**
     * The latency is the whole auction timeout rather than a measured time. For example,
     * auctionTimeout 3000 is reported as 3 s.
     */
    internal fun createTimeoutBidResult(
        bidSlotWrapper: ClientBidSlotWrapper,
        bidSlot: BidSlot,
        auctionTimeout: Long,
    ): ClientBidResult = ClientBidResult(
        ClientBidConfiguration(bidSlotWrapper.partner.id, bidSlotWrapper.partner.name, bidSlot),
        error(InstanceError.Timeout),
        Duration.fromMilliseconds(auctionTimeout),
    )
}

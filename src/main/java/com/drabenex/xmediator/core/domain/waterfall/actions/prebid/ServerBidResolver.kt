/*
 * Resolves server-side bid parameters for prebid partners. getServerBidderNetwork looks up a
 * cached mediation network wrapper by the partner's class name, initializes it if required, and
 * times that step. It returns a ServerBidWrapper only when the initialized network is a
 * ServerBidderNetwork. getServerBidResult then builds an adapter for that network and times its
 * getServerParams call. The outcome becomes a ServerBidResult holding the partner's id and name,
 * either a ServerBid or an InstanceError, and the load duration. Every log line is tagged with
 * uuid and the partner id so one resolution run can be traced.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope

internal class ServerBidResolver constructor(
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    internal val uuid: String,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory
) {

    /**
     * Lets callers use the resolver as a function. It forwards the whole partner list to the list
     * overload unchanged.
     */
    suspend operator fun invoke(partner: List<Partner>): List<ServerBidResult> {
        return getServerBidResult(partner)
    }

    /**
     * Because it runs inside coroutineScope, this returns only after every child coroutine
     * launched in that scope completes. A failing child cancels the whole scope.
     */
    internal suspend fun getServerBidResult(serverBidderPartners: List<Partner>): List<ServerBidResult> =
        coroutineScope(ServerBidResolverGetServerBidResultClosure2(serverBidderPartners, this))

    /**
     * If the factory cannot create an adapter, no server params are requested and the result
     * reports InvalidConfiguration with Duration.ZERO.
     */
    internal suspend fun getServerBidResult(bidderNetworkResult: ServerBidWrapper): ServerBidResult =
        when (val adapterResult = serverBidderAdapterFactory.create(bidderNetworkResult.serverBidderNetwork)) {
            is Either.Success -> {
                val partner = bidderNetworkResult.partner
                XMediatorLogger.info(Category.prebid, ServerBidResolverGetServerBidResultClosure4(this, partner))
                XMediatorLogger.debug(Category.prebid, ServerBidResolverGetServerBidResultClosure5(this, partner))

                // The duration covers only getServerParams, including any suspension inside it.
                // For example, a start of 1000 ms and an end of 1250 ms give 250 ms.
                val start = timeProvider.nowInMilliseconds()
                val result = adapterResult.value.getServerParams()
                val loadDuration = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start)
                XMediatorLogger.info(
                    Category.prebid,
                    ServerBidResolverGetServerBidResultClosure7(this, partner, loadDuration)
                )

                // The configuration is built from the partner's id and name in every branch, so
                // each result can be matched back to its partner whatever the outcome.
                val serverBid = getServerBid(partner, result)
                ServerBidResult(
                    ServerBidConfiguration(bidderNetworkResult.partner.id, bidderNetworkResult.partner.name),
                    when (serverBid) {
                        is Either.Error -> {
                            XMediatorLogger.warning(
                                Category.prebid,
                                ServerBidResolverGetServerBidResultClosure8x1(this, bidderNetworkResult, serverBid.error)
                            )
                            // The error passes through unchanged after the warning is logged; only
                            // its wrapper is rebuilt.
                            Either.Error(serverBid.error)
                        }
                        is Either.Success -> success(serverBid.value)
                    },
                    loadDuration,
                )
            }
            // Any failure creating the adapter is reported as an invalid configuration
            is Either.Error -> ServerBidResult(
                ServerBidConfiguration(bidderNetworkResult.partner.id, bidderNetworkResult.partner.name),
                error(AdapterLoadError.InvalidConfiguration.toInstanceError()),
                Duration.ZERO,
            )
        }

    /**
     * On success, the adapter's serverParams are wrapped in a ServerBid. On failure, the
     * AdapterLoadError is converted with toInstanceError so callers see a single error type.
     */
    private fun getServerBid(
        partner: Partner,
        result: Either<AdapterLoadError, ServerBidderAdapterResponse>
    ): Either<InstanceError, ServerBid> = when (result) {
        is Either.Success -> {
            XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) ${partner.name}: Success getting bid params" }
            XMediatorLogger.debug(Category.prebid) { "($uuid) (pid:${partner.id}) ${partner.name}: Success with params: ${result.value.serverParams}" }
            success(ServerBid(result.value.serverParams))
        }
        is Either.Error -> {
            val instanceError = result.error.toInstanceError()
            XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) ${partner.name}: Failure with error $instanceError" }
            error(instanceError)
        }
    }

    /**
     * Returns null when the wrapper lookup fails or when the network is not a server bidder. The
     * calling code has to treat null as "skip this partner".
     */
    internal suspend fun getServerBidderNetwork(partner: Partner): ServerBidWrapper? {
        val wrapperResult = cachingMediationNetworkWrapperProvider.get(partner.classname)
        if (wrapperResult !is Either.Success) return null

        val mediationNetworkWrapper = wrapperResult.value
        val start = timeProvider.nowInMilliseconds()
        // Initialization runs before the ServerBidderNetwork check, so a partner can be
        // initialized and still yield null.
        mediationNetworkWrapper.initIfRequired(
            partner.toInitPartner(),
            application,
            activityWeakReference
        )
        // This time is stored in the wrapper as milliseconds; for example, a start of 500 and an
        // end of 620 give 120.
        val initTime = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start)

        val serverBidderNetwork = mediationNetworkWrapper.initializableNetwork as? ServerBidderNetwork ?: return null
        return ServerBidWrapper(
            partner,
            serverBidderNetwork,
            initTime.inMilliseconds()
        )
    }
}

/*
 * Builds a failure message for getting server bid params, tagged with the resolver's uuid and the
 * partner id read from the wrapper.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper

internal class ServerBidResolverGetServerBidResultClosure8x1(
    private val resolver: ServerBidResolver,
    private val bidderNetworkResult: ServerBidWrapper,
    private val error: InstanceError
) : () -> String {
    /**
     * Includes only the error's message text.
     */
    override fun invoke(): String =
        "(${resolver.uuid}) (pid:${bidderNetworkResult.partner.id}) Failed to get server bid params. Error: ${error.message}"
}

/*
 * Builds a message announcing that retrieval of server bidding params with a partner has started.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

internal class ServerBidResolverGetServerBidResultClosure4(
    private val resolver: ServerBidResolver,
    private val partner: Partner,
) : () -> String {
    /**
     * The message starts with the resolver's uuid and the partner id, then names the partner.
     */
    override fun invoke(): String =
        "(${resolver.uuid}) (pid:${partner.id}) Starting retrieving server bidding params with partner ${partner.name}"
}

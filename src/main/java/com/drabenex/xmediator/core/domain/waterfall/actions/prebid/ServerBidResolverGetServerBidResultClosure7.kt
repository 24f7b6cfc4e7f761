/*
 * Builds a message tagged with the resolver's uuid and partner id that reports how long resolving
 * params took.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.initialization.entities.Partner

internal class ServerBidResolverGetServerBidResultClosure7(
    private val resolver: ServerBidResolver,
    private val partner: Partner,
    private val duration: Duration,
) : () -> String {
    /**
     * The duration's string form is placed before a literal ms suffix.
     */
    override fun invoke(): String = "(${resolver.uuid}) (pid:${partner.id}) took $duration ms to resolve params"
}

/*
 * Checks the conversion from a BidResult to the public prebidding result. One successful server
 * bid with a 30 ms duration must become one SuccessResult carrying the bidder name, the bidder id,
 * the duration as a kotlin.time value, an empty map and a null last field. No Android runtime is
 * involved, so the test runs on plain JUnit.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Test

class PrebiddingResultsTest {

    @Test
    fun `the prebidding results that the listener gets hold the server bidders' results`() {
        val serverBid = ServerBidResult(
            ServerBidConfiguration(bidderId = "server-bidder", bidderName = "Server Bidder"),
            Either.Success(ServerBid(mapOf("token" to "t"))),
            Duration.fromMilliseconds(30),
        )

        val results = BidResult(serverBidResults = listOf(serverBid), clientBidResults = emptyList()).toPrebiddingResult().results

        // The expected value takes the bidder name before the id, the reverse of the order in
        // ServerBidConfiguration.
        assertEquals(listOf(PrebidResult.SuccessResult("Server Bidder", "server-bidder", 30.milliseconds, emptyMap(), null)), results)
    }
}

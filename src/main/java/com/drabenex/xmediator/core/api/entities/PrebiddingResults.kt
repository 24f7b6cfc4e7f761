/*
 * Groups the prebid outcomes, successes and failures mixed, into one list.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(
    val results: List<PrebidResult>
)

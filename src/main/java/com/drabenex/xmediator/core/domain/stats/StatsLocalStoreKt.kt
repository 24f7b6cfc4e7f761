/*
 * Turns stored waterfall network rows into lists of maps, each holding the network name under
 * "network" and its ecpm under "cpm".
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork

private fun WaterfallNetwork.toNetworkMap(): Map<String, Any> = mapOf(
    "network" to this.network,
    "cpm" to this.ecpm
)

internal fun List<WaterfallNetwork>.getSessionNetworkMap(): List<Map<String, Any>> =
    this.map { it.toNetworkMap() }

/**
 * Rows are grouped by session counter, keeping each group's first and last row in list order; a
 * one-row group yields only "first", so no row is reported twice.
 */
internal fun List<WaterfallNetwork>.getPreviousSessionNetworkMap(): List<Map<String, Any>> =
    this
        .groupBy { it.sessionCounter }
        .map { entry ->
            if (entry.value.size > 1) {
                mapOf(
                    "first" to entry.value.first().toNetworkMap(),
                    "last" to entry.value.last().toNetworkMap()
                )
            } else {
                mapOf(
                    "first" to entry.value.first().toNetworkMap()
                )
            }
        }

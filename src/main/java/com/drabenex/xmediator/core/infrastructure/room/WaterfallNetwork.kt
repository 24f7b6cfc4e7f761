/*
 * Read-only projection of waterfall_results rows rather than a table, whose column names match the
 * DAO's SELECT lists and map session onto sessionCounter.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo

data class WaterfallNetwork(
    @ColumnInfo(name = "ecpm")
    val ecpm: Float,

    @ColumnInfo(name = "network")
    val network: String,

    @ColumnInfo(name = "session")
    val sessionCounter: Long,

    @ColumnInfo(name = "timestamp")
    val timestamp: Long
)

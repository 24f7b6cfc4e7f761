/*
 * Room row holding one network's result in a placement's waterfall, with its eCPM and latency; the
 * session counter lives in the column named session, which the DAO filters and groups on.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "waterfall_results")
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val placementId: String,
    val adType: String,
    val network: String,
    @ColumnInfo(name = "session")
    val sessionCounter: Long,
    val ecpm: Float,
    val latency: Long,
    val timestamp: Long
)

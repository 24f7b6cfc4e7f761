/*
 * Room row recording one impression for a placement; leaving id at 0 lets Room assign the key, and
 * the DAO prunes these rows by timestamp.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "impression_details")
data class ImpressionDetailsEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val placementId: String,
    val sessionCounter: Long,
    val timeToShow: Long,
    val type: String,
    val timestamp: Long
)

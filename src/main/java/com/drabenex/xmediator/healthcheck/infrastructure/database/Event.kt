/*
 * Room entity for one stored health event. An id of 0 lets Room assign the key on insert.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "event"
)
class Event(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: Int,
    val extraData: String?,
    val timestamp: Long
)

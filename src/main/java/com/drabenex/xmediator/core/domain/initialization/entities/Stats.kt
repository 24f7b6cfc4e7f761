/*
 * Immutable pair of hour counts with data-class value equality and copy.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class Stats(
    val historyHours: Int,
    val maxHistoryHours: Int
)

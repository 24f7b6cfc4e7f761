/*
 * Holds an app snapshot: a required visibility string plus optional partner, memory, ANR and crash
 * figures.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

internal data class AppStatus(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFree: Int?,
    val memoryAppThreshold: Int?,
    val anrTotal: Int?,
    val crashTotal: Int?,
)

/*
 * Holds the outcome of one waterfall load: ordered per-instance results, extra instances, ids,
 * stats and configuration. It derives whether any instance succeeded and where, and toPublic maps
 * it to the public LoadResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration

data class InternalLoadResult(
    internal val waterfallId: String,
    internal val instances: List<InternalInstanceResult>,
    internal val extraInstances: List<InternalInstanceResult> = listOf(),
    internal val lifecycleId: String,
    internal val extras: Map<String, Any?>,
    internal val stats: Map<String, Any?>,
    internal val customProperties: CustomProperties,
    internal val notifyParams: Map<String, Any>?,
    internal val adConfiguration: AdConfiguration,
    internal val viewabilityConfiguration: ViewabilityConfiguration?,
    internal val waterfallType: WaterfallType = WaterfallType.BASIC,
    internal val extraInstanceType: WaterfallType = WaterfallType.FAST,
) {
    /**
     * Scans in list order and returns the first Success, so any later successes are ignored.
     */
    fun successResultOrNull() = instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
    /**
     * Computed once at construction, because it is an initialized property.
     */
    val isSuccessful = successResultOrNull() != null

    // 1-based position of the first successful instance, or null if none succeeded
    val winnerInstancePosition =
        instances.withIndex().firstOrNull { entry -> entry.value is InternalInstanceResult.Success }?.index?.inc()
}

/**
 * Only the waterfall id, lifecycle id, extras and mapped instances cross over; stats, extra
 * instances and configurations are dropped.
 */
fun InternalLoadResult.toPublic() =
    LoadResult(
        waterfallId = waterfallId,
        instances = instances.map { instance -> instance.toPublic() },
        lifecycleId = lifecycleId,
        extras = extras
    )

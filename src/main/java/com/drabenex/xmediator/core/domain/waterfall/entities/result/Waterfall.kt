/*
 * Describes a waterfall to run: its ids, ordered adapter configurations, confidence threshold and
 * timeout, autorefresh time and notify parameters.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal data class Waterfall(
    val id: String,
    val lifecycleId: String,
    val instances: List<WaterfallAdapterConfiguration>,
    val fastImpressionInstances: List<WaterfallAdapterConfiguration>? = listOf(),
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutorefreshTime,
    val notifyParams: Map<String, Any>?,
)

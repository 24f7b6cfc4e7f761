/*
 * Describes one waterfall adapter entry with its parameters, eCPM, timeout, confidence and mode,
 * and trims it down to instance information for results.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
    val mode: PartnerMode,
    val viewabilityConfiguration: ViewabilityConfiguration?,
) {

    /**
     * Copies only id, name, classname, ecpm and notifyParams; params, timeout, confidence, mode
     * and viewability are dropped.
     */
    fun toInstanceInformation() = InternalInstanceInformation(
        id = id,
        name = name,
        classname = classname,
        ecpm = ecpm,
        notifyParams = notifyParams,
    )

    companion object {
        // Confidence levels step by 10 from low to high; CONFIDENCE_NONE is -1, below all of them.
        const val CONFIDENCE_HIGH = 30
        const val CONFIDENCE_MEDIUM = 20
        const val CONFIDENCE_LOW = 10
        const val CONFIDENCE_NONE = -1
    }
}

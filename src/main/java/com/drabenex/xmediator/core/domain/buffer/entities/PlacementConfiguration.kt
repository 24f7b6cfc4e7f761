/*
 * Buffer settings for one placement. adType is read from the placement rather than stored again.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class PlacementConfiguration(
    val placement: Placement,
    val isLazyLoad: Boolean,
    val bufferSize: Int,
    val priority: Int,
) {
    val adType: AdType get() = placement.adType
}

/*
 * Orders placement configurations by priority, lowest first, and is used when sorting lazy loads.
 * compareValues requires priority to be Comparable.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import kotlin.comparisons.compareValues

class AdBufferServiceDefaultGetLazyLoadsInlinedSortedByClosure :
    Comparator<PlacementConfiguration> {
    override fun compare(o1: PlacementConfiguration, o2: PlacementConfiguration) =
        compareValues(o1.priority, o2.priority)
}

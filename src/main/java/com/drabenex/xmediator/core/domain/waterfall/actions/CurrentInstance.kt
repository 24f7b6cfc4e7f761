/*
 * Pairs an instance configuration with a start time as one immutable value that has data-class
 * equality.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal data class CurrentInstance(val configuration: WaterfallAdapterConfiguration, val startTime: Long)

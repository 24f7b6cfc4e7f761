/*
 * Builds the loaded log line naming the network of the waterfall's load result, evaluated only
 * when the closure is invoked.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.networkName

internal class BannerOnWaterfallFillClosure(private val waterfallLoaded: WaterfallLoaded) : () -> String {
    override fun invoke() = "Banner Loaded - Network: ${waterfallLoaded.loadResult.networkName}"
}

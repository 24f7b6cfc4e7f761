/*
 * Builds the loaded log line from the full load result's string form, not just its network name.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class BannerOnWaterfallFillClosure2(private val waterfallLoaded: WaterfallLoaded) : () -> String {
    override fun invoke() = "Banner Loaded - Result: ${waterfallLoaded.loadResult}"
}

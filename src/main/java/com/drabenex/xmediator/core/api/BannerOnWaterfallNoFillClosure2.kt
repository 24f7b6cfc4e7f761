/*
 * Builds the no-fill log line by embedding the failure's load result in its string form when
 * invoked.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

internal class BannerOnWaterfallNoFillClosure2(private val noFill: WaterfallFailure.NoFill) : () -> String {
    override fun invoke(): String = "Banner No Fill - Result: ${noFill.loadResult}"
}

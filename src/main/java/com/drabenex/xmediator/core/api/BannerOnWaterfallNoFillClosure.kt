/*
 * Supplies, when invoked, the fixed log text for a waterfall no-fill.
 */
package com.drabenex.xmediator.core.api

internal object BannerOnWaterfallNoFillClosure : () -> String {
    override fun invoke() = "Banner No Fill"
}

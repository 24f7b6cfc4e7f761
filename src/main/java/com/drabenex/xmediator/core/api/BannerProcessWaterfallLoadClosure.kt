/*
 * Supplies the fixed log text for a load whose view is not shown.
 */
package com.drabenex.xmediator.core.api

internal object BannerProcessWaterfallLoadClosure : () -> String {
    override fun invoke() = "Banner loaded but view is not shown."
}

/*
 * Supplies, when invoked, the fixed log text for a network impression.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnNetworkImpressionClosure : () -> String {
    override fun invoke() = "Received showListener#onNetworkImpression"
}

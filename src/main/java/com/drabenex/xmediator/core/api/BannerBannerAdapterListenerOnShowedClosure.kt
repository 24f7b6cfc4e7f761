/*
 * Supplies, when invoked, the fixed log text for a show-listener show.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnShowedClosure : () -> String {
    override fun invoke() = "Received showListener#onShowed"
}

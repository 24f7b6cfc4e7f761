/*
 * Supplies, when invoked, the fixed log text for a show-listener dismissal.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnDismissedClosure : () -> String {
    override fun invoke() = "Received showListener#onDismissed"
}

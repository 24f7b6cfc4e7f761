/*
 * Supplies, when invoked, the fixed log text for a show-listener click.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnClickedClosure : () -> String {
    override fun invoke() = "Received showListener#onClicked"
}

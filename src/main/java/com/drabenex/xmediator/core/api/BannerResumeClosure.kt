/*
 * Supplies the fixed log text for resuming when the banner view becomes visible.
 */
package com.drabenex.xmediator.core.api

internal object BannerResumeClosure : () -> String {
    override fun invoke() = "Banner view visible. Resuming banner."
}

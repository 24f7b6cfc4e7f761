/*
 * Supplies the fixed log text for pausing when the banner view is hidden.
 */
package com.drabenex.xmediator.core.api

internal object BannerPauseClosure : () -> String {
    override fun invoke(): String = "Banner view hidden. Pausing banner."
}

/*
 * Supplies the fixed message logged when load is refused on a banner that is already used.
 */
package com.drabenex.xmediator.core.api

internal object BannerNotifyLoadErrorAlreadyUsedClosure : () -> String {
    override fun invoke(): String = "Cannot perform load. Banner already used."
}

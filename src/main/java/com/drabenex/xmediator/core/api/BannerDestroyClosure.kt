/*
 * Supplies, when invoked, the fixed log text for a banner destroy call.
 */
package com.drabenex.xmediator.core.api

internal object BannerDestroyClosure : () -> String {
    override fun invoke() = "Called Banner#destroy()"
}

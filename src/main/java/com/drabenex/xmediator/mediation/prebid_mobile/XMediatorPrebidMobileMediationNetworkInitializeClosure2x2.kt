/*
 * Builds, only when invoked, the log text "<logTag> initializing Prebid Mobile SDK".
 */
package com.drabenex.xmediator.mediation.prebid_mobile

internal class XMediatorPrebidMobileMediationNetworkInitializeClosure2x2(
    private val logTag: String,
) : () -> String {
    override fun invoke(): String = "$logTag initializing Prebid Mobile SDK"
}

/*
 * Builds the log text for an initialization exception, reading the throwable's message each time
 * it is invoked.
 */
package com.drabenex.xmediator.core.domain.mediation

internal class MediationNetworkWrapperLaunchInitJobClosure1x1(
    private val throwable: Throwable
) : () -> String {
    override fun invoke() = "(MediationNetwork) Init exception: ${throwable.message}"
}

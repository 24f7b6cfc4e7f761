/*
 * Produces text naming the network chosen for in-app testing.
 */
package com.drabenex.xmediator.core.domain.initialization

internal class InitializeLogInAppTestingNetworkClosure2(
    private val network: String,
) : () -> String {
    override fun invoke(): String = "In-App testing enabled with network: $network"
}

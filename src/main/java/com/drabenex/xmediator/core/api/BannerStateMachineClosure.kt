/*
 * Closure that, when run, makes the given banner report its already-used load error.
 */
package com.drabenex.xmediator.core.api

internal class BannerStateMachineClosure(private val receiver: Banner) : () -> Unit {
    override fun invoke() {
        receiver.notifyLoadErrorAlreadyUsed()
    }
}

/*
 * Singleton that returns a fixed success text and holds no state.
 */
package com.drabenex.xmediator.core.domain.initialization

internal object InitializeInvokeClosure1x3 : () -> String {
    override fun invoke(): String = "Init finished with success"
}

/*
 * Forwards each mediation result unchanged to the wrapped callback, so the initializer can pass it
 * around as a named function object.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class InitializerNotifyMediationIfNeededClosure(
    private val mediationCallback: (MediationResult) -> Unit,
) : (MediationResult) -> Unit {

    override fun invoke(result: MediationResult) {
        mediationCallback(result)
    }

}

/*
 * Handles a successful result when initialization is requested again with the same key. It logs
 * this at debug level, passes the result to the wrapped init callback, and then asks the
 * initializer to notify the mediation callback.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class InitializerInitializeClosure2(
    private val decoratedInitCallback: (InitResult) -> Unit,
    private val initializer: Initializer,
    private val mediationCallback: (MediationResult) -> Unit,
) : (InitResult.Success) -> Unit {

    override fun invoke(result: InitResult.Success) {
        XMediatorLogger.debug(Category.init) { "Mediation Init was called again, with same key" }
        decoratedInitCallback.invoke(result)
        // This runs after the init callback, so the caller receives the init result before any
        // mediation result this call may trigger.
        initializer.notifyMediationIfNeeded(mediationCallback)
    }

}

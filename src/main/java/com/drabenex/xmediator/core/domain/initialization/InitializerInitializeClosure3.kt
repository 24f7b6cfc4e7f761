/*
 * Logs a warning when initialization is requested while an earlier one is still running; as an
 * object it is a single shared instance with no state.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object InitializerInitializeClosure3 : () -> Unit {

    override fun invoke() {
        XMediatorLogger.warning(Category.init) { "Initialization was called again while a previous one was still in progress" }
    }

}

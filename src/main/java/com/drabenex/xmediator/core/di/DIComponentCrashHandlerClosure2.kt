/*
 * Supplies a crash handler that saves crashes through a SaveCrash action and uses the error
 * attribution service.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash

internal object DIComponentCrashHandlerClosure2 : () -> CrashHandler {
    override fun invoke(): CrashHandler {
        // SaveCrash is built per call from the report factory and errors repository, the same
        // pairing the ANR handler uses.
        return CrashHandler(
            SaveCrash(DIComponent.errorReportFactory, DIComponent.errorsRepository),
            DIComponent.errorAttributionService
        )
    }
}

/*
 * Supplies an ANR handler wired to the application, the error attribution service and an action
 * that saves ANR reports.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr

internal object DIComponentAnrHandlerClosure2 : () -> AnrHandler {
    override fun invoke(): AnrHandler {
        // A new SaveAnr is built on each call, combining the report factory with the errors
        // repository.
        return AnrHandler(
            DIComponent.application,
            DIComponent.errorAttributionService,
            SaveAnr(DIComponent.errorReportFactory, DIComponent.errorsRepository)
        )
    }
}

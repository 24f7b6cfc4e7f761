/*
 * Creates the error report factory with the standard clock time provider, not the time-measurement
 * one used for mediation.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal object DIComponentErrorReportFactoryClosure2 : () -> ErrorReportFactory {
    override fun invoke(): ErrorReportFactory = ErrorReportFactory(
        timeProvider = DIComponent.standardClockTimeProvider
    )
}
